/*
 * KochavaManager that takes a Context but neither stores nor uses it, logging only at
 * construction. Its init and identity-link calls ignore their strings.
 */
package com.prinorix.stub;

import android.content.Context;

import com.prinorix.analytics.KochavaManager;
import com.prinorix.entity.UserInfo;

import java.util.Map;

import timber.log.Timber;

public class KochavaManagerStub implements KochavaManager {

    public KochavaManagerStub(Context context) {
        Timber.i("initialized");
    }

    @Override
    public void init(String kochavaId) {
        // stub
    }

    @Override
    public void setIdentityLink(String identityLink) {
        // stub
    }

    /**
     * The user info and params are discarded, so no registration event is recorded.
     */
    @Override
    public void registrationCompleteEvent(UserInfo userInfo, Map<String, String> params) {
        // stub
    }
}
