// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource): the stand-in checks
// that the manifest is served and plays it with an unknown duration.
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class SsMediaSource extends BaseMediaSource {

    final DataSource.Factory manifestDataSourceFactory;
    final SsChunkSource.Factory chunkSourceFactory;

    public SsMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory, SsChunkSource.Factory chunkSourceFactory,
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
