/*
 * Immutable event that carries the new connection type to its receivers.
 */
package com.prinorix.event;

import com.prinorix.network.connection.ConnectionType;

/**
 * The type of the network connection changed.
 */
public class ConnectivityTypeChangedEvent {
    /**
     * Final and set only by the constructor, so every receiver reads the type it was posted with.
     */
    private final ConnectionType currentConnection;

    public ConnectivityTypeChangedEvent(ConnectionType currentConnection) {
        this.currentConnection = currentConnection;
    }

    public ConnectionType getCurrentConnection() {
        return currentConnection;
    }
}
