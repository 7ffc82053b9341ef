// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.source.smoothstreaming.SsChunkSource): type only.
package com.google.android.exoplayer2.source.smoothstreaming;

public interface SsChunkSource {

    interface Factory {
    }
}
