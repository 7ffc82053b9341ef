package com.prinorix.ui.utils;

import android.os.StatFs;

import com.prinorix.app.App;

import java.io.File;

/**
 * Folders of the app's cache and the free space on them.
 */
public class StorageManager {

    public static File getIndividualCacheDirectory(String name) {
        File dir = new File(App.getInstance().getCacheDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static long freeMemory(String path) {
        StatFs statFs = new StatFs(path);
        return statFs.getAvailableBytes();
    }
}
