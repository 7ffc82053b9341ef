// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.source.hls.HlsExtractorFactory): type only.
package com.google.android.exoplayer2.source.hls;

public interface HlsExtractorFactory {
}
