/*
 * Builds and posts the app's notifications: a delayed free-to-play reminder, an empty
 * foreground-service placeholder, and a media-style playback notification whose buttons send
 * broadcasts to NotificationBroadcastReceiver. Two channels are used, a default one and a silent
 * foreground one, and each is registered on API 26+ only when it does not exist yet. The reminder
 * is scheduled through WorkManager as unique work with NotificationWorker, and cancelling removes
 * both the pending work and any reminder already shown. The playback notification and
 * closeForegroundNotification share VIDEO_FOREGROUND_NOTIFICATION_ID, so a new playback
 * notification replaces the previous one and closing removes it.
 */
package com.prinorix.utils.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.AppActivityLifecycleCallback;
import com.prinorix.entity.Video;
import com.prinorix.livedata.VideoServiceLiveData;
import com.prinorix.manager.configuration.FreeToPlay;
import com.prinorix.manager.configuration.LocalNotification;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.radio.NotificationBroadcastReceiver;
import com.prinorix.ui.SplashActivity;

import java.util.concurrent.TimeUnit;

import java8.util.Optional;

import timber.log.Timber;

/**
 * Utility class for managing the notifications.
 *
 */
public class NotificationUtils {

    //Notification id
    public static final int VIDEO_FOREGROUND_NOTIFICATION_ID = 7556756;
    /**
     * Used both to post and to clear the reminder, so cancelFreeToPlayNotification can remove one
     * that is already on screen.
     */
    private static final int FREE_TO_PLAY_NOTIFICATION_ID = 323123;
    public static final String NOTIFICATION_CHANNEL_ID = "com.dmr.cocoro";
    /**
     * Channel used by the foreground placeholder and the playback controls; its sound is cleared
     * when it is created.
     */
    private static final String NOTIFICATION_FOREGROUND_CHANNEL_ID = "com.dmr.cocoro_foreground";
    /**
     * Unique work name shared by scheduling and cancelling, so both act on the same pending job.
     */
    private static final String FREE_TO_PLAY_NAME = "free_to_play";

    /**
     * Provides notifications channel for Android SDK 26+
     *
     * @param context application context
     */
    public static void checkNotificationChannel(Context context) {
        // Callers check SDK_INT >= O before calling, because the NotificationChannel API exists
        // only from API 26.
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            Timber.e("Error at creating channel. NotificationManager is null");
            return;
        }

