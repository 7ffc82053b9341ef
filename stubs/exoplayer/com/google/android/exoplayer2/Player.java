// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.Player): only what the project calls.
package com.google.android.exoplayer2;

public interface Player {

    int STATE_IDLE = 1;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    int getPlaybackState();

    boolean getPlayWhenReady();

    void seekTo(int windowIndex, long positionMs);

    interface EventListener {
    }
}
