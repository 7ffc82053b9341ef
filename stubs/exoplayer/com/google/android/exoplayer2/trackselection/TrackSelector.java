// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.trackselection.TrackSelector): told the tracks of the
// prepared media by the stand-in player.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class TrackSelector {

    /** Stand-in only: the renderers' track types and, per renderer, the track groups it can play. */
    public abstract TrackSelectionArray selectTracks(int[] rendererTrackTypes, TrackGroupArray[] rendererTrackGroups);
}
