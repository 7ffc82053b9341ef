package com.prinorix.notifications;

import android.content.Context;

import com.prinorix.entity.Video;

/**
 * The "Watch Next" row of the Android TV home screen.
 */
public interface WatchNextManager {

    /** Adds the video or updates its progress. */
    void updateWatchNext(Context context, Video video);

    void removeFromWatchNext(Context context, Video video);
}
