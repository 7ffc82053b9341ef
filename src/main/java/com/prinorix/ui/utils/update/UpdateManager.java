/*
 * Checks for an app update: sends the installed version name to the API client, stores any
 * returned record of type, version and link in shared preferences, and tells the listener whether
 * an update of a positive type is known.
 */
package com.prinorix.ui.utils.update;

import android.content.Context;
import android.content.pm.PackageManager;

import com.prinorix.app.App;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.utils.SharedPreffUtils;
import com.google.gson.JsonObject;

import timber.log.Timber;

/**
 * Asks the server for the update record of the installed version and stores it for
 * {@link UpdateAvailable}: its type (1 recommended, 2 required), version and package link.
 */
public class UpdateManager {
    private static final UpdateManager INSTANCE = new UpdateManager();

    public interface OnUpdateCheckListener {
        void onUpdateChecked(boolean updateAvailable);
    }

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    /**
     * The listener hears on the main thread.
     */
    public void checkUpdate(OnUpdateCheckListener listener) {
        String version;
        try {
            Context app = App.getInstance();
            // The name comes from the package manager, with App's own version name as the fallback
            // if the package lookup fails.
            version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = App.getAppVersionName();
        }
        App.graph().apiClient().getUpdate(version, container -> {
            JsonObject update = null;
            try {
                // A failed request is logged and treated as no update.
                update = container.getData();
            } catch (DataRequestException e) {
                Timber.w("update check failed: %s", e.getMessage());
            }
            if (update != null) {
                SharedPreffUtils.setUpdate(update.get("type").getAsString(), update.get("version").getAsFloat(),
                        update.get("link").getAsString(), false, false, "");
            }
            Timber.d("checkUpdate: %s", update);
            // The type is read back from what was just stored, so a record of type 0 counts as no
            // update.
            listener.onUpdateChecked(update != null && UpdateAvailable.getInstance().getUpdateType() > 0);
        });
    }
}
