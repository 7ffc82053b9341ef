// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.source.ExtractorMediaSource): a progressive file (e.g.
// MP4); the stand-in checks that it is served and plays it with an unknown duration.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class ExtractorMediaSource extends BaseMediaSource {

    public interface EventListener {
        void onLoadError(IOException error);
    }

    final DataSource.Factory dataSourceFactory;
    final ExtractorsFactory extractorsFactory;
    private final Handler handler;
    private final EventListener listener;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener) {
        super(uri);
        this.dataSourceFactory = dataSourceFactory;
        this.extractorsFactory = extractorsFactory;
        this.handler = eventHandler;
        this.listener = eventListener;
    }

    @Override
    public Media load() throws IOException {
        try {
            return loadUnknownLength();
        } catch (IOException e) {
            if (handler != null && listener != null) handler.post(() -> listener.onLoadError(e));
            throw e;
        }
    }
}
