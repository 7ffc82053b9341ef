/*
 * Robolectric tests that drive the main activity through downloading videos and managing
 * playlists, checking what the user sees in dialogs, toasts, rows and cache files. Helpers sign a
 * user in through the API client and the event bus, and register fake free space for the temp
 * download directory. They tap cells in the "Featured" row and poll the looper until a file
 * appears or the downloads manager drops an id. Assertions read the static records that
 * ShadowAlertDialog and ShadowToast keep of what was last shown, and the App.graph() managers.
 * Free space and sign-in have to be set before the tap they affect, not before the app opens.
 */
package com.prinorix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.prinorix.TestSupport.idle;
import static com.prinorix.TestSupport.row;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prinorix.AppTestCase;
import com.prinorix.R;
import com.prinorix.TestSupport;
import com.prinorix.app.App;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.CODESObjectTypeAdapterFactory;
import com.prinorix.entity.UserInfo;
import com.prinorix.entity.Video;
import com.prinorix.event.UserAuthenticatedEvent;
import com.prinorix.livedata.PlayingContentLiveData;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.network.ResponseContainer;
import com.prinorix.ui.adapter.BaseItemsAdapter;
import com.prinorix.ui.utils.StorageManager;
import com.prinorix.video.PlaybackProgressTracker;
import com.prinorix.video.PlayerView;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadsAndPlaylistsTest extends AppTestCase {
    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts from an initialized app and then opens the
        // activity through the controllers it inherits.
        TestSupport.initializedApp();
    }

    /**
     * Authenticates with a username/password form and stores the response through the callback. It
     * waits for that response with TestSupport.await. It then posts UserAuthenticatedEvent with
     * the credentials and user data, so event bus subscribers treat the user as signed in from
     * then on.
     */
    private static void signIn(String username, String password) throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("username", username);
        form.put("password", password);
        AtomicReference<ResponseContainer<UserInfo>> user = new AtomicReference<>();
        App.graph().apiClient().authenticate(form, user::set);
        EventBus.getDefault().post(new UserAuthenticatedEvent(username, password, TestSupport.await(user).getData()));
    }

    /** Robolectric reports no free space on paths it was not told about. */
    private static void freeSpace() {
        // Registers 1000 total, free and available blocks for the videotemp directory. Without
        // this call a download fails with the no-space toast, which aFailedOrRefusedDownload
        // relies on for v7.
        ShadowStatFs.registerStats(StorageManager.getIndividualCacheDirectory("videotemp"), 1000, 1000, 1000);
    }

    private static RecyclerView list(View view) {
        return view.findViewById(R.id.recyclerView);
    }

    /**
     * Scrolls first, then advances the main looper twenty times by 20 ms so the RecyclerView lays
     * out and binds the target holder. If the position is still unbound,
     * findViewHolderForAdapterPosition returns null and the test fails here.
     */
    private static View cell(RecyclerView list, int position) {
        list.scrollToPosition(position);
        for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The featured argument is an adapter position in the Featured row. In these tests position 2
     * yields the v7 file and position 0 yields the v28 trailer.
     */
    private static void tapDownload(CODESMainActivity main, int featured) throws InterruptedException {
        cell(list(row(main, "Featured")), featured).findViewById(R.id.downloadBtn).performClick();
        idle(5);
    }

    private static File video(String name) {
        // Downloads end up under the app cache directory in "video/", named after the item id plus
        // ".mp4".
        return new File(App.getInstance().getCacheDir(), "video/" + name);
    }

    private static void awaitFile(File file) throws InterruptedException {
        // Polls one idle step at a time, up to 1500 steps, stopping as soon as the file exists.
        // The assertion turns a timeout into a test failure.
        for (int i = 0; i < 1500 && !file.exists(); i++) idle(1);
        assertTrue(file.exists());
    }

    private static void awaitGone(String id) throws InterruptedException {
        // Waits the same way until the downloads manager reports the id as neither downloaded nor
        // loading, which is how a failed download settles.
        for (int i = 0; i < 1500 && App.graph().downloadsManager().isEpisodeDownloadedOrLoading(id); i++) idle(1);
        assertFalse(App.graph().downloadsManager().isEpisodeDownloadedOrLoading(id));
    }

    private static String latestAlert() {
        // Returns the message of the most recently shown AlertDialog, so it only proves a new
        // alert when the expected text differs from the previous one.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void connectionOff(CODESMainActivity main) throws InterruptedException {
        // Clears the active network on the shadow ConnectivityManager, then broadcasts
        // CONNECTIVITY_ACTION so the app's receivers react as if the device went offline.
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(5);
    }

    private static void openDownloads(CODESMainActivity main) throws InterruptedException {
        // The drawer position is taken as the index of the "downloads" section in the configured
        // section list, and it is passed as both position and id.
        int index = ConfigurationManager.getSections().indexOf(ConfigurationManager.getSection("downloads").get());
        ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, index, index);
        idle(20);
    }

    @Test
    public void aPremiumUserDownloadsAVideoAndPlaysItFromDownloadsWithTheConnectionOff() throws Exception {
        signIn("petra", "petra-pass3");
        freeSpace();
        CODESMainActivity main = TestSupport.openApp(controllers);
        tapDownload(main, 2);
        // The "adding" alert appears at once, before the file finishes writing, which is why
        // awaitFile follows it.
        assertEquals(main.getString(R.string.download_adding_description), latestAlert());
        awaitFile(video("v7.mp4"));

        openDownloads(main);
        RecyclerView downloads = list(row(main, "Downloads"));
        // The Downloads row lists the finished v7 first, and tapping its cell starts playback from
        // it.
        assertEquals("v7", ((BaseItemsAdapter) downloads.getAdapter()).getItem(0).getId());
        cell(downloads, 0).performClick();
        idle(20);
        connectionOff(main);
        // Alternates 100 ms of looper time with 10 ms of real sleep, thirty times, so main-thread
        // tasks and player work off the main thread can both move forward while offline.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        Fragment playback = main.getSupportFragmentManager().findFragmentByTag("PlaybackFragment");
        assertTrue(((PlayerView) playback.requireView().findViewById(R.id.playback_player)).isPlayerPrepared());
        Video playing = (Video) PlayingContentLiveData.instance().getItem().get();
        // The playback URL equals the local file path, which shows the offline player read the
        // downloaded file rather than a network source.
        assertEquals(video("v7.mp4").getAbsolutePath(), playing.getPlaybackUrl());
        // Pausing and then resuming the first activity controller lets the tracker record progress
        // before it is checked against 1000.
        controllers.get(0).pause().resume();
        assertTrue(PlaybackProgressTracker.getPlaybackProgress(playing) >= 1000);
    }

    @Test
    public void theChecksComeFirstAndATrailerIsChosenFromTheList() throws Exception {
        freeSpace();
        CODESMainActivity main = TestSupport.openApp(controllers);
        tapDownload(main, 2);
        // Signed out, the tap ends at the not-logged-in alert. Signed in as alice it ends at the
        // premium-only alert. Only petra gets past both checks.
        assertEquals(main.getString(R.string.download_notloggedin_description), latestAlert());
        signIn("alice", "alice-pass1");
        tapDownload(main, 2);
        assertEquals(main.getString(R.string.download_premiumonly_description), latestAlert());

        signIn("petra", "petra-pass3");
        tapDownload(main, 0);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Position 0 offers a choice list whose item 1 is the trailer. Choosing it downloads
        // v28.mp4.
        assertEquals("Download Trailer", shadowOf(choice).getItems()[1].toString());
        shadowOf(choice).clickOnItem(1);
        idle(5);
        assertEquals(main.getString(R.string.download_adding_description), latestAlert());
        awaitFile(video("v28.mp4"));

        // downloads still loading (the main looper is not run) count toward the maximum of 5
        View box = cell(list(row(main, "Featured")), 2).findViewById(R.id.downloadBtn);
        // v28 is finished and four more downloads start, and their files are still loading. That
        // brings the count to 1 + 4 = 5, so the next tap on v7 hits the limit alert and v7 is
        // never registered. The box is looked up before these downloads start.
        for (int i = 0; i < 4; i++) {
            // Each item is parsed from JSON as a video with id x0 to x3 and a download URL on the
            // local test server.
            App.graph().downloadsManager().startEpisodeDownload((Video) CODESObjectTypeAdapterFactory.GSON.fromJson(
                    "{\"type\": \"video\", \"id\": \"x" + i + "\", \"downloadUrl\": \"http://127.0.0.1:8089/download/v1.mp4\"}", CODESObject.class));
        }
        box.performClick();
        assertEquals(main.getString(R.string.download_maxtoons_description), latestAlert());
        assertFalse(App.graph().downloadsManager().isEpisodeDownloadedOrLoading("v7"));
        // The limit only refuses v7; the four queued downloads still complete, here shown by x3.
        awaitFile(video("x3.mp4"));
    }

    @Test
    public void aFailedOrRefusedDownloadTellsTheUserAndLeavesNothing() throws Exception {
        signIn("petra", "petra-pass3");
        CODESMainActivity main = TestSupport.openApp(controllers);
        // Snapshots the dialog count, so the equality check below proves that position 4 reports
        // only a toast and opens no dialog.
        int dialogs = ShadowAlertDialog.getShownDialogs().size();
        tapDownload(main, 4);
        assertEquals(main.getString(R.string.download_not_available), ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowAlertDialog.getShownDialogs().size());
        // No free space has been registered yet, so v7 fails with the no-space toast and its
        // checkbox ends unchecked.
        tapDownload(main, 2);
        awaitGone("v7");
        assertEquals(main.getString(R.string.download_no_space), ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBox) cell(list(row(main, "Featured")), 2).findViewById(R.id.downloadBtn)).isChecked());
        freeSpace();
        // With space now registered, position 6 (v38) still fails, this time with the
        // not-available toast.
        tapDownload(main, 6);
        awaitGone("v38");
        assertEquals(main.getString(R.string.download_not_available), ShadowToast.getTextOfLatestToast());

        // Both the final and temp directories are empty, so none of the failed downloads left a
        // partial file behind.
        assertEquals(0, StorageManager.getIndividualCacheDirectory("video").list().length);
        assertEquals(0, StorageManager.getIndividualCacheDirectory("videotemp").list().length);
        openDownloads(main);
        assertEquals(View.GONE, row(main, "Downloads").getVisibility());
    }

    @Test
    public void removingADownloadFromTheDownloadsScreenWhileOfflineDeletesItsFileAndEntry() throws Exception {
        signIn("petra", "petra-pass3");
        freeSpace();
        CODESMainActivity main = TestSupport.openApp(controllers);
        tapDownload(main, 2);
        awaitFile(video("v7.mp4"));
        openDownloads(main);
        connectionOff(main);
        // Going offline adds the offline fragment. The downloads fragment's view stays the last
        // child of section_content, so it is drawn on top of the offline screen.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("offline"));
        ViewGroup content = main.findViewById(R.id.section_content);
        assertEquals(main.getSupportFragmentManager().findFragmentByTag("downloads").requireView(), content.getChildAt(content.getChildCount() - 1));
        CheckBox box = cell(list(row(main, "Downloads")), 0).findViewById(R.id.downloadBtn);
        assertTrue(box.isChecked());

        // Clicking the checked box of the downloaded item removes it. The file, the manager entry
        // and the now empty Downloads row all go.
        box.performClick();
        idle(5);
        assertFalse(video("v7.mp4").exists());
        assertTrue(App.graph().downloadsManager().getDownloadedEpisodes().isEmpty());
        assertEquals(View.GONE, row(main, "Downloads").getVisibility());
    }

    private static void openPlaylists(CODESMainActivity main, View cell) throws InterruptedException {
        // Tapping the cell's playlist button has to open the fragment tagged "addToPlayList"; the
        // assertion fails the test if it does not.
        cell.findViewById(R.id.addToPlayListBtn).performClick();
        idle(20);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("addToPlayList"));
    }

    private static void awaitClosed(CODESMainActivity main) throws InterruptedException {
        // Polls up to 500 steps until that fragment is gone, then idles 10 more so rows can
        // refresh after the playlist change.
        for (int i = 0; i < 500 && main.getSupportFragmentManager().findFragmentByTag("addToPlayList") != null; i++) idle(1);
        idle(10);
    }

    @Test
    public void videosAddedToAPlaylistShowInThePlaylistsRowUntilRemoved() throws Exception {
        signIn("alice", "alice-pass1");
        CODESMainActivity main = TestSupport.openApp(controllers);
        RecyclerView featured = list(row(main, "Featured"));
        openPlaylists(main, cell(featured, 0));
        ((EditText) main.findViewById(R.id.playlist_name)).setText("Road trips");
        main.findViewById(R.id.playlist_add).performClick();
        awaitClosed(main);
        assertEquals(1, list(row(main, "Playlists")).getAdapter().getItemCount());

        openPlaylists(main, cell(featured, 2));
        ListView playlists = main.findViewById(R.id.playlist_list);
        // For a second video the existing playlist is offered as list entry 0. Selecting it adds
        // the video, so the row grows to two.
        assertEquals("Road trips", playlists.getAdapter().getItem(0));
        playlists.performItemClick(null, 0, 0);
        awaitClosed(main);
        RecyclerView row = list(row(main, "Playlists"));
        assertEquals(2, row.getAdapter().getItemCount());

        View first = cell(row, 0);
        // The id is captured before removal, because the adapter no longer holds that item
        // afterwards. After removal the local content manager must not report it as in a playlist.
        String removed = ((BaseItemsAdapter) row.getAdapter()).getItem(0).getId();
        openPlaylists(main, first);
        main.findViewById(R.id.playlist_remove).performClick();
        awaitClosed(main);
        assertEquals(1, row.getAdapter().getItemCount());
        assertFalse(App.graph().localContentManager().isInPlaylist(removed));
    }
}
