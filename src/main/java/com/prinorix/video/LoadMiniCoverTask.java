/*
 * execute can be called from any thread, because the handler is bound to the main looper. The
 * download runs on a new thread named after the class, and each call posts exactly one callback. A
 * failed request or an undecodable image is posted as null.
 */
package com.prinorix.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

import timber.log.Timber;

/**
 * Downloads a cover image in the background and hands a small copy (at most 128 px wide) to the
 * callback on the main thread; null when it cannot be loaded.
 */
public class LoadMiniCoverTask {
    private static final int MAX_WIDTH = 128;

    private final String url;
    private final LoadCoverCallback callback;

    public interface LoadCoverCallback {
        void onEpisodeMiniCoverLoaded(Bitmap coverMiniBitmap);
    }

    public LoadMiniCoverTask(String url, LoadCoverCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    public void execute() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap cover = null;
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null && bitmap.getWidth() > MAX_WIDTH) {
                    // Keeps the aspect ratio with integer math, at least 1 px high: 512×288
                    // becomes 128×72, and 1000×4 becomes 128×1, since 4*128/1000 is 0.
                    int height = Math.max(1, bitmap.getHeight() * MAX_WIDTH / bitmap.getWidth());
                    cover = Bitmap.createScaledBitmap(bitmap, MAX_WIDTH, height, true);
                } else {
                    cover = bitmap;
                }
            } catch (Exception e) {
                Timber.w(e, "cover not loaded: %s", url);
            }
            // Copied into a final local because the posted lambda cannot capture cover, which is
            // assigned in more than one place.
            final Bitmap result = cover;
            mainHandler.post(() -> callback.onEpisodeMiniCoverLoaded(result));
        }, "LoadMiniCoverTask").start();
    }
}
