/*
 * Declares the player actions a local route can trigger: seeking, play, pause, close, finish,
 * jump, next, previous and rewind.
 */
package com.prinorix.manager.routing;

/**
 * Receives player-local routes ("local://play", "local://seek/12000", ...) from {@link RoutingManager}.
 */
public interface OnLocalRoutingListener {
    /**
     * The only callback that carries a value: the playback position to seek to, in milliseconds.
     */
    void onRouteLocalToSeek(long milliseconds);
    void onRouteLocalToClose();
    void onRouteLocalToFinish();
    void onRouteLocalToPlay();
    void onRouteLocalToPause();
    void onRouteLocalToJump();
    void onRouteLocalToNext();
    void onRouteLocalToPrevious();
    void onRouteLocalToRewind();
}
