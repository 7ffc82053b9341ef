/*
 * FacebookManager that only logs at construction. Setup, login, activity-result and event calls do
 * nothing and never invoke the callback they receive.
 */
package com.prinorix.stub;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.prinorix.analytics.FacebookLoginCallback;
import com.prinorix.analytics.FacebookManager;

import timber.log.Timber;

public class FacebookManagerStub implements FacebookManager {

    public FacebookManagerStub() {
        Timber.i("initialized");
    }

    @Override
    public void setApplicationId(String applicationID) {
        // stub
    }

    /**
     * Always reports false without using the fragment or url.
     */
    @Override
    public boolean share(Fragment fragment, String url) {
        // stub
        return false;
    }

    @Override
    public void activateApp() {
        // stub
    }

    @Override
    public void logSubscribeEvent() {
        // stub
    }

    @Override
    public void loginWithFacebook(FacebookLoginCallback callback) {
        // stub
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // stub
    }
}