        // A null result means the channel is already registered, so repeated calls do nothing
        // beyond the lookup.
        NotificationChannel channel = createNotificationChannel(context, manager, NOTIFICATION_CHANNEL_ID);
        if (channel != null) {
            manager.createNotificationChannel(channel);
            Timber.d("created notification channel: %s", NOTIFICATION_CHANNEL_ID);
        }
    }

    /**
     * Provides notifications channel for foreground service Android SDK 26+
     * <p>
     * Foreground notifications s/b silent
     *
     * @param context application context
     */
    private static void checkForegroundNotificationChannel(Context context) {
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            Timber.e("Error at creating channel. NotificationManager is null");
            return;
        }

        final NotificationChannel channel = createNotificationChannel(context, manager, NOTIFICATION_FOREGROUND_CHANNEL_ID);
        if (channel != null) {
            // The sound is cleared before registration because later calls skip an existing
            // channel and never reach this line again.
            channel.setSound(null, null);
            manager.createNotificationChannel(channel);
            Timber.d("created foreground notification channel: %s", NOTIFICATION_FOREGROUND_CHANNEL_ID);
        }
    }

    /**
     * Returns a new, unregistered channel only when none exists with this id; otherwise it returns
     * null, and each caller treats null as nothing left to do.
     */
    private static NotificationChannel createNotificationChannel(Context context, final NotificationManager manager, String channelId) {
        final NotificationChannel notificationChannel = manager.getNotificationChannel(channelId);
        if (notificationChannel == null) {
            final String name = context.getString(R.string.app_name);
            // Both channels get the app name as name and description and default importance, so
            // they differ only in id and, for the foreground one, sound.
            final NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(name);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            return channel;
        }
        return null;
    }

    /**
     * A null context is logged and ignored rather than thrown.
     */
    public static void clear(Context context, int notificationId) {
        if (context == null) {
            Timber.e("Can't clear notification %1$s because context is null", notificationId);
            return;
        }
        NotificationManagerCompat.from(context).cancel(notificationId);
    }

    public static void clearAll(Context context) {
        if (context == null) {
            Timber.e("Can't clear notifications because context is null");
            return;
        }
        NotificationManagerCompat.from(context).cancelAll();
    }

    /**
     * Sets up jobs to create user notification free to play
     *
     * @param context application context
     */
    public static void setUpFreeToPlayNotification(Context context) {
        // Null means no delay is configured, so nothing is scheduled and any job already pending
        // is left as it is.
        final Long freeToPlaySecondsToWait = VideoServiceLiveData.instance().getFreeToPlaySecondsToWait();
        if (freeToPlaySecondsToWait != null) {
            // REPLACE drops a pending job of the same name and restarts the delay; with 3600
            // seconds, the reminder is due one hour after the latest call.
            WorkManager.getInstance(context)
                    .enqueueUniqueWork(FREE_TO_PLAY_NAME, ExistingWorkPolicy.REPLACE,
                            new OneTimeWorkRequest.Builder(NotificationWorker.class)
                                    .setInitialDelay(freeToPlaySecondsToWait, TimeUnit.SECONDS)
                                    .build());
        }
    }

    /**
     * Cancels job to create a notification
     *
     * @param context application context
     */
    public static void cancelFreeToPlayNotification(Context context) {
        Timber.d("Notification cancel");
        // Cancels the pending job first, then clears a reminder that may already be showing.
        WorkManager.getInstance(context).cancelUniqueWork(FREE_TO_PLAY_NAME);
        clear(context, FREE_TO_PLAY_NOTIFICATION_ID);
    }

    /**
     * Creates notification for user on free to play
     *
     * @param context application context
     */
    static void createFreeToPlay(Context context) {
        Timber.d("Notification createFreeToPlay");
        // Resolves to null when there is no free-to-play configuration or it has no local
        // notification.
        final LocalNotification localNotification = VideoServiceLiveData.instance()
                .freeToPlayOptional()
                .map(FreeToPlay::getLocalNotification)
                .orElse(null);

        // Nothing is posted when the context is missing, the reminder is disabled, or its message
        // is null or empty.
        if (context == null || localNotification == null || !localNotification.isEnabled() || TextUtils.isEmpty(localNotification.getMessage())) {
            Timber.e("Error at creating notification");
            return;
        }
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // The builder below names NOTIFICATION_CHANNEL_ID, so that channel must exist before
        // posting on API 26+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            checkNotificationChannel(context);
        }
        Notification notification = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setColor(Color.WHITE)
                .setSmallIcon(R.drawable.app_icon)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(localNotification.getMessage())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(localNotification.getMessage()))
                .setAutoCancel(true)
                .setContentIntent(getPendingIntent(context))
                .build();
        // The fixed id means a second reminder replaces the first instead of stacking.
        NotificationManagerCompat.from(context).notify(FREE_TO_PLAY_NOTIFICATION_ID, notification);
    }

    /**
     * Gets application PendingIntent
     *
     * @param context application context
     * @return PendingIntent
     */
    public static PendingIntent getPendingIntent(Context context) {
        // The top activity is looked up only when the context is the App instance; any other
        // context, such as an Activity, yields null here.
        final ComponentName topActivityComponentName = Optional.ofNullable(context)
                .filter(c -> c instanceof App)
                .map(c -> (App) c)
                .map(App::getAppActivityLifecycleCallback)
                .map(AppActivityLifecycleCallback::getTopActivity)
                .orElse(null);

        // When the component is null, this intent is replaced just below.
        Intent intent = new Intent().setComponent(topActivityComponentName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (topActivityComponentName == null) {
            // Fallback when no top activity is known: open SplashActivity with the nav link built
            // from "noredirect".
            intent = new Intent(context, SplashActivity.class);
            intent.setData(Uri.parse(RoutingManager.generateNavLink("noredirect")));
        }
        // Request code 0 is shared by every content intent built here, and FLAG_UPDATE_CURRENT
        // lets a matching existing PendingIntent be updated rather than a new one created.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Creates a foregorund service notification to track video playback
     *
     * @param context application context
     * @return notification to track playback
     */
    public static Notification createForegroundServiceNotification(Context context) {
        // The placeholder is posted on the silent channel with an empty title and text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            checkForegroundNotificationChannel(context);
        }
        return new NotificationCompat.Builder(context, NOTIFICATION_FOREGROUND_CHANNEL_ID)
                .setContentTitle("")
                .setContentText("")
                .build();
    }

    /**
     * Closes playback notification
     *
     * @param context application context
     */
    public static void closeForegroundNotification(Context context) {
        // Cancels the shared playback id, which also removes a playback notification posted by
        // showBackgroundPlaybackNotification.
        getNotificationManager(context).ifPresent(n -> n.cancel(VIDEO_FOREGROUND_NOTIFICATION_ID));
    }

    /**
     * Shows background playback notification
     *
     * @param context      application context
     * @param video        video being played
     * @param mediaSession instance of MedisSessionCompat
     * @param isPlaying    is video playing
     * @param hideStop     is stop action hidden
     */
    public static void showBackgroundPlaybackNotification(Context context, Video video, MediaSessionCompat mediaSession,
                                                          boolean isPlaying, boolean hideStop) {
        // Rebuilds the full notification on every call; posting under the same id updates the
        // notification already shown.
        getNotificationManager(context).ifPresent(n -> n.notify(VIDEO_FOREGROUND_NOTIFICATION_ID, createPlayControlNotification(context, video, mediaSession, isPlaying, hideStop)));
    }

    /**
     * Gets notification manager and creates notification channel
     *
     * @param context application context
     * @return NotificationManager
     */
    private static Optional<NotificationManager> getNotificationManager(Context context) {
        // Registers only the default channel, and only when the manager exists on API 26+.
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            checkNotificationChannel(context);
        }
        return Optional.ofNullable(manager);
    }

    /**
     * Builds notification to display playback
     *
     * @param context      application context
     * @param video        entity to play
     * @param mediaSession instance of MediaSessionCompat
     * @param isPlaying    video playing
     * @param hideStop     is stop action hidden
     * @return notification to display
     */
    private static Notification createPlayControlNotification(Context context, Video video, MediaSessionCompat mediaSession,
                                                              boolean isPlaying, boolean hideStop) {
        // Live videos, and linear videos while the linear player is enabled, get no rewind or
        // fast-forward buttons.
        boolean shouldShowTimer =
                video.isLive()
                        || (video.checkVideoType("linear")
                        && VideoServiceLiveData.instance().isLinearPlayerEnabled());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_FOREGROUND_CHANNEL_ID)
                .setOngoing(true)
                .setShowWhen(false)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon))
                .setContentTitle(video.getName())
                .setContentText(video.getBriefOrDescription())
                .setContentIntent(getPendingIntent(context))
                .setColor(Color.BLACK);

        if (!shouldShowTimer) {
            // The order of addAction calls fixes each action's index, and the compact-view indices
            // below depend on it.
            builder.addAction(generateAction(context, android.R.drawable.ic_media_rew, R.string.notification_title_rewind, "com.prinorix.playback.fast_backward"));
        }

        if (isPlaying) {
            builder.addAction(generateAction(context, android.R.drawable.ic_media_pause, R.string.notification_title_pause, "com.prinorix.playback.pause"));
        } else {
            builder.addAction(generateAction(context, android.R.drawable.ic_media_play, R.string.notification_title_play, "com.prinorix.playback.play"));
        }

        if (!shouldShowTimer) {
            builder.addAction(generateAction(context, android.R.drawable.ic_media_ff, R.string.notification_title_fast_forward, "com.prinorix.playback.fast_forward"));
        }

        if (!hideStop) {
            builder.addAction(generateAction(context, R.drawable.ic_action_stop, R.string.notification_title_stop, "com.prinorix.playback.stop"));
        }

        // Worked cases: without the timer and with stop shown, actions are rewind 0, play/pause 1,
        // fast forward 2, stop 3, giving {1, 3}; with the timer they are play/pause 0, stop 1,
        // giving {0, 1}.
        int[] actionsToShowInCompactView;
        if (hideStop) {
            //Only play/pause
            actionsToShowInCompactView = new int[]{shouldShowTimer ? 0 : 1};
        } else {
            actionsToShowInCompactView = shouldShowTimer ? new int[]{0, 1} : new int[]{1, 3};
        }

        // Linking the session token ties the notification to the media session that controls
        // playback.
        builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(mediaSession.getSessionToken())
                .setShowActionsInCompactView(actionsToShowInCompactView));

        return builder.build();
    }

    /**
     * Generates notification action
     *
     * @param context application context
     * @param icon    icon for the action
     * @param title   title for the action
     * @param action  broadcast action string
     * @return notification Action
     */
    private static NotificationCompat.Action generateAction(Context context, int icon, int title, String action) {
        // Every action uses request code 1, so the action string is what makes each PendingIntent
        // distinct, because intents with different actions don't match.
        Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
        intent.setAction(action);
        // Flags 0: an existing matching PendingIntent is returned unchanged.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, 0);
        return new NotificationCompat.Action.Builder(icon, context.getString(title), pendingIntent).build();
    }
}
