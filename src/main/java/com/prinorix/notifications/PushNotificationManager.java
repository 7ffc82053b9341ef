package com.prinorix.notifications;

import android.content.Context;

import com.prinorix.BuildConfig;
import com.prinorix.app.Common;
import com.prinorix.utils.SharedPreffUtils;

import timber.log.Timber;

/**
 * Push registration. There is no push service in this build: starting only records the app version
 * the registration was made for and keeps its state.
 */
public class PushNotificationManager {
    private boolean started;

    public void start(Context context) {
        if (Common.IS_DISABLED_PUSH_NOTIFICATION || started) {
            return;
        }
        started = true;
        SharedPreffUtils.setAppVersion(BuildConfig.VERSION_CODE);
        Timber.i("push notifications started (no push service in this build)");
    }
}
