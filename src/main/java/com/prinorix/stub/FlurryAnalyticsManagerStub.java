/*
 * FlurryAnalyticsManager whose only effect is a log line in the constructor. Every init, user-id,
 * event, session, page-view, video-finished and points call returns without recording anything.
 */
package com.prinorix.stub;

import android.content.Context;

import com.prinorix.analytics.FlurryAnalyticsManager;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.manager.ConfigurationManager;

import java.util.Map;

import timber.log.Timber;

public class FlurryAnalyticsManagerStub implements FlurryAnalyticsManager {

    /**
     * Logs a fixed message once per instance created.
     */
    public FlurryAnalyticsManagerStub() {
        Timber.i("COPPA Compliant Analytics Enabled");
    }

    @Override
    public void init() {
        // stub
    }

    @Override
    public void setUserId(String value) {
        // do nothing
    }

    /**
     * The logEvent overloads differ only in argument shape; each one discards its arguments.
     */
    @Override
    public void logEvent(String event) {
        // do nothing
    }

    @Override
    public void logEvent(int event) {
        // do nothing
    }

    @Override
    public void logEvent(int event, String paramName, String value) {
        // do nothing
    }

    @Override
    public void logEvent(int event, Map<String, String> param) {
        // do nothing
    }


    @Override
    public void logEventWithUserState(int event) {
        // do nothing
    }

    /**
     * Session start and end keep no state, so calling them unpaired or repeatedly has no effect.
     */
    @Override
    public void onStartSession() {
        // do nothing
    }

    @Override
    public void onEndSession() {
        // do nothing
    }

    @Override
    public void onPageView() {
        // do nothing
    }

    @Override
    public void logSelectContentEvent(int event, CODESContentObject object) {
        // do nothing
    }

    @Override
    public void logVideoFinished(int position, int duration) {
        // do nothing
    }

    /**
     * Points additions and removals are not counted, and the Context and Gamification arguments
     * are ignored.
     */
    @Override
    public void addPoints(Context context, ConfigurationManager.Gamification gamification) {
        // do nothing
    }

    @Override
    public void removePoints(Context context, ConfigurationManager.Gamification gamification) {
        // do nothing
    }
}
