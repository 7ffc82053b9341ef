// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.trackselection.TrackSelection): type only.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
