// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.source.dash.DashChunkSource): type only.
package com.google.android.exoplayer2.source.dash;

public interface DashChunkSource {

    interface Factory {
    }
}
