// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.util.Util): only what the project calls.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.exoplayer2.C;

import java.util.Locale;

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

    /** The content type of a file name by its extension: .mpd DASH, .m3u8 HLS, .ism[l][/manifest] Smooth Streaming. */
    public static int inferContentType(String fileName) {
        fileName = fileName.toLowerCase(Locale.ROOT);
        if (fileName.endsWith(".mpd")) {
            return C.TYPE_DASH;
        } else if (fileName.endsWith(".m3u8")) {
            return C.TYPE_HLS;
        } else if (fileName.matches(".*\\.ism(l)?(/manifest(\\(.+\\))?)?")) {
            return C.TYPE_SS;
        }
        return C.TYPE_OTHER;
    }
}
