/*
 * Sorts the active network into offline, Wi-Fi, mobile or other. After start(), it compares each
 * connectivity broadcast with the last type seen and posts an event on the default EventBus only
 * when the type differs.
 */
package com.prinorix.network.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prinorix.event.ConnectivityTypeChangedEvent;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Watches the connectivity broadcasts and posts a {@link ConnectivityTypeChangedEvent} (on the main
 * thread, where receivers run) when the connection type changes.
 */
public class ConnectivityMonitorImpl implements ConnectivityMonitor {
    private final Context context;
    private final ConnectivityManager connectivityManager;
    private ConnectionType lastType = ConnectionType.UNDEFINED;

    public ConnectivityMonitorImpl(Context context) {
        // Falls back to the given context only when it has no application context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void start() {
        // Seeded before registering, so a broadcast that reports an unchanged type posts nothing.
        lastType = getCurrentConnection();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectionType type = getCurrentConnection();
                // The receiver runs on the main thread, where lastType is updated, and repeated
                // broadcasts of the same type are ignored.
                if (type != lastType) {
                    Timber.i("connection changed: %s -> %s", lastType, type);
                    lastType = type;
                    EventBus.getDefault().post(new ConnectivityTypeChangedEvent(type));
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public ConnectionType getCurrentConnection() {
        NetworkInfo info = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        // A missing service, no active network, or one not yet connected all count as OFFLINE;
        // UNDEFINED is never returned here.
        if (info == null || !info.isConnected()) return ConnectionType.OFFLINE;
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return ConnectionType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return ConnectionType.MOBILE;
            default:
                return ConnectionType.OTHER;
        }
    }
}
