// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.trackselection.DefaultTrackSelector): type only so far.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
}
