package com.prinorix.web;

import com.prinorix.app.App;
import com.prinorix.network.connection.ConnectionType;
import com.prinorix.network.connection.ConnectivityMonitor;

/**
 * Network state for the code that decides between online and offline content.
 */
public final class RequestHelper {

    private RequestHelper() {
    }

    /**
     * Asks the graph's connectivity monitor. Until the monitor exists (the app is not initialized
     * yet) the device counts as online.
     */
    public static boolean isOnline() {
        final ConnectivityMonitor monitor = App.getInstance() != null ? App.graph().connectivityMonitor() : null;
        return monitor == null || monitor.getCurrentConnection() != ConnectionType.OFFLINE;
    }

    /**
     * Nothing is held here between calls, so there is nothing to release.
     */
    public static void stop() {
    }
}
