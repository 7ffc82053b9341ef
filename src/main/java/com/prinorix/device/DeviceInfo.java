package com.prinorix.device;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

import com.prinorix.app.Common;

/**
 * Facts about this device: what the API client sends along with its requests and the highest video
 * resolution the display can show.
 */
public class DeviceInfo {

    private final Point displaySize = new Point();

    public DeviceInfo(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getRealSize(displaySize);
        }
    }

    /**
     * @return "tv", "tablet" or "handset"
     */
    public String getDeviceType() {
        return Common.deviceType();
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * @return The number of lines of the display's shorter side, e.g. 1080 for 1080x1920
     */
    public int getMaxSupportedResolution() {
        return Math.min(displaySize.x, displaySize.y);
    }
}
