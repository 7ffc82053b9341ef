/*
 * Checks the free-to-play reminder. After a video closes, a job is scheduled with an hour's delay,
 * and starting that job through WorkManager's SystemJobService posts the notification. Tapping the
 * notification brings back the open main screen or, once none is left, starts the splash screen.
 * notifications reads what Robolectric's NotificationManager holds, and awaitPlaying waits for a
 * video to be marked as playing.
 */
package com.prinorix.utils.notifications;

import static com.prinorix.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;

import androidx.work.impl.background.systemjob.SystemJobService;

import com.prinorix.AppTestCase;
import com.prinorix.TestSupport;
import com.prinorix.app.App;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.Video;
import com.prinorix.livedata.PlayingContentLiveData;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.network.ResponseContainer;
import com.prinorix.playback.PlaybackActivity;
import com.prinorix.ui.CODESMainActivity;
import com.prinorix.ui.SplashActivity;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends AppTestCase {
    private static List<Notification> notifications() {
        return shadowOf(App.getInstance().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static void awaitPlaying() throws InterruptedException {
        // Waits up to 300 rounds without asserting; a later step fails if nothing plays.
        for (int i = 0; i < 300 && !PlayingContentLiveData.instance().getItem().isPresent(); i++) idle(1);
    }

    @Test
    public void afterAVideoClosesTheFreeToPlayReminderShowsAtItsTime() throws Exception {
        CODESMainActivity main = TestSupport.openApp(controllers);
        App app = App.getInstance();
        AtomicReference<ResponseContainer<CODESContentObject>> answer = new AtomicReference<>();
        // The answer arrives through the callback, and TestSupport.await returns it once it is
        // set.
        App.graph().apiClient().getObject("v19", answer::set);
        Video video = (Video) TestSupport.await(answer).getData();
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        main.openEpisode(video);
        awaitPlaying();
        main.onBackPressed();
        // Leaving the episode schedules the reminder; cancelling it then empties the queue, so the
        // later check sees only the job from the next close.
        for (int i = 0; i < 500 && scheduler.getAllPendingJobs().isEmpty(); i++) idle(1);
        assertEquals(1, scheduler.getAllPendingJobs().size());
        NotificationUtils.cancelFreeToPlayNotification(app);
        for (int i = 0; i < 500 && !scheduler.getAllPendingJobs().isEmpty(); i++) idle(1);

        // Opens the video straight in PlaybackActivity, the second path by which a close schedules
        // the reminder.
        controllers.add(Robolectric.buildActivity(PlaybackActivity.class, new Intent(app, PlaybackActivity.class).putExtra("video", video)).setup());
        awaitPlaying();
        // The close route returns true when it is handled, which schedules the reminder again.
        assertTrue(RoutingManager.route("local://close"));

        // the system runs the scheduled job when its delay has passed
        for (int i = 0; i < 500 && scheduler.getAllPendingJobs().isEmpty(); i++) idle(1);
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        // The delay is one hour, 3600000 ms, within a second either way.
        assertEquals(3600_000, job.getMinLatencyMillis(), 1000);
        // Moving the clock past the delay posts nothing by itself, as the check below shows, so
        // the job is started by hand.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(job.getMinLatencyMillis()));
        assertTrue(notifications().isEmpty());
        // The job parameters carry the scheduled job's id and extras, so the service gets the same
        // values the scheduler holds.
        Robolectric.buildService(SystemJobService.class).create().get()
                .onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        for (int i = 0; i < 500 && notifications().isEmpty(); i++) idle(1);
        assertEquals("Your free video is ready to watch again.", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    /** Taps the free-to-play notification and returns the screen it opens. */
    private static Intent tap() throws Exception {
        // Each tap posts a fresh notification, sends its content intent and takes the activity it
        // started from the application's queue.
        NotificationUtils.createFreeToPlay(App.getInstance());
        notifications().get(0).contentIntent.send();
        Intent opened = shadowOf(App.getInstance()).getNextStartedActivity();
        assertNotNull(opened);
        return opened;
    }

    @Test
    public void aTapOpensTheCurrentScreenOrTheSplashWhenNoneIsOpen() throws Exception {
        TestSupport.startServer();
        TestSupport.resetInitialization();
        TestSupport.openApp(controllers);
        // the app in the background
        ActivityController<?> main = controllers.get(0);
        // Pausing and stopping the main screen without destroying it puts the app in the
        // background.
        main.pause().stop();
        Intent opened = tap();
        assertEquals(CODESMainActivity.class.getName(), opened.getComponent().getClassName());
        // The tap reopens the existing main screen with FLAG_ACTIVITY_SINGLE_TOP rather than
        // stacking a new one.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);

        // With the main screen destroyed, the tap starts the splash screen with a no-redirect
        // navigation URI as its data.
        main.destroy();
        opened = tap();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("nav://noredirect", opened.getDataString());
    }
}
