package com.prinorix.app;

import android.app.Activity;
import android.content.ComponentName;

/**
 * Tracks the app's activity that is resumed at the moment.
 */
public class AppActivityLifecycleCallback extends SimpleActivityLifeCycleCallback {

    private ComponentName topActivity;

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = activity.getComponentName();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity.getComponentName().equals(topActivity)) {
            topActivity = null;
        }
    }

    /**
     * @return The resumed activity, or null when none of the app's activities is resumed
     */
    public ComponentName getTopActivity() {
        return topActivity;
    }
}
