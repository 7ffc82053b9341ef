package com.prinorix.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import timber.log.Timber;

/**
 * Receives the buttons of the playback notification and hands them on, as a local broadcast with the same
 * action, to the player that listens (the radio, the playback service).
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_PAUSE = "com.prinorix.playback.pause";
    public static final String ACTION_PLAY = "com.prinorix.playback.play";
    public static final String ACTION_STOP = "com.prinorix.playback.stop";

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("onReceive %s", intent.getAction());
        if (intent.getAction() != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(intent.getAction()));
        }
    }
}
