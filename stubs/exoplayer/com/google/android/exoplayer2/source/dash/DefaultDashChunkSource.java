// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.source.dash.DefaultDashChunkSource): its factory only.
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultDashChunkSource implements DashChunkSource {

    private DefaultDashChunkSource() {
    }

    /**
     * Only stores its argument; ExoPlayer's factory builds chunk sources.
     */
    public static final class Factory implements DashChunkSource.Factory {
        final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }
    }
}
