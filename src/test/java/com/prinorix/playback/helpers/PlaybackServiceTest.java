/*
 * Robolectric test of the background playback notification. It starts playback of a fetched video,
 * then pauses and stops the activity, which queues a start of PlaybackService. The test builds
 * that service from the queued Intent and presses the notification's action buttons through their
 * PendingIntents, checking the player after each press. notification() finds the posted
 * notification by its fixed id, and tap() sends one action and idles. tearDown destroys the player
 * activity even when an assertion failed.
 */
package com.prinorix.playback.helpers;

import static com.prinorix.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.prinorix.TestSupport;
import com.prinorix.app.App;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.Video;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.network.ResponseContainer;
import com.prinorix.playback.PlaybackActivity;
import com.prinorix.utils.notifications.NotificationUtils;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
    private ActivityController<PlaybackActivity> player;

    @After
    public void tearDown() {
        // The player is null when a test fails before the activity was built.
        if (player != null) player.destroy();
    }

    private static Notification notification() {
        // The notification is read back through the shadow NotificationManager. It returns null
        // once the notification is cancelled, and the final assertion relies on that.
        return shadowOf(App.getInstance().getSystemService(NotificationManager.class)).getNotification(NotificationUtils.VIDEO_FOREGROUND_NOTIFICATION_ID);
    }

    /** Taps the notification's button with this index. */
    private static void tap(int action) throws Exception {
        // The index follows the button order given in the test (0 rewind, 1 play or pause, 2 fast
        // forward, 3 stop); an index past the end throws ArrayIndexOutOfBoundsException.
        notification().actions[action].actionIntent.send();
        idle(5);
    }

    @Test
    public void inTheBackgroundTheNotificationButtonsPlayPauseSeekAndStopTheVideo() throws Exception {
        App app = TestSupport.initializedApp();
        AtomicReference<ResponseContainer<CODESContentObject>> answer = new AtomicReference<>();
        App.graph().apiClient().getObject("v19", answer::set);
        Video video = (Video) TestSupport.await(answer).getData();
        player = Robolectric.buildActivity(PlaybackActivity.class,
                new Intent(app, PlaybackActivity.class).putExtra("video", video)).setup();
        // The cast expects the local routing listener to be a VideoHelper while the player is
        // open.
        VideoHelper helper = (VideoHelper) RoutingManager.getLocalRoutingListener();
        // The test waits up to 300 idle steps for playback to start before checking it.
        for (int i = 0; i < 300 && !helper.isPlaying(); i++) idle(1);
        assertTrue(helper.isPlaying());

        // Pausing and stopping the screen is what queues the service start; the shadow app records
        // that Intent instead of running it.
        player.pause().stop();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PlaybackService.class.getName(), started.getComponent().getClassName());
        // The service is created from the captured Intent, with flags 0 and start id 1.
        ServiceController<PlaybackService> service = Robolectric.buildService(PlaybackService.class, started).create().startCommand(0, 1);
        assertEquals(video.getName(), notification().extras.getString(Notification.EXTRA_TITLE));
        assertNotNull("its channel was created", app.getSystemService(NotificationManager.class).getNotificationChannel(notification().getChannelId()));
        // rewind, play (paused with the screen), fast forward, stop
        assertEquals(4, notification().actions.length);
        // Playback was paused when the screen stopped, so button 1 resumes it and its title turns
        // to "Pause".
        tap(1);
        assertTrue(helper.isPlaying());
        assertEquals("Pause", notification().actions[1].title.toString());
        long position = helper.getPlayerPositionMillis();
        tap(2);
        // Fast forward must move at least 10 s past the saved position. For example, from 3,000 ms
        // the position must reach 13,000 ms or more.
        assertTrue(helper.getPlayerPositionMillis() >= position + 10000);
        tap(0);
        // Rewind only has to bring the position back below that saved position plus 10 s.
        assertTrue(helper.getPlayerPositionMillis() < position + 10000);
        tap(1);
        assertFalse(helper.isPlaying());
        // Stop must both finish the player activity and make the service stop itself.
        tap(3);
        assertTrue(player.get().isFinishing());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // Once the service is destroyed, the notification is gone.
        assertNull(notification());
    }
}
