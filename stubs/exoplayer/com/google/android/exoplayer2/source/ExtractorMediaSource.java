// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.source.ExtractorMediaSource): a progressive file (e.g.
// MP4); a served one is checked and played with an unknown duration, a local one (a path or file URI) plays for the
// duration of its movie header (moov/mvhd).
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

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
            // A served file is only checked and gets an unknown duration, and neither factory is
            // used; ExoPlayer extracts the real duration and tracks with them.
            if (uri.getScheme() != null && !uri.getScheme().equals("file")) return loadUnknownLength();
            return new Media(movieDurationMs(new File(uri.getPath())), false, videoGroups(), TrackGroupArray.EMPTY, TrackGroupArray.EMPTY);
        } catch (IOException e) {
            if (handler != null && listener != null) handler.post(() -> listener.onLoadError(e));
            throw e;
        }
    }

    /** The duration of a local MP4 file, from its movie header; the camera stand-in reads it too. */
    public static long movieDurationMs(File file) throws IOException {
        // Not an ExoPlayer method: walks top-level boxes, steps into moov past its 8-byte header,
        // and at mvhd divides duration by timescale, e.g. 5000 units at 1000 per second gives 5000
        // ms.
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            for (long box = 0; box + 8 <= in.length(); ) {
                in.seek(box);
                long size = in.readInt() & 0xFFFFFFFFL;
                byte[] type = new byte[4];
                in.readFully(type);
                String name = new String(type, StandardCharsets.US_ASCII);
                if (name.equals("moov")) {
                    box += 8;
                    continue;
                }
                if (name.equals("mvhd")) {
                    int version = in.readInt() >>> 24;
                    in.skipBytes(version == 1 ? 16 : 8);
                    long timescale = in.readInt() & 0xFFFFFFFFL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
                    return duration * 1000 / timescale;
                }
                if (size < 8) break;
                box += size;
            }
        }
        throw new IOException("No movie header in " + file);
    }
}
