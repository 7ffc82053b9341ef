/*
 * Drives the app's real screens through Robolectric to test playback. Each test opens the app as
 * from the launcher, walks to an episode through the home rows and the episode screen, and waits
 * for the player to prepare. It then presses controls and checks positions, toasts, dialogs, the
 * playing item and saved preferences. Time moves two ways: idle sleeps real time while draining
 * the main looper, and play advances the looper's clock in 100 ms steps so the player's timeline
 * moves. AppTestCase resets app state before each test and destroys the opened screens after it.
 */
package com.prinorix.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.prinorix.TestSupport.idle;
import static com.prinorix.TestSupport.row;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prinorix.AppTestCase;
import com.prinorix.R;
import com.prinorix.TestSupport;
import com.prinorix.event.ConnectivityTypeChangedEvent;
import com.prinorix.livedata.PlayingContentLiveData;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.network.connection.ConnectionType;
import com.prinorix.playback.header.VideoHeaderFragment;
import com.prinorix.ui.CODESMainActivity;
import com.prinorix.ui.adapter.BaseItemsAdapter;
import com.prinorix.utils.SharedPreffUtils;
import com.prinorix.utils.TimeUtils;
import com.prinorix.video.PlayerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class PlaybackControlsTest extends AppTestCase {
    /** Lets the player run for this long, with the main looper's clock. */
    private static void play(long millis) throws InterruptedException {
        // Moves the clock in 100 ms steps, not one jump, so the player's periodic work runs at
        // each step; a value that is not a multiple of 100 rounds up, so 150 runs two steps, 200
        // ms in all.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        idle(5);
    }

    private static String playing() {
        // Returns null when nothing is playing, which several tests use to check that playback
        // stopped.
        return PlayingContentLiveData.instance().getItem().map(item -> item.getId()).orElse(null);
    }

    /** Waits for the answers of the server, or for the player to have loaded its media. */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Allows up to 1000 single idle rounds of about 10 ms each, so roughly 10 s of real time
        // plus looper work, before failing.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) idle(1);
        assertTrue("not in time", done.getAsBoolean());
    }

    private static View cell(View row, int position) throws InterruptedException {
        RecyclerView list = row.findViewById(R.id.recyclerView);
        // Scrolling first makes the RecyclerView bind the cell, and the 20 clock steps of 20 ms
        // let the layout pass run before the view holder is looked up.
        list.scrollToPosition(position);
        for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the cell's episode screen and presses its Play. */
    private static void playFrom(CODESMainActivity main, View cell) throws InterruptedException {
        cell.performClick();
        idle(50);
        // The episode screen is found by its fragment tag, so the click above must have added it
        // within the 50 idle rounds.
        Fragment episode = main.getSupportFragmentManager().findFragmentByTag("BaseAssetsFragment");
        episode.requireView().findViewById(R.id.assets_play).performClick();
        idle(5);
    }

    /** Harbour Lights' first episode (v1: English and Spanish audio and captions), playing. */
    private static PlayerView playFirstEpisode(CODESMainActivity main) throws InterruptedException {
        // The first cell of the Shows row opens the show, and the first child of its episode list
        // is the first episode.
        cell(row(main, "Shows"), 0).performClick();
        idle(50);
        RecyclerView episodes = main.getSupportFragmentManager().findFragmentByTag("BaseAssetsFragment").requireView().findViewById(R.id.recyclerView);
        playFrom(main, episodes.getChildAt(0));
        return player(main);
    }

    private static PlayerView player(CODESMainActivity main) throws InterruptedException {
        // The player sits in the fragment tagged PlaybackFragment; waiting for isPlayerPrepared
        // means callers get a player whose media is loaded.
        PlayerView player = main.getSupportFragmentManager().findFragmentByTag("PlaybackFragment").requireView().findViewById(R.id.playback_player);
        await(player::isPlayerPrepared);
        return player;
    }

    /** Presses a control, tapping the video first when the controls are hidden. */
    private static void press(PlayerView player, int id) {
        View button = player.findViewById(id);
        // A tap on the player toggles the controls, so it only taps when the button is hidden;
        // tapping while the controls show would hide them.
        if (!button.isShown()) player.performClick();
        assertTrue(button.isShown());
        button.performClick();
    }

    /** Asserts that the view shows, with a size, within the player on the screen. */
    private static void assertShownInside(PlayerView player, View view) {
        int[] at = new int[2], in = new int[2];
        view.getLocationInWindow(at);
        player.getLocationInWindow(in);
        // Both rectangles are in window coordinates, so the check passes only when the control
        // lies fully within the player's on-screen bounds.
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && new Rect(in[0], in[1], in[0] + player.getWidth(), in[1] + player.getHeight())
                .contains(new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight())));
    }

    private static SeekBar seekBar(PlayerView player) {
        return player.findViewById(R.id.controls_seek);
    }

    /** The position on the seek bar, which showing the controls brings up to date. */
    private static int position(PlayerView player) {
        // Hides the controls if they are shown, then shows them again, because showing them is
        // what refreshes the seek bar's progress.
        if (seekBar(player).isShown()) player.performClick();
        player.performClick();
        return seekBar(player).getProgress();
    }

    private static void seekToEnd(PlayerView player) throws InterruptedException {
        // Seeks to 1000 ms before the end and plays 1.5 s, which runs past the end, so
        // end-of-video handling such as Up Next begins.
        seek(player, seekBar(player).getMax() - 1000);
        play(1500);
    }

    private static void seek(PlayerView player, int positionMs) {
        player.performClick();
        // Calls the bar's listener directly with fromUser true, as a drag would, after a tap has
        // shown the controls.
        shadowOf(seekBar(player)).getOnSeekBarChangeListener().onProgressChanged(seekBar(player), positionMs, true);
    }

    private static void chooseItem(int index) {
        // Clicks the item at this index in the most recent AlertDialog, which is the chooser
        // opened by the last control pressed.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    @Test
    public void aPausedEpisodeResumesWhereItWasLeftAndTheSeekBarMovesIt() throws Exception {
        CODESMainActivity main = TestSupport.openApp(controllers);
        PlayerView player = playFirstEpisode(main);
        // The bar's maximum for this episode is 1,320,500, the value that seekToEnd counts back
        // from.
        assertEquals(1_320_500, seekBar(player).getMax());
        seek(player, 60_000);
        play(2000);
        press(player, R.id.controls_play);
        int paused = position(player);
        // Seeking to 60,000 and then playing 2,000 ms gives about 62,000; the window from 61,000
        // to just under 63,000 allows the pause to land a little early or late.
        assertTrue(paused >= 61_000 && paused < 63_000);
        play(2000);
        // Two more seconds of clock while paused leave the position unchanged.
        assertEquals(paused, position(player));

        main.onBackPressed();
        idle(5);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("PlaybackFragment"));
        player = playFirstEpisode(main);
        int resumed = position(player);
        // Reopening the same episode resumes from the saved pause point, to within one second.
        assertTrue(resumed >= paused && resumed < paused + 1000);
    }

    @Test
    public void allControlsFitInPortraitAndCaptionsTurnOnInALanguageAndOffAndTheAudioLanguageSwitches() throws Exception {
        CODESMainActivity main = TestSupport.openApp(controllers);
        PlayerView player = playFirstEpisode(main);
        player.performClick();
        // 200 ms lets the controls finish showing before their placement is measured.
        play(200);
        // Every listed control has to fit inside the player in the default portrait layout.
        for (int id : new int[]{R.id.controls_rewind, R.id.controls_previous, R.id.controls_play, R.id.controls_next, R.id.controls_jump,
                R.id.controls_home, R.id.controls_captions, R.id.controls_audio, R.id.controls_mute, R.id.controls_zoom, R.id.controls_minimize}) {
            assertShownInside(player, player.findViewById(id));
        }
        press(player, R.id.controls_captions);
        // In the caption chooser, item 0 turns on English and item 2 turns captions off; in the
        // audio chooser, item 1 picks Spanish. Each toast puts the language name before the string
        // resource.
        chooseItem(0);
        assertEquals("English " + main.getString(R.string.closed_captions_enabled), ShadowToast.getTextOfLatestToast());
        press(player, R.id.controls_captions);
        chooseItem(2);
        assertEquals(main.getString(R.string.closed_captions_disabled), ShadowToast.getTextOfLatestToast());
        press(player, R.id.controls_audio);
        chooseItem(1);
        assertEquals("Spanish " + main.getString(R.string.audio_track_enabled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nextPreviousAndJumpPlayTheEpisodesTheServerGives() throws Exception {
        CODESMainActivity main = TestSupport.openApp(controllers);
        PlayerView player = playFirstEpisode(main);
        // Previous on the first episode plays nothing new: a toast shows and v1 keeps playing.
        press(player, R.id.controls_previous);
        idle(50);
        assertEquals(main.getString(R.string.toast_previous_episode), ShadowToast.getTextOfLatestToast());
        assertEquals("v1", playing());
        // an empty answer leaves navigation free: next still works
        press(player, R.id.controls_next);
        await(() -> "v2".equals(playing()));
        // The player is fetched again and awaited, so each press waits until the new episode's
        // media is prepared.
        press(player(main), R.id.controls_jump);
        // Jump from v2 lands on v4, and previous from there gives v3, as the server's answers
        // give.
        await(() -> "v4".equals(playing()));
        press(player(main), R.id.controls_previous);
        await(() -> "v3".equals(playing()));
    }

    @Test
    public void muteAndUnmuteAreKeptAsTheSoundPreference() throws Exception {
        CODESMainActivity main = TestSupport.openApp(controllers);
        PlayerView player = playFirstEpisode(main);
        press(player, R.id.controls_mute);
        // Muting saves false under KEY_SOUND_ENABLED, read with true as the default when missing.
        // The preference outlives leaving playback, so the reopened player shows the mute button
        // checked, and pressing it again saves true.
        assertFalse(SharedPreffUtils.getMenuPrefs(SharedPreffUtils.KEY_SOUND_ENABLED, true));
        main.onBackPressed();
        idle(5);
        player = playFirstEpisode(main);
        player.performClick();
        assertTrue(player.findViewById(R.id.controls_mute).isShown());
        assertTrue(((CompoundButton) player.findViewById(R.id.controls_mute)).isChecked());
        press(player, R.id.controls_mute);
        assertTrue(SharedPreffUtils.getMenuPrefs(SharedPreffUtils.KEY_SOUND_ENABLED, true));
    }

    @Test
    public void aSourceErrorIsRetriedThreeTimesThenEndsAndGoingOfflineShowsTheOfflineScreen() throws Exception {
        List<String> logs = new CopyOnWriteArrayList<>();
        Timber.Tree tree = TestSupport.recordLogs(logs);
        CODESMainActivity main = TestSupport.openApp(controllers);
        // The fourth On Air cell has a source that fails. The error is logged once for the first
        // attempt and once for each of three retries, four onActionError: 0 lines in all; then
        // playback closes with an error toast.
        playFrom(main, cell(row(main, "On Air"), 3));
        await(() -> main.getSupportFragmentManager().findFragmentByTag("PlaybackFragment") == null);
        // The tree is uprooted as soon as playback closes, so only this attempt's log lines are
        // counted.
        Timber.uproot(tree);
        assertEquals(4, logs.stream().filter("onActionError: 0"::equals).count());
        assertEquals(main.getString(R.string.error_opening_video), ShadowToast.getTextOfLatestToast());

        playFirstEpisode(main);
        // An OFFLINE connectivity event posted during playback replaces it with the fragment
        // tagged offline and clears the playing item.
        EventBus.getDefault().post(new ConnectivityTypeChangedEvent(ConnectionType.OFFLINE));
        idle(5);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("offline"));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("PlaybackFragment"));
        assertNull(playing());
    }

    @Test
    public void aLiveVideoOutsideItsWindowShowsItsTimesAndDoesNotPlay() throws Exception {
        CODESMainActivity main = TestSupport.openApp(controllers);
        playFrom(main, cell(row(main, "On Air"), 0));
        // The expected message is built with the same TimeUtils formatter from the two bounds of
        // the item's live window; the dialog shows it and no PlaybackFragment is added.
        assertEquals(main.getString(R.string.live_stream_available_between, TimeUtils.getLongDateString(1735732800),
                TimeUtils.getLongDateString(1735740000)), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("PlaybackFragment"));
        assertNull(playing());
    }

    @Test
    public void atTheEndUpNextCountsDownToTheNextEpisodeAndAPickedSuggestionPlays() throws Exception {
        CODESMainActivity main = TestSupport.openApp(controllers);
        PlayerView player = playFirstEpisode(main);
        View upNext = main.findViewById(R.id.playback_up_next);
        seekToEnd(player);
        // Up Next appears after the end. The test checks its title, its six suggestions, a
        // countdown that starts at 5, and that the countdown and the image sit inside the player.
        await(upNext::isShown);
        assertEquals("Low Tide", ((TextView) upNext.findViewById(R.id.tvNameEpisode)).getText().toString());
        assertEquals(6, ((RecyclerView) upNext.findViewById(R.id.rvSuggested)).getAdapter().getItemCount());
        assertEquals("5", ((TextView) upNext.findViewById(R.id.view_time)).getText().toString());
        assertShownInside(player, upNext.findViewById(R.id.view_time));
        assertShownInside(player, upNext.findViewById(R.id.imageView1));
        // 5 s of clock runs the countdown out and starts the next episode, v2, hiding the panel.
        play(5000);
        assertEquals("v2", playing());
        assertFalse(upNext.isShown());

        seekToEnd(player(main));
        await(upNext::isShown);
        RecyclerView suggested = upNext.findViewById(R.id.rvSuggested);
        // Lets the suggestion list lay out its rows before a view holder is taken from it.
        for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // The expected id is read from the adapter before the click, so the check holds whichever
        // item sits at position 1.
        String picked = ((BaseItemsAdapter) suggested.getAdapter()).getItem(1).getId();
        suggested.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(5);
        assertEquals(picked, playing());
    }

    @Test
    public void rewindAtUpNextPlaysTheVideoAgainFromTheStartAndHomeCloses() throws Exception {
        CODESMainActivity main = TestSupport.openApp(controllers);
        PlayerView player = playFirstEpisode(main);
        View upNext = main.findViewById(R.id.playback_up_next);
        seekToEnd(player);
        await(upNext::isShown);
        // Rewind at Up Next restarts the same video near 0 ms instead of moving on to the next
        // episode.
        upNext.findViewById(R.id.view_rewind).performClick();
        player = player(main);
        assertTrue(position(player) < 1000);
        play(2000);
        assertEquals("v1", playing());

        seekToEnd(player);
        await(upNext::isShown);
        // Home at Up Next closes playback and clears the playing item.
        upNext.findViewById(R.id.btnHome).performClick();
        idle(5);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("PlaybackFragment"));
        assertNull(playing());
    }

    @Test
    public void aLinearVideoPlaysInItsSectionsHeaderAndPausesWhileTheDrawerIsOpen() throws Exception {
        CODESMainActivity main = TestSupport.openApp(controllers);
        // The live section's index among the configured sections is also its row in the drawer
        // list, so clicking that row opens the section.
        int index = ConfigurationManager.getSections().indexOf(ConfigurationManager.getSection("live").get());
        ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, index, index);
        idle(20);
        VideoHeaderFragment header = (VideoHeaderFragment) main.getSupportFragmentManager().findFragmentByTag("VideoHeaderFragment");
        PlayerView player = header.requireView().findViewById(R.id.headerPlayer);
        await(player::isPlayerPrepared);
        // The section's header plays a linear video, v35, inside the main screen.
        assertTrue(header.checkState(VideoHeaderFragment.State.PLAYING));
        assertEquals("v35", playing());
        play(1000);
        int position = position(player);
        assertTrue(position >= 1000);

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opens the drawer without animation, which pauses the header: over 2 s the position moves
        // less than 500 ms. Closing it resumes playback, so 2 s later the position has gained at
        // least 2000.
        drawer.openDrawer(GravityCompat.START, false);
        idle(5);
        assertTrue(header.checkState(VideoHeaderFragment.State.PAUSED));
        play(2000);
        assertTrue(position(player) < position + 500);
        drawer.closeDrawer(GravityCompat.START, false);
        idle(5);
        assertTrue(header.checkState(VideoHeaderFragment.State.PLAYING));
        play(2000);
        assertTrue(position(player) >= position + 2000);
    }

    @Test
    public void a360VideoStartsTheVrSensorAndStopsItOnPause() throws Exception {
        CODESMainActivity main = TestSupport.openApp(controllers);
        // The third On Air cell is a 360 video, which opens PlaybackActivity instead of a
        // fragment.
        playFrom(main, cell(row(main, "On Air"), 2));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), started.getComponent().getClassName());
        // The activity is only created at first so the game rotation sensor can be added to the
        // shadow SensorManager before start and resume register a listener for it.
        ActivityController<PlaybackActivity> controller = Robolectric.buildActivity(PlaybackActivity.class, started).create();
        controllers.add(controller);
        SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GAME_ROTATION_VECTOR));
        controller.start().resume().visible();
        PlayerView player = controller.get().findViewById(R.id.playback_player);
        await(player::isPlayerPrepared);
        assertEquals("v36", playing());
        // One listener while resumed, none after pause, and one again after resume: the sensor
        // follows the activity's pause and resume.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        controller.pause();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        controller.resume();
        assertEquals(1, shadowOf(sensors).getListeners().size());
    }
}
