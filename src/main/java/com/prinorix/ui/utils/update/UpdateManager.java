package com.prinorix.ui.utils.update;

import android.os.Handler;
import android.os.Looper;

import com.prinorix.BuildConfig;
import com.prinorix.utils.SharedPreffUtils;

import timber.log.Timber;

/**
 * Tells whether an app update is available: a stored update record of a newer version that is not
 * installed yet. The stand-in backend has no update record, so none is stored and the answer is "no update".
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
        float current;
        try {
            current = Float.parseFloat(BuildConfig.VERSION_NAME);
        } catch (NumberFormatException e) {
            current = 0f;
        }
        final boolean available = UpdateAvailable.getInstance().getUpdateType() > 0
                && SharedPreffUtils.getUpdateVersion() > current
                && !SharedPreffUtils.isUpdateInstalled();
        Timber.d("checkUpdate: %s", available);
        new Handler(Looper.getMainLooper()).post(() -> listener.onUpdateChecked(available));
    }
}
