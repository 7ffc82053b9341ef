// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.trackselection.MappingTrackSelector): keeps which track
// groups each renderer got.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class MappingTrackSelector extends TrackSelector {

    private MappedTrackInfo currentMappedTrackInfo;

    /** Null until a media was prepared. */
    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    @Override
    public final TrackSelectionArray selectTracks(int[] rendererTrackTypes, TrackGroupArray[] rendererTrackGroups) {
        currentMappedTrackInfo = new MappedTrackInfo(rendererTrackTypes, rendererTrackGroups);
        // Returns an empty selection and only records the mapping; ExoPlayer's selectTracks
        // returns the chosen tracks for each renderer.
        return new TrackSelectionArray();
    }

    public static final class MappedTrackInfo {
        public static final int RENDERER_SUPPORT_NO_TRACKS = 0;
        public static final int RENDERER_SUPPORT_UNSUPPORTED_TRACKS = 1;
        public static final int RENDERER_SUPPORT_PLAYABLE_TRACKS = 3;

        private final int[] rendererTrackTypes;
        private final TrackGroupArray[] rendererTrackGroups;

        MappedTrackInfo(int[] rendererTrackTypes, TrackGroupArray[] rendererTrackGroups) {
            this.rendererTrackTypes = rendererTrackTypes;
            this.rendererTrackGroups = rendererTrackGroups;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return rendererTrackGroups[rendererIndex];
        }

        /** The stand-in plays every track it is given, so a type is playable or has no tracks. */
        public int getTrackTypeRendererSupport(int trackType) {
            for (int i = 0; i < rendererTrackTypes.length; i++) {
                if (rendererTrackTypes[i] == trackType && rendererTrackGroups[i].length > 0) return RENDERER_SUPPORT_PLAYABLE_TRACKS;
            }
            return RENDERER_SUPPORT_NO_TRACKS;
        }
    }
}
