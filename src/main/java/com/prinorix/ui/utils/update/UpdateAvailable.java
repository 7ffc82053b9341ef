/*
 * Acts on the update record kept in shared preferences: reads its type as a number and its
 * version, downloads the package from its link into the cache as update.apk on a new thread, and
 * opens the system installer on that file. Progress and the result reach the listener on the main
 * thread, after the outcome has been stored back; install expects the downloaded file to be in
 * place.
 */
package com.prinorix.ui.utils.update;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.prinorix.app.App;
import com.prinorix.utils.SharedPreffUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import timber.log.Timber;

/**
 * The known app update (stored by {@link UpdateManager}): its type (1 recommended, 2 required), version
 * and package, which it downloads and hands to the installer.
 */
public class UpdateAvailable {
    private static final UpdateAvailable INSTANCE = new UpdateAvailable();
    private static final String APK_NAME = "update.apk";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static UpdateAvailable getInstance() {
        return INSTANCE;
    }

    public int getUpdateType() {
        String type = SharedPreffUtils.getUpdateType();
        // isDigitsOnly is true for an empty string, so the extra check keeps parseInt from
        // failing; any non-digit text reads as 0.
        return TextUtils.isDigitsOnly(type) && !type.isEmpty() ? Integer.parseInt(type) : 0;
    }

    public float getVersionUpdate() {
        return SharedPreffUtils.getUpdateVersion();
    }

    /**
     * Downloads the update package on a worker thread; the listener hears on the main thread.
     */
    public void download(DownloadFileListener listener) {
        final String link = SharedPreffUtils.getUpdateLink();
        final File file = new File(App.getInstance().getCacheDir(), APK_NAME);
        new Thread(() -> {
            int result = 0;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
                // Content length is -1 when the server sends none; then no progress is posted
                // until the end.
                long total = connection.getContentLength();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0) {
                            // Percent of bytes so far, e.g. 4096 of 16384 gives 25; capped at 99
                            // so 100 is reported only once the result is known.
                            int percent = (int) (done * 100 / total);
                            mainHandler.post(() -> listener.onProgressUpdate(Math.min(percent, 99)));
                        }
                    }
                }
                result = 1;
            } catch (Exception e) {
                Timber.e(e, "update download failed");
            }
            boolean ok = result == 1;
            // Stores the record again with its type, version and link, the fourth argument true on
            // failure, and the file path only on success.
            SharedPreffUtils.setUpdate(SharedPreffUtils.getUpdateType(), getVersionUpdate(), link, !ok, false,
                    ok ? file.getAbsolutePath() : "");
            final int resultUpdate = result;
            mainHandler.post(() -> {
                listener.onProgressUpdate(100);
                listener.onPostExecute(resultUpdate);
            });
        }).start();
    }

    public void install(Activity activity) {
        File file = new File(activity.getCacheDir(), APK_NAME);
        // The installer gets a content URI from the app's FileProvider with read permission
        // granted, since it cannot open files in the app's cache directly.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file),
                        "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // A failure to start the installer is only logged.
            activity.startActivity(intent);
        } catch (RuntimeException e) {
            Timber.e(e, "cannot start the installer");
        }
    }
}
