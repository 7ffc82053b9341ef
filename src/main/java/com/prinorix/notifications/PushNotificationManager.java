package com.prinorix.notifications;

import android.content.Context;
import android.text.TextUtils;

import com.prinorix.BuildConfig;
import com.prinorix.app.Common;
import com.prinorix.stubpush.PushService;
import com.prinorix.utils.SharedPreffUtils;

import timber.log.Timber;

/**
 * Push registration: registers with the push service when there is no token yet or the app version
 * changed, and keeps the token and the app version it was made for.
 */
public class PushNotificationManager {
    private boolean started;

    public void start(Context context) {
        if (Common.IS_DISABLED_PUSH_NOTIFICATION || started) {
            return;
        }
        started = true;
        if (TextUtils.isEmpty(SharedPreffUtils.getFCMToken()) || SharedPreffUtils.getAppVersion() != BuildConfig.VERSION_CODE) {
            PushService.register(context.getApplicationContext(), token -> {
                SharedPreffUtils.setFCMToken(token);
                SharedPreffUtils.setAppVersion(BuildConfig.VERSION_CODE);
                Timber.i("push notifications registered");
            });
        }
    }
}
