// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.source.dash.DashMediaSource): the stand-in checks that the
// manifest is served and plays it with an unknown duration.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class DashMediaSource extends BaseMediaSource {

    final DataSource.Factory manifestDataSourceFactory;
    final DashChunkSource.Factory chunkSourceFactory;

    public DashMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory, DashChunkSource.Factory chunkSourceFactory,
                           Handler eventHandler, MediaSourceEventListener eventListener) {
        super(manifestUri);
        this.manifestDataSourceFactory = manifestDataSourceFactory;
        this.chunkSourceFactory = chunkSourceFactory;
        addEventListener(eventHandler, eventListener);
    }

    @Override
    public Media load() throws IOException {
        // Only checks that the manifest answers; unlike ExoPlayer, it parses none, so duration is
        // unknown.
        return loadUnknownLength();
    }
}
