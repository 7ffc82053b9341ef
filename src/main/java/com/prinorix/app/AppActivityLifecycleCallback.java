package com.prinorix.app;

import android.app.Activity;
import android.content.ComponentName;

/**
 * Tracks the app's current screen: the activity resumed last, while it is open.
 */
public class AppActivityLifecycleCallback extends SimpleActivityLifeCycleCallback {

    private ComponentName topActivity;

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = activity.getComponentName();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity.getComponentName().equals(topActivity)) {
            topActivity = null;
        }
    }

    /**
     * @return The current screen, or null when it is closed
     */
    public ComponentName getTopActivity() {
        return topActivity;
    }
}
