// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.source.BaseMediaSource): a media at a URI, read over HTTP.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

public abstract class BaseMediaSource implements MediaSource {

    private static final int TIMEOUT_MILLIS = 15000;

    protected final Uri uri;
    protected Handler eventHandler;
    protected MediaSourceEventListener eventListener;

    protected BaseMediaSource(Uri uri) {
        this.uri = uri;
    }

    /**
     * Keeps only the last listener given, where ExoPlayer's BaseMediaSource adds each one to a
     * list.
     */
    @Override
    public void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
        this.eventHandler = handler;
        this.eventListener = eventListener;
    }

    /** A media the stand-in only checks for: one video track, duration unknown. */
    protected Media loadUnknownLength() throws IOException {
        read(uri, false);
        return new Media(C.TIME_UNSET, false, videoGroups(), TrackGroupArray.EMPTY, TrackGroupArray.EMPTY);
    }

    protected static TrackGroupArray videoGroups() {
        return new TrackGroupArray(new TrackGroup(new Format("video", "video/avc", null)));
    }

    /** Reads the resource; a non-2xx answer is an IOException. With readBody false only the answer is checked. */
    protected static String read(Uri uri, boolean readBody) throws IOException {
        // Opens the URI with java.net directly, so any DataSource.Factory handed to a source is
        // never used; ExoPlayer loads through its data sources.
        URLConnection connection = new URL(uri.toString()).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try {
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                if (code / 100 != 2) throw new IOException("Response code " + code + " for " + uri);
            }
            if (!readBody) return null;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            if (connection instanceof HttpURLConnection) ((HttpURLConnection) connection).disconnect();
        }
    }
}
