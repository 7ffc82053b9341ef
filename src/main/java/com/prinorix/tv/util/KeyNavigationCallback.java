package com.prinorix.tv.util;

import android.view.View;

/**
 * Receives the remote-control keys that {@link KeyNavigationDispatcher} maps. Each returns true
 * when it handled the key.
 */
public interface KeyNavigationCallback {

    boolean onNavigationUp(View v);

    boolean onNavigationDown(View v);

    boolean onNavigationLeft(View v);

    boolean onNavigationRight(View v);

    boolean onElementAction(View v);

    boolean onElementActionLongPress(View v);

    boolean onActionPlayPause(View v);

    boolean onActionMenu(View v);

    boolean onCaptionsPressed(View v);

    boolean onAudioTrackPressed(View v);

    boolean onNavigationBack(View v);
}
