// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory): the flag the project passes.
package com.google.android.exoplayer2.extractor.ts;

public final class DefaultTsPayloadReaderFactory {

    public static final int FLAG_ALLOW_NON_IDR_KEYFRAMES = 1;

    private DefaultTsPayloadReaderFactory() {
    }
}
