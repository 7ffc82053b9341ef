/*
 * IDFAManager that never requests an identifier; getDeviceIDFA always returns an empty string.
 */
package com.prinorix.stub;

import com.prinorix.analytics.IDFAManager;

import timber.log.Timber;

public class IDFAManagerStub implements IDFAManager {

    public IDFAManagerStub() {
        Timber.i("initialized");
    }

    @Override
    public void requestDeviceIDFA() {
        // stub
    }

    @Override
    public String getDeviceIDFA() {
        return "";
    }
}
