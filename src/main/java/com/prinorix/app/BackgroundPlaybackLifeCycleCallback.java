package com.prinorix.app;

import android.app.Activity;

/**
 * Notices when the app goes to the background (no activity started) and comes back, which is when
 * playback may go on in the background.
 */
public class BackgroundPlaybackLifeCycleCallback extends SimpleActivityLifeCycleCallback {

    private int startedActivities;

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities = Math.max(0, startedActivities - 1);
    }
}
