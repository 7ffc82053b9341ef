// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.util.Util): only what the project calls.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class Util {

    private Util() {
    }

    /** "appName/versionName (Linux;Android release)", with "?" for an unknown version. */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return applicationName + "/" + (versionName != null ? versionName : "?") + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
