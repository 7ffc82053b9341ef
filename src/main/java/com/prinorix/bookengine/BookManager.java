package com.prinorix.bookengine;

import android.content.Context;

import timber.log.Timber;

/**
 * Entry point of the book reader. It keeps the application context and the id of the app whose
 * books it opens.
 */
public final class BookManager {

    private static Context appContext;
    private static String appId;

    private BookManager() {
    }

    public static synchronized void init(Context context, String appId) {
        BookManager.appContext = context.getApplicationContext();
        BookManager.appId = appId;
        Timber.i("book engine ready for %s", appId);
    }
}
