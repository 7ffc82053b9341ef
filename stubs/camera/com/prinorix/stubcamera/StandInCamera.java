package com.prinorix.stubcamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * Stand-in for the device's camera app (a device is not rebuilt): it answers the video capture
 * intent at once with a placeholder clip file and tells the host's media retriever the clip's
 * length, size and frames. The host's start and the tests register it.
 */
public class StandInCamera extends Activity {
    private static final int SECONDS = 5;

    /** Registers the camera app for the video capture intent, as installing it would. */
    public static void install(Context context) throws PackageManager.NameNotFoundException {
        ComponentName camera = new ComponentName(context, StandInCamera.class);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_VIDEO_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(camera, filter);
    }

    /** Tells the host's media retriever that the file holds a 320x240 clip of this length, with a frame a second. */
    public static void addClip(String path, int seconds) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        for (int second = 0; second <= seconds; second++) {
            Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            frame.eraseColor(0xFF000000 | (second * 0x2F1B07));
            ShadowMediaMetadataRetriever.addFrame(path, second * 1_000_000L, frame);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File clip = new File(getCacheDir(), "clip" + System.currentTimeMillis() + ".mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(("stand-in clip, " + SECONDS + " s").getBytes());
            addClip(clip.getPath(), SECONDS);
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * The host's media retriever, which also reads a file it was not told of as an MP4 (its length
     * from the movie header) and scales frames: the frame of the second nearest to the time (frames
     * there are sync frames) at the size asked for.
     */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        @Implementation
        @Override
        protected void setDataSource(String path) {
            super.setDataSource(path);
            if (extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) != null) return;
            try {
                addClip(path, (int) (ExtractorMediaSource.movieDurationMs(new File(path)) / 1000));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Implementation
        @Override
        protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight) {
            Bitmap frame = getFrameAtTime(Math.round(timeUs / 1e6) * 1_000_000L, option);
            return frame == null ? null : Bitmap.createScaledBitmap(frame, dstWidth, dstHeight, true);
        }
    }
}
