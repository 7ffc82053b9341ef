/*
 * Robolectric tests of sending an episode to a TV and controlling it from the now-playing remote
 * screen. A system property set before the app opens tells DiscoveryManager which device to
 * report: a plain TV, one without volume control, or one whose entry adds an app endpoint on the
 * local server. setUp and tearDown set and clear it and reset the radio stream manager. Each test
 * opens the app, starts an episode so the TV reaches PLAYING, and then checks the remote fragment
 * in rootLayout against the device's own state. idle runs work that is already due, while seconds
 * moves the looper clock on so playback time passes.
 */
package com.prinorix.ui.nowplaying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.prinorix.TestSupport.idle;
import static com.prinorix.TestSupport.row;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDevice.PlayState;
import com.connectsdk.discovery.DiscoveryManager;
import com.prinorix.AppTestCase;
import com.prinorix.R;
import com.prinorix.TestSupport;
import com.prinorix.app.App;
import com.prinorix.entity.CODESObjectTypeAdapterFactory;
import com.prinorix.entity.Video;
import com.prinorix.livedata.PlayingContentLiveData;
import com.prinorix.manager.ContentManager;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.radio.RadioHolder;
import com.prinorix.ui.CODESMainActivity;
import com.prinorix.ui.video.AdsActivity;
import com.prinorix.ui.video.VideoSuggestionActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PlayOnTVTest extends AppTestCase {
    /**
     * The part after the semicolon adds an app endpoint on the local test server to the device
     * named Den TV; with it, the remote mirrors what that app reports.
     */
    private static final String TV_APP = "Den TV;app=http://127.0.0.1:8089/api/";
    private CODESMainActivity main;
    private ConnectableDevice tv;

    @Before
    public void setUp() throws Exception {
        // The stream manager is cleared before and after each test so playback from an earlier
        // test does not carry into this one.
        RadioHolder.setStreamManager(null);
        // The property is set before openApp so discovery reports the device from the start; tests
        // that need another device set their own value before playOnTV.
        System.setProperty(DiscoveryManager.DEVICES_PROPERTY, "Den TV");
    }

    @After
    public void tearDown() {
        System.clearProperty(DiscoveryManager.DEVICES_PROPERTY);
        RadioHolder.setStreamManager(null);
    }

    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 1500 idle steps and then asserts the condition, so a timeout fails the test
        // here and not at a later, less clear check.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) idle(1);
        assertTrue(condition.getAsBoolean());
    }

    private static void seconds(int seconds) {
        // Unlike idle, this moves the looper clock on by whole seconds and runs delayed work that
        // falls due in that time, which is what makes playback progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static RecyclerView list(View view) {
        return view.findViewById(R.id.recyclerView);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int drawable(View view, int id) {
        // Gives the resource id the drawable was created from, so icons can be compared with
        // R.drawable ids.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void seekTo(SeekBar bar, int progress) {
        // Setting the progress alone does not seek; the tests call onStopTrackingTouch as a finger
        // lift would, and rely on that call to send the seek.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /** Opens the app and the first episode of the first show ("The Return", v1). */
    private void openEpisode() throws Exception {
        main = TestSupport.openApp(controllers);
        tv = DiscoveryManager.getInstance().getCompatibleDevices().get("Den TV");
        // Opens the first show on the Shows row, then the first episode in its asset list.
        list(row(main, "Shows")).getChildAt(0).performClick();
        idle(50);
        list(main.getSupportFragmentManager().findFragmentByTag("BaseAssetsFragment").requireView()).getChildAt(0).performClick();
        idle(50);
    }

    private void pressPlay() throws InterruptedException {
        main.getSupportFragmentManager().findFragmentByTag("BaseAssetsFragment").requireView().findViewById(R.id.assets_play).performClick();
        idle(5);
    }

    private View remote() {
        // The remote counts as open only while the fragment in rootLayout is a
        // NowPlayingEpisodeFragment; otherwise this returns null, which tests use to check that it
        // closed.
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.rootLayout);
        return fragment instanceof NowPlayingEpisodeFragment ? fragment.requireView() : null;
    }

    /** Plays the episode and waits until the TV plays it. */
    private View playOnTV() throws Exception {
        openEpisode();
        pressPlay();
        // With a TV found, play sends the episode to the TV instead of playing it locally, so this
        // waits for the TV to report PLAYING.
        until(() -> tv.getPlayState() == PlayState.PLAYING);
        assertNotNull(remote());
        return remote();
    }

    @Test
    public void anEpisodePlaysOnTheTVAndTheRemoteWorksIt() throws Exception {
        View remote = playOnTV();
        assertEquals("The Return", text(remote, R.id.now_playing_title));
        // The TV reports milliseconds: the episode's 1320.5 seconds appear as 1320500.
        assertEquals(1320500, tv.getDuration());
        SeekBar progress = remote.findViewById(R.id.now_playing_progress);
        seconds(5);
        // The progress bar counts seconds, so five seconds of looper time give 5, within a
        // tolerance of 1.
        assertEquals(5, progress.getProgress(), 1);
        assertEquals(R.drawable.pause_button, drawable(remote, R.id.radio_play_btn));

        // The play button toggles: pausing the TV switches the icon to play_button.
        remote.findViewById(R.id.radio_play_btn).performClick();
        assertEquals(PlayState.PAUSED, tv.getPlayState());
        assertEquals(R.drawable.play_button, drawable(remote, R.id.radio_play_btn));
        // Seeking to 600 on the seconds-based bar sends 600000 ms to the TV.
        seekTo(progress, 600);
        assertEquals(600000, tv.getPosition());
        remote.findViewById(R.id.radio_play_btn).performClick();
        seconds(2);
        // Two seconds after resuming the bar reads 602, so playback goes on from the seek point.
        assertEquals(602, progress.getProgress(), 1);

        SeekBar volume = remote.findViewById(R.id.volume_progress_bar);
        volume.setProgress(30);
        // The listener is called by hand with fromUser true; a progress of 30 becomes a TV volume
        // of 0.3.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 30, true);
        assertEquals(0.3f, tv.getVolume(), 0.001f);
    }

    @Test
    public void aTVWithoutVolumeControlHidesTheVolumeSlider() throws Exception {
        // Replaces setUp's value before playOnTV, so the device is reported without volume
        // control.
        System.setProperty(DiscoveryManager.DEVICES_PROPERTY, "Den TV;novolume");
        View remote = playOnTV();
        // INVISIBLE rather than GONE, so the slider keeps its space in the layout.
        assertEquals(View.INVISIBLE, remote.findViewById(R.id.volume_container).getVisibility());
    }

    @Test
    public void nextAndPreviousPlayTheEpisodeTheServerGivesOnTheTV() throws Exception {
        View remote = playOnTV();
        remote.findViewById(R.id.ui_media_controller_forward).performClick();
        // The wait checks for the next episode's 1285000 ms duration, so it cannot pass on the old
        // episode that was still playing.
        until(() -> tv.getDuration() == 1285000 && tv.getPlayState() == PlayState.PLAYING);
        assertEquals("Low Tide", text(remote, R.id.now_playing_title));
        // The shared playing-content state follows the TV to the new episode, v2.
        assertEquals("v2", PlayingContentLiveData.instance().getItem().get().getId());

        remote.findViewById(R.id.ui_media_controller_backward).performClick();
        // Backward returns to the first episode, recognised by its 1320500 ms duration.
        until(() -> tv.getDuration() == 1320500 && tv.getPlayState() == PlayState.PLAYING);
        assertEquals("The Return", text(remote, R.id.now_playing_title));
    }

    @Test
    public void theEndOfTheEpisodeOpensUpNextAndClosesNowPlaying() throws Exception {
        View remote = playOnTV();
        // 1318 of about 1320.5 seconds leaves under three seconds, so the three seconds that
        // follow run the episode to FINISHED.
        seekTo(remote.findViewById(R.id.now_playing_progress), 1318);
        seconds(3);
        assertEquals(PlayState.FINISHED, tv.getPlayState());
        // Finishing starts the up-next screen, and its intent is reused below to build that
        // activity.
        Intent upNext = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoSuggestionActivity.class.getName(), upNext.getComponent().getClassName());
        idle(5);
        assertNull(remote());
        // With nothing playing, the radio icon is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.global_radio_icon).getVisibility());

        // a suggestion picked during the countdown is the only video routed
        ActivityController<VideoSuggestionActivity> screen = Robolectric.buildActivity(VideoSuggestionActivity.class, upNext).setup();
        controllers.add(screen);
        RecyclerView suggested = screen.get().findViewById(R.id.rvSuggested);
        until(() -> suggested.getAdapter().getItemCount() > 0 && suggested.findViewHolderForAdapterPosition(0) != null);
        RoutingManager.clearStack();
        suggested.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Six seconds of looper time let any routing started by the countdown happen before the
        // stack is counted.
        seconds(6);
        assertEquals(1, RoutingManager.getStackRouting().size());
    }

    @Test
    public void theRadioIconShowsWhileTheTVPlaysAndReopensNowPlaying() throws Exception {
        playOnTV();
        // Back closes the remote while the TV keeps playing.
        main.onBackPressed();
        idle(5);
        assertNull(remote());
        View icon = main.findViewById(R.id.global_radio_icon);
        // The radio icon stays visible as the way back to the remote while the TV plays.
        assertEquals(View.VISIBLE, icon.getVisibility());

        seconds(4);
        icon.performClick();
        idle(5);
        assertEquals("The Return", text(remote(), R.id.now_playing_title));
        // Four seconds later the reopened remote shows progress 4 and the pause icon, so it picks
        // up the TV's current state instead of starting from zero.
        assertEquals(4, ((SeekBar) remote().findViewById(R.id.now_playing_progress)).getProgress(), 1);
        assertEquals(R.drawable.pause_button, drawable(remote(), R.id.radio_play_btn));
    }

    @Test
    public void afterTheTVGoesAwayTheNextEpisodePlaysOnThePhone() throws Exception {
        playOnTV();
        tv.setReachable(false);
        // Marking the TV unreachable hides the radio icon at once, with no idling in between.
        assertEquals(View.GONE, main.findViewById(R.id.global_radio_icon).getVisibility());
        main.onBackPressed();
        idle(5);
        pressPlay();
        // Play now starts local playback, shown by the fragment tagged PlaybackFragment.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("PlaybackFragment"));

        tv.setReachable(true);
        // When the TV is reachable again, the connect manager reports a connection.
        assertTrue(App.graph().connectSDKManager().isConnected());
    }

    @Test
    public void theRemoteMirrorsTheTVAppAndClosesWhenItStaysInactive() throws Exception {
        System.setProperty(DiscoveryManager.DEVICES_PROPERTY, TV_APP);
        View remote = playOnTV();
        seconds(3);
        // With the app endpoint, name, subtitle and total time come from what the TV app reports;
        // 22:00 is the 1320.5-second episode in minutes and seconds.
        assertEquals("The Return", text(remote, R.id.now_playing_name));
        assertEquals("Harbour Lights", text(remote, R.id.now_playing_subtitle));
        assertEquals("22:00", text(remote, R.id.now_playing_total_time));
        assertEquals(R.drawable.pause_button, drawable(remote, R.id.radio_play_btn));

        remote.findViewById(R.id.radio_play_btn).performClick();
        // One second is allowed for the pause to reach the TV app and for the icon to change,
        // whereas the plain TV changed at once.
        seconds(1);
        assertEquals(PlayState.PAUSED, tv.getPlayState());
        assertEquals(R.drawable.play_button, drawable(remote, R.id.radio_play_btn));

        // A 3000 ms ad: one second in, the subtitle shows the please-wait text, and three seconds
        // later the TV is playing again.
        tv.showAd(3000);
        seconds(1);
        assertEquals(main.getString(R.string.ad_playing_please_wait), text(remote, R.id.now_playing_subtitle));
        seconds(3);
        assertEquals(PlayState.PLAYING, tv.getPlayState());
        // 1319 leaves about 1.5 seconds, so the five seconds after it end the episode.
        seekTo(remote.findViewById(R.id.now_playing_progress), 1319);
        seconds(5);
        assertEquals(PlayState.FINISHED, tv.getPlayState());
        // With the TV app the remote stays open after FINISHED and closes only once ten more
        // seconds pass without activity.
        assertNotNull(remote());
        seconds(10);
        idle(5);
        assertNull(remote());
    }

    @Test
    public void theTVAppsRepliesStopWithTheRemote() throws Exception {
        System.setProperty(DiscoveryManager.DEVICES_PROPERTY, TV_APP);
        playOnTV();
        seconds(2);
        main.onBackPressed();
        idle(5);
        seconds(3);
        // After the remote is left with back, three more seconds must not bring it back, so later
        // replies from the TV app no longer reach it.
        assertNull(remote());
    }

    @Test
    public void aMidRollPausesTheTVForTheAdsOnThePhoneThenTheTVPlaysOn() throws Exception {
        main = TestSupport.openApp(controllers);
        tv = DiscoveryManager.getInstance().getCompatibleDevices().get("Den TV");
        // Opens the episode straight from JSON with a single midroll cue at 5 seconds, without
        // going through the rows.
        main.openEpisode(CODESObjectTypeAdapterFactory.GSON.fromJson("{'type':'video','id':'v1','name':'The Return',"
                + "'videoUrl':'http://127.0.0.1:8089/media/v1/master.m3u8','duration':1320.5,'hasCues':true,"
                + "'cues':[{'rollType':'midroll','time':5,'childType':'static'}]}", Video.class));
        until(() -> tv.getPlayState() == PlayState.PLAYING);
        // Six seconds pass the 5-second cue, so the TV is paused and the ad screen is started for
        // a result.
        seconds(6);
        assertEquals(PlayState.PAUSED, tv.getPlayState());
        ShadowActivity.IntentForResult ads = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AdsActivity.class.getName(), ads.intent.getComponent().getClassName());
        // Only the low 16 bits are compared, because a request started through a fragment carries
        // extra bits above them.
        assertEquals(ContentManager.REQUEST_CODE_ADS, ads.requestCode & 0xffff);

        // controllers.get(0) drives the main activity opened above; pausing and stopping it
        // matches the ad screen covering it.
        ActivityController<?> controller = controllers.get(0);
        controller.pause().stop();
        // The result arrives while the activity is stopped, as on return from the ad screen; after
        // resume the TV must be PLAYING again.
        shadowOf(main).receiveResult(ads.intent, Activity.RESULT_OK, null);
        controller.start().resume();
        idle(5);
        assertEquals(PlayState.PLAYING, tv.getPlayState());
    }
}
