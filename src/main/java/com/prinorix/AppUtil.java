package com.prinorix;

import com.prinorix.app.App;
import com.prinorix.manager.configuration.Constants;

import java8.util.Optional;

import timber.log.Timber;

/**
 * Start-up hooks of this app build, called by {@link App#onCreate()}.
 */
public final class AppUtil {

    private AppUtil() {
    }

    /**
     * Runs first in onCreate, before App.getInstance() and App.graph() are set. Plants the log tree
     * that Timber writes through (once per process).
     */
    public static void onCreate(App app) {
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
    }

    /**
     * Runs right after the configuration is loaded: applies its video resolution cap, if any.
     */
    public static void onConstantsLoaded(App app, Optional<Constants> constants) {
        constants.map(Constants::getMaxVideoResolution).ifPresent(app::setMaxVideoResolution);
    }
}
