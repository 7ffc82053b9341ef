/*
 * Initializes attribution with an advertiser id and a conversion key, and resumes the session per
 * activity.
 */
package com.prinorix.analytics;

import android.app.Activity;

public interface MATManager {

    void init(String advertiserId, String conversionKey);
    void resumeSession(Activity activity);
}
