/*
 * MATManager that logs at construction. init ignores the id and key, and resumeSession ignores the
 * activity.
 */
package com.prinorix.stub;

import android.app.Activity;

import com.prinorix.analytics.MATManager;

import timber.log.Timber;

public class MATManagerStub implements MATManager {

    public MATManagerStub() {
        Timber.i("initialized");
    }

    @Override
    public void init(String matId, String matKey) {
        // stub
    }

    @Override
    public void resumeSession(Activity activity) {
        // stub
    }
}
