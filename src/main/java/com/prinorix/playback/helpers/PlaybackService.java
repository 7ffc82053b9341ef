/*
 * Keeps playback going in the background as a foreground service with an active media session and
 * the notification of the open video. The player is looked up on every start command and
 * broadcast, as the VideoHelper registered as RoutingManager's local routing listener; without one
 * the service stops itself. The notification's five actions arrive as local broadcasts through a
 * receiver registered in onCreate and unregistered in onDestroy. Each action seeks, plays, pauses
 * or closes that helper, and play and pause redraw the notification with the new state.
 */
package com.prinorix.playback.helpers;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prinorix.manager.routing.OnLocalRoutingListener;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.radio.NotificationBroadcastReceiver;
import com.prinorix.utils.notifications.NotificationUtils;

/**
 * Playback while the app is in the background: the foreground notification of the open video with its
 * media session; the notification's buttons (rewind, play, pause, fast forward, stop) act on the video.
 */
public class PlaybackService extends Service {
    private static final String ACTION_FAST_BACKWARD = "com.prinorix.playback.fast_backward";
    private static final String ACTION_FAST_FORWARD = "com.prinorix.playback.fast_forward";
    /**
     * Ten seconds per seek; fast backward passes the negative value, -10000.
     */
    private static final long SEEK_MILLIS = 10000;

    private MediaSessionCompat mediaSession;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onAction(intent.getAction());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Creates the foreground channel that the playback notification uses.
        startForeground(NotificationUtils.VIDEO_FOREGROUND_NOTIFICATION_ID, NotificationUtils.createForegroundServiceNotification(this));
        mediaSession = new MediaSessionCompat(this, "PlaybackService");
        mediaSession.setActive(true);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{ACTION_FAST_BACKWARD, NotificationBroadcastReceiver.ACTION_PAUSE,
                NotificationBroadcastReceiver.ACTION_PLAY, ACTION_FAST_FORWARD, NotificationBroadcastReceiver.ACTION_STOP}) {
            filter.addAction(action);
        }
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app's process
        // reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VideoHelper helper = helper();
        // Nothing to show without a player or a video, so the service ends at once.
        if (helper == null || helper.getCurrentVideo() == null) {
            stopSelf();
        } else {
            show(helper, helper.isPlaying());
        }
        // Not restarted by the system after being killed; a new start command is needed.
        return START_NOT_STICKY;
    }

    /** The player of the open video, which takes the local routes. */
    private static VideoHelper helper() {
        OnLocalRoutingListener listener = RoutingManager.getLocalRoutingListener();
        // Null for any listener that is not a VideoHelper, which every caller treats as nothing to
        // control.
        return listener instanceof VideoHelper ? (VideoHelper) listener : null;
    }

    private void show(VideoHelper helper, boolean playing) {
        // The app's context lets a tap open the current screen.
        NotificationUtils.showBackgroundPlaybackNotification(getApplicationContext(), helper.getCurrentVideo(), mediaSession, playing, false);
    }

    private void onAction(String action) {
        VideoHelper helper = helper();
        if (helper == null) {
            stopSelf();
        } else if (ACTION_FAST_BACKWARD.equals(action) || ACTION_FAST_FORWARD.equals(action)) {
            // For example fast backward calls seekForward(-10000), ten seconds back.
            helper.seekForward(ACTION_FAST_FORWARD.equals(action) ? SEEK_MILLIS : -SEEK_MILLIS);
        } else if (NotificationBroadcastReceiver.ACTION_STOP.equals(action)) {
            // Stop closes the player first, then the service, whose onDestroy takes down the
            // notification and media session.
            helper.onRouteLocalToClose();
            stopSelf();
        } else {
            // Any remaining registered action is pause, handled here with play false.
            boolean play = NotificationBroadcastReceiver.ACTION_PLAY.equals(action);
            if (play) {
                helper.onRouteLocalToPlay();
            } else {
                helper.onRouteLocalToPause();
            }
            // The notification is redrawn with the state just requested, not read back from the
            // player.
            show(helper, play);
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        mediaSession.release();
        stopForeground(true);
        NotificationUtils.closeForegroundNotification(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; the service is driven only by start commands and the notification's
        // broadcasts.
        return null;
    }
}
