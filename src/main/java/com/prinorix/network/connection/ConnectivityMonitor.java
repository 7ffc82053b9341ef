/*
 * Reports the device's present connection type on demand.
 */
package com.prinorix.network.connection;

public interface ConnectivityMonitor {
    ConnectionType getCurrentConnection();
}
