package com.prinorix.video;

import android.content.Context;
import android.content.SharedPreferences;

import com.prinorix.app.App;
import com.prinorix.entity.Video;

/**
 * Keeps the playback position of each video on the device, so playback resumes where it stopped.
 */
public final class PlaybackProgressTracker {
    private static final String PREFS = "playback_progress";

    private PlaybackProgressTracker() {
    }

    /**
     * Puts the stored position into the video's last watched position; a video never stored keeps its own.
     */
    public static void applyWatchedStateForObject(Video video) {
        if (video == null || video.getId() == null) return;
        long stored = prefs().getLong(video.getId(), -1L);
        if (stored >= 0) video.setLastWatchedMillis(stored);
    }

    public static void storePlaybackProgress(Video video, long positionMs) {
        if (video == null || video.getId() == null) return;
        video.setLastWatchedMillis(positionMs);
        prefs().edit().putLong(video.getId(), positionMs).apply();
    }

    /**
     * @return The stored position of the video in milliseconds, or its own last watched position.
     */
    public static long getPlaybackProgress(Video video) {
        if (video == null || video.getId() == null) return 0;
        return prefs().getLong(video.getId(), video.getLastWatchedMillis());
    }

    private static SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
