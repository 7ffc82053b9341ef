package com.prinorix.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import timber.log.Timber;

/**
 * Opens links in other apps.
 */
public final class IntentUtils {

    private IntentUtils() {
    }

    /** Opens the URL in the browser (or the app that handles it); nothing without a context. */
    public static void openUrl(Context context, String url) {
        if (context == null || url == null) return;
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Timber.w(e, "no app opens %s", url);
        }
    }
}
