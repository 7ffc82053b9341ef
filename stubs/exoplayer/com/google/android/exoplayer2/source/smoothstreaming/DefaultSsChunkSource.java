// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource): its factory only.
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultSsChunkSource implements SsChunkSource {

    private DefaultSsChunkSource() {
    }

    /**
     * Only stores its argument; ExoPlayer's factory builds chunk sources.
     */
    public static final class Factory implements SsChunkSource.Factory {
        final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }
    }
}
