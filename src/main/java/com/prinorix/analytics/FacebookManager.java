/*
 * Contract for Facebook features: login with results reported through a FacebookLoginCallback,
 * sharing text from a fragment, forwarding activity results, app activation, setting the app id
 * and logging subscribe events.
 */
package com.prinorix.analytics;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public interface FacebookManager {
    void loginWithFacebook(FacebookLoginCallback callback);
    boolean share(Fragment fragment, String text);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void activateApp();
    void setApplicationId(String id);
    void logSubscribeEvent();
}
