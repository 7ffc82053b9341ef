// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.trackselection.TrackSelectionArray): type only; the
// selection state lives in the DefaultTrackSelector.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
