// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory): holds its flags; the
// stand-in parses no segments.
package com.google.android.exoplayer2.source.hls;

public final class DefaultHlsExtractorFactory implements HlsExtractorFactory {

    final int payloadReaderFactoryFlags;

    public DefaultHlsExtractorFactory(int payloadReaderFactoryFlags) {
        this.payloadReaderFactoryFlags = payloadReaderFactoryFlags;
    }
}
