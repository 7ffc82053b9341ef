// Stand-in for the push notification service (the device's push registration): registering gives the
// app this device's token, made once and kept; it delivers no messages.
package com.prinorix.stubpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import java8.util.function.Consumer;

public final class PushService {

    private PushService() {
    }

    /** Hands the token to the callback later on the main thread, as a push service answers. */
    public static void register(Context context, Consumer<String> onToken) {
        SharedPreferences prefs = context.getSharedPreferences("push_service", Context.MODE_PRIVATE);
        if (!prefs.contains("token")) {
            prefs.edit().putString("token", UUID.randomUUID().toString()).apply();
        }
        String token = prefs.getString("token", null);
        new Handler(Looper.getMainLooper()).post(() -> onToken.accept(token));
    }
}
