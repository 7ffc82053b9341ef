package com.prinorix.app;

import android.app.Activity;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.prinorix.livedata.PlayingContentLiveData;
import com.prinorix.playback.helpers.PlaybackService;

/**
 * Notices when the app goes to the background (no activity started) with a video open, and starts the
 * playback service that goes on in the background; it stops when the app comes back.
 */
public class BackgroundPlaybackLifeCycleCallback extends SimpleActivityLifeCycleCallback {

    private int startedActivities;

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities++ == 0) {
            activity.stopService(new Intent(activity, PlaybackService.class));
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities = Math.max(0, startedActivities - 1);
        if (startedActivities == 0 && !activity.isFinishing() && PlayingContentLiveData.instance().getItem().isPresent()) {
            ContextCompat.startForegroundService(activity, new Intent(activity, PlaybackService.class));
        }
    }
}
