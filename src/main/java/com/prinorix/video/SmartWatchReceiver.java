/*
 * One instance both receives and sends. register ties it to a context and a listener, and
 * onReceive maps each known action string to one listener method. sendUpdateState broadcasts the
 * player state back. The listener field doubles as the registered flag, so register is ignored
 * while one is set, and unregister acts only after a register that went through.
 */
package com.prinorix.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;

import com.prinorix.app.Common;

import timber.log.Timber;

/**
 * Talks with the smart-watch companion by broadcasts: the watch sends ACTION_WATCH with an "action" extra
 * (jump, pause, play, exit, rewind, forward, backward, state), the app answers with ACTION_STATE.
 * Nothing happens while Common.IS_SMART_WATCH_ENABLED is off.
 */
public class SmartWatchReceiver extends BroadcastReceiver {

    public static final String ACTION_WATCH = "com.prinorix.watch.ACTION";
    public static final String ACTION_STATE = "com.prinorix.watch.STATE";
    public static final String EXTRA_ACTION = "action";

    public interface ActionListener {
        void onWatchActionJump();

        void onWatchActionPause();

        void onWatchActionPlay();

        void onWatchActionExit();

        void onWatchActionRewind();

        void onWatchActionForward();

        void onWatchActionBackward();

        void onUpdateWatchVideoState();
    }

    private ActionListener listener;

    public void register(Context context, ActionListener listener) {
        // A second register before unregister is ignored, so the first listener is kept and the
        // receiver is never registered twice.
        if (!Common.IS_SMART_WATCH_ENABLED || this.listener != null) {
            return;
        }
        this.listener = listener;
        IntentFilter filter = new IntentFilter(ACTION_WATCH);
        // From TIRAMISU the exported flag is available; RECEIVER_EXPORTED lets broadcasts sent
        // from other apps reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    public void unregister(Context context) {
        // Skipped when the receiver was never registered, since unregistering an unknown receiver
        // throws IllegalArgumentException.
        if (listener != null) {
            context.unregisterReceiver(this);
            listener = null;
        }
    }

    public void sendUpdateState(Context context, boolean ready, boolean playing, String title, Bitmap cover,
                                long duration, long position) {
        if (!Common.IS_SMART_WATCH_ENABLED) {
            return;
        }
        // The extras use plain string keys that the receiving side must match; the cover bitmap
        // goes into the intent as a Parcelable, so a large image enlarges the broadcast.
        Intent intent = new Intent(ACTION_STATE)
                .putExtra("ready", ready)
                .putExtra("playing", playing)
                .putExtra("title", title)
                .putExtra("cover", cover)
                .putExtra("duration", duration)
                .putExtra("position", position);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getStringExtra(EXTRA_ACTION);
        // The action is logged before the checks, so ignored and unknown actions still appear in
        // the log.
        Timber.d("watch action %s", action);
        // A broadcast that arrives after unregister, or that has no action extra, does nothing.
        if (listener == null || action == null) {
            return;
        }
        switch (action) {
            case "jump": listener.onWatchActionJump(); break;
            case "pause": listener.onWatchActionPause(); break;
            case "play": listener.onWatchActionPlay(); break;
            case "exit": listener.onWatchActionExit(); break;
            case "rewind": listener.onWatchActionRewind(); break;
            case "forward": listener.onWatchActionForward(); break;
            case "backward": listener.onWatchActionBackward(); break;
            case "state": listener.onUpdateWatchVideoState(); break;
            // Unknown action strings are ignored.
            default: break;
        }
    }
}
