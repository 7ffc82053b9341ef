/*
 * Drives the app's ad breaks end to end under Robolectric. play opens a title from a main-screen
 * row and presses Play. ads waits for the player to start the ads screen and builds it over the
 * paused main screen. close runs that screen until it finishes, tears it down and hands its result
 * back before resuming the main screen. run advances the main looper in 100 ms steps with real
 * sleeps between them, and await polls a condition before asserting it; the tests cover pre-, mid-
 * and post-rolls, countdowns, VAST tracking, teaser choices, the Done and Learn More buttons and
 * interactive cues.
 */
package com.prinorix.ui.video;

import static com.prinorix.TestSupport.idle;
import static com.prinorix.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.prinorix.AppTestCase;
import com.prinorix.R;
import com.prinorix.TestSupport;
import com.prinorix.livedata.PlayingContentLiveData;
import com.prinorix.ui.assets.show.BaseShowAssetsFragment;
import com.prinorix.ui.CODESMainActivity;
import com.prinorix.ui.view.adsvideo.AdsVideoView;
import com.prinorix.video.PlayerView;

import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsTest extends AppTestCase {
    /** Lets time pass on the main looper, slowly enough for the polling thread of a video ad to follow. */
    private static void run(long millis) throws InterruptedException {
        // Steps are whole 100 ms, so the time is rounded up: run(150) loops for t = 0 and t = 100,
        // lets 200 ms pass on the looper and sleeps about 100 ms of real time.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Gives the condition up to 1000 rounds of idle(1) and stops early once it holds; the
        // check after the loop fails the test with "not in time" if it never did.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) idle(1);
        assertTrue("not in time", done.getAsBoolean());
    }

    /** Opens the cell of the row at this position from the main screen; for a show, its first episode. Then presses Play. */
    private static PlayerView play(CODESMainActivity main, String row, int position) throws InterruptedException {
        RecyclerView list = row(main, row).findViewById(R.id.recyclerView);
        // Scrolling and then letting 300 ms pass lays out the cell, without which
        // findViewHolderForAdapterPosition would have no holder to click.
        list.scrollToPosition(position);
        run(300);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(50);
        // Opening a cell shows the asset screen under the tag BaseAssetsFragment.
        View screen = main.getSupportFragmentManager().findFragmentByTag("BaseAssetsFragment").requireView();
        if (row.equals("Shows")) {
            ((RecyclerView) screen.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
            idle(50);
            screen = main.getSupportFragmentManager().findFragmentByTag("BaseAssetsFragment").requireView();
        }
        screen.findViewById(R.id.assets_play).performClick();
        idle(5);
        // The returned view is the player inside the fragment tagged PlaybackFragment that Play
        // opened.
        return main.getSupportFragmentManager().findFragmentByTag("PlaybackFragment").requireView().findViewById(R.id.playback_player);
    }

    /** The ads screen the player started, opened over the paused main screen as Android would. */
    private AdsActivity ads(CODESMainActivity main) throws InterruptedException {
        Intent started = null;
        // Each getNextStartedActivity call takes the next started intent off the queue, so intents
        // for other screens are passed over; the loop lets up to 300 × 100 ms of looper time pass.
        for (int i = 0; i < 300 && (started == null || !started.getComponent().getClassName().equals(AdsActivity.class.getName())); i++) {
            run(100);
            started = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull("no ads", started);
        ActivityController<AdsActivity> ads = Robolectric.buildActivity(AdsActivity.class, started);
        // The first controller holds the main screen, and pausing it mirrors Android covering it
        // with the ads screen.
        controllers.get(0).pause();
        // Keeping the new controller in controllers lets close find it again by its activity.
        controllers.add(ads.setup());
        return ads.get();
    }

    /** Runs the ads screen until it closes, then returns its result to the main screen as Android would. */
    private void close(CODESMainActivity main, AdsActivity ads) throws InterruptedException {
        // Allows up to 30 s of looper time, in 100 ms steps, for the ads screen to call finish.
        for (int i = 0; i < 300 && !ads.isFinishing(); i++) run(100);
        assertTrue("ads still showing", ads.isFinishing());
        ActivityController<?> controller = controllers.stream().filter(c -> c.get() == ads).findFirst().get();
        controllers.remove(controller);
        controller.pause().stop().destroy();
        // The ads screen's result code and data go back to the main screen against the intent that
        // started it, as onActivityResult would receive them; only after that is the main screen
        // resumed.
        shadowOf(main).receiveResult(ads.getIntent(), shadowOf(ads).getResultCode(), shadowOf(ads).getResultIntent());
        controllers.get(0).resume();
        idle(5);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String playing() {
        return PlayingContentLiveData.instance().getItem().map(item -> item.getId()).orElse(null);
    }

    /** The position on the seek bar, which showing the controls brings up to date. */
    private static int position(PlayerView player) {
        SeekBar seekBar = player.findViewById(R.id.controls_seek);
        // A click toggles the controls: when they are already up the first click hides them, so
        // the second click always brings them up and refreshes the seek bar before it is read.
        if (seekBar.isShown()) player.performClick();
        player.performClick();
        return seekBar.getProgress();
    }

    @Test
    public void aPreRollShowsBeforeTheVideoAMidRollPausesItAndAPostRollShowsBeforeUpNext() throws Exception {
        CODESMainActivity main = TestSupport.openApp(controllers);
        PlayerView player = play(main, "Shows", 2);
        AdsActivity ads = ads(main);
        // The pre-roll holds back preparing the player until the ads screen has returned.
        assertFalse(player.isPlayerPrepared());
        close(main, ads);
        await(player::isPlayerPrepared);
        // Position 2 of the Shows row opens a show whose first episode plays as v12.
        assertEquals("v12", playing());

        ads = ads(main);
        // The mid-roll comes about five seconds in: the position read while it shows lies in
        // [5000, 6000) ms and does not move during two more seconds.
        int paused = position(player);
        assertTrue(paused >= 5000 && paused < 6000);
        run(2000);
        assertEquals(paused, position(player));
        close(main, ads);
        run(1000);
        int resumed = position(player);
        // After the ad closes, one second of looper time moves the video on by between 900 and
        // 1500 ms.
        assertTrue(resumed >= paused + 900 && resumed < paused + 1500);

        SeekBar seekBar = player.findViewById(R.id.controls_seek);
        // Calling the listener with fromUser true acts as a drag to one second before the end, so
        // 1500 ms later the video has ended and the post-roll is due.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, seekBar.getMax() - 1000, true);
        run(1500);
        View upNext = main.findViewById(R.id.playback_up_next);
        ads = ads(main);
        // Up Next stays hidden until the post-roll's screen has closed.
        assertFalse(upNext.isShown());
        close(main, ads);
        await(upNext::isShown);
    }

    @Test
    public void aStaticAdCountsDownAndFinishesByItselfAndTwoAdsAreCounted() throws Exception {
        CODESMainActivity main = TestSupport.openApp(controllers);
        play(main, "Shows", 2);
        AdsActivity ads = ads(main);
        // The title counts the ads in the break, two here.
        assertEquals(ads.getString(R.string.advertisement) + " 1 of 2", text(ads, R.id.txtTitleAds));
        // The countdown shows whole seconds left: 2, then 1 a second later, and two seconds after
        // that the second ad has taken over.
        await(() -> text(ads, R.id.txtTimeAds).equals("2"));
        run(1000);
        assertEquals("1", text(ads, R.id.txtTimeAds));
        run(2000);
        assertEquals(ads.getString(R.string.advertisement) + " 2 of 2", text(ads, R.id.txtTitleAds));
        close(main, ads);
        // Running out of time ends the break with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(ads).getResultCode());
    }

    /** The second VAST ad is not served: it ends at once. */
    @Test
    public void aVastAdPlaysItsMediaFileAndEachTrackingPingReachesTheServerOnce() throws Exception {
        CODESMainActivity main = TestSupport.openApp(controllers);
        PlayerView player = play(main, "On Air", 4);
        AdsActivity ads = ads(main);
        AdsVideoView video = ads.findViewById(R.id.adsVideoView);
        // The VAST ad's media file reports a duration of 4000 ms once loaded.
        await(() -> video.getDuration() == 4000);
        close(main, ads);
        await(player::isPlayerPrepared);
        List<String> expected = List.of("impression", "start", "creativeView", "firstQuartile", "midpoint", "thirdQuartile");
        List<String> pings = new ArrayList<>();
        // The server's record for ad a1 is read again every 50 ms, up to 100 times, until all six
        // expected events have arrived; the list is rebuilt from the latest record each time.
        for (int i = 0; i < 100 && !pings.containsAll(expected); i++) {
            Thread.sleep(50);
            pings.clear();
            try (InputStreamReader in = new InputStreamReader(new URL("http://127.0.0.1:8089/track/a1").openStream())) {
                JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("pings").forEach(ping -> pings.add(ping.getAsString()));
            }
        }
        // Equal sizes with every expected event present means no event was sent twice.
        assertEquals(expected.size(), pings.size());
        assertTrue(pings.containsAll(expected));
    }

    @Test
    public void aPickedTeaserPlaysAndWithoutAPickTheFirstPlaysWhenTheTimeRunsOut() throws Exception {
        CODESMainActivity main = TestSupport.openApp(controllers);
        play(main, "On Air", 5);
        AdsActivity ads = ads(main);
        AdsVideoView video = ads.findViewById(R.id.adsVideoView);
        // With no pick the choice screen stays up for ten seconds and no video shows; 1500 ms
        // later the first teaser, 4000 ms long, plays.
        run(10000);
        assertFalse(video.isShown());
        run(1500);
        await(() -> video.getDuration() == 4000);
        close(main, ads);

        // Going back leaves playback, so the same title can be played again for a fresh break.
        main.onBackPressed();
        idle(5);
        play(main, "On Air", 5);
        AdsActivity picked = ads(main);
        // Picking the second choice plays its teaser, whose video is 6000 ms long.
        picked.findViewById(R.id.button_choice2).performClick();
        AdsVideoView pickedVideo = picked.findViewById(R.id.adsVideoView);
        await(() -> pickedVideo.getDuration() == 6000);
        // the teaser's video has no link to learn more about
        assertFalse(picked.findViewById(R.id.btnLearnMore).isShown());
        close(main, picked);
    }

    @Test
    public void closeEndsTheAdSoPlaybackGoesOnAndLearnMoreRoutesInTheAppOnce() throws Exception {
        CODESMainActivity main = TestSupport.openApp(controllers);
        PlayerView player = play(main, "Shows", 2);
        AdsActivity ads = ads(main);
        // Done ends the pre-roll early, and playback of v12 then goes ahead.
        ads.findViewById(R.id.btnDone).performClick();
        close(main, ads);
        await(player::isPlayerPrepared);
        assertEquals("v12", playing());

        List<Fragment> opened = new ArrayList<>();
        // Records each attach of a fragment tagged BaseAssetsFragment on the main screen's
        // manager; false leaves out child managers.
        main.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(@NonNull FragmentManager manager, @NonNull Fragment fragment, @NonNull Context context) {
                if ("BaseAssetsFragment".equals(fragment.getTag())) opened.add(fragment);
            }
        }, false);
        AdsActivity midRoll = ads(main);
        // The mid-roll's Learn More button reads as the watch_now string.
        assertEquals(ads.getString(R.string.watch_now), text(midRoll, R.id.btnLearnMore));
        midRoll.findViewById(R.id.btnLearnMore).performClick();
        close(main, midRoll);
        await(() -> !opened.isEmpty());
        // Idling 50 more rounds after the first attach gives a second attach time to happen, so a
        // count of 1 shows the route ran once.
        idle(50);
        assertEquals(1, opened.size());
        assertTrue(opened.get(0) instanceof BaseShowAssetsFragment);
        // Following the link closes playback: no PlaybackFragment is left and nothing is marked as
        // playing.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("PlaybackFragment"));
        assertNull(playing());
    }

    @Test
    public void anInteractiveCueShowsItsOverlayAtItsTimeAndATapPerformsItsAction() throws Exception {
        CODESMainActivity main = TestSupport.openApp(controllers);
        PlayerView player = play(main, "On Air", 6);
        await(player::isPlayerPrepared);
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText appends to found, so it is empty here only if the overlay is absent
        // before its cue time.
        player.findViewsWithText(found, "Skip to the race", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.isEmpty());
        run(3500);
        player.findViewsWithText(found, "Skip to the race", View.FIND_VIEWS_WITH_TEXT);
        // After 3500 ms the cue's overlay is present and visible; the first match is the one
        // tapped.
        assertTrue(found.get(0).isShown());
        found.get(0).performClick();
        idle(5);
        // The tap's action seeks the video to at least 60 s.
        assertTrue(position(player) >= 60_000);
    }
}
