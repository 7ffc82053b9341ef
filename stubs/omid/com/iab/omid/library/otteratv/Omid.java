// Stand-in for the IAB Open Measurement SDK entry point (partner build "otteratv"): only the calls the app makes.
package com.iab.omid.library.otteratv;

import android.content.Context;

public final class Omid {
    private static boolean active;

    private Omid() {
    }

    public static void activate(Context context) {
        active = context != null;
    }

    public static boolean isActive() {
        return active;
    }
}
