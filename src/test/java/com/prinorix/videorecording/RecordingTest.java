/*
 * Exercises recording and renditions from the drawer, with MediaMetadataRetriever replaced by
 * StandInCamera.Retriever. The record section asks for camera and microphone permission and starts
 * RecordingActivity, whose capture intent is answered by the StandInCamera activity registered in
 * setUp. The rendition section downloads v19 behind a progress dialog and opens RenditionActivity
 * on the file. Each path must fill the timeline with frames laid side by side. tap opens a drawer
 * section, answerPermissions answers the request, and started builds the next started activity and
 * keeps its controller.
 */
package com.prinorix.videorecording;

import static com.prinorix.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prinorix.AppTestCase;
import com.prinorix.R;
import com.prinorix.TestSupport;
import com.prinorix.app.App;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.routing.custom.RecordObject;
import com.prinorix.stubcamera.StandInCamera;
import com.prinorix.ui.CODESMainActivity;
import com.prinorix.ui.utils.StorageManager;
import com.prinorix.videorecording.trim.TransparentProgressDialog;
import com.prinorix.videorecording.ui.RecordingActivity;
import com.prinorix.videorecording.ui.RenditionActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCamera.Retriever.class)
public class RecordingTest extends AppTestCase {
    /**
     * The order matters: answerPermissions compares the request against this list as given.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    @Before
    public void setUp() throws Exception {
        // Registering the camera activity for the video capture intent before each test lets the
        // recording screen find an app to record with.
        StandInCamera.install(RuntimeEnvironment.getApplication());
    }

    private static void tap(CODESMainActivity main, String section) {
        // The drawer position of a section is its index in the configured sections; get() fails
        // the test if the section is not configured.
        int index = ConfigurationManager.getSections().indexOf(ConfigurationManager.getSection(section).get());
        ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, index, index);
    }

    /** Answers the system's permission request as the user does. */
    private static void answerPermissions(CODESMainActivity main, int result) throws Exception {
        idle(5);
        // The permission request is an activity start, so it is taken from the started-activity
        // queue and answered with a result.
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(List.of(PERMISSIONS), List.of(request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        // Granting through the application's shadow makes later permission checks pass; on denial
        // nothing is granted.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // The result holds one entry per permission, both the same.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, PERMISSIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result, result}));
    }

    private <T extends Activity> T started(Activity from, Class<T> type) throws Exception {
        Intent next = null;
        // Polls up to 1500 idle rounds for the next started activity, whose class must then be the
        // expected one.
        for (int i = 0; i < 1500 && next == null; i++) {
            idle(1);
            next = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Setup drives the new screen through create, start and resume with the intent it was
        // started with.
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        controllers.add(controller);
        return controller.get();
    }

    private static LinearLayout frames(Activity screen, int rounds) throws Exception {
        LinearLayout timeline = screen.findViewById(R.id.recording_timeline);
        // Returns the timeline after at most the given rounds, whether or not frames arrived, so
        // callers can also check for none.
        for (int i = 0; i < rounds && timeline.getChildCount() == 0; i++) idle(1);
        return timeline;
    }

    private static void assertFramesAcross(LinearLayout timeline) {
        // Requires at least two frames: the first bitmap is as tall as the timeline, and the next
        // frame starts at or after the first one's right edge, so they sit side by side.
        assertTrue(timeline.getChildCount() > 1);
        ImageView first = (ImageView) timeline.getChildAt(0);
        assertEquals(timeline.getHeight(), ((BitmapDrawable) first.getDrawable()).getBitmap().getHeight());
        assertTrue(first.getWidth() > 0);
        assertTrue(timeline.getChildAt(1).getLeft() >= first.getRight());
    }

    @Test
    public void recordLinkAsksForPermissionsThenRecordsWithTheCameraAndShowsTheClipFrames() throws Exception {
        CODESMainActivity main = TestSupport.openApp(controllers);
        tap(main, "record");
        answerPermissions(main, PackageManager.PERMISSION_DENIED);
        idle(20);
        // A denied request starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        tap(main, "record");
        answerPermissions(main, PackageManager.PERMISSION_GRANTED);
        RecordingActivity recording = started(main, RecordingActivity.class);
        recording.findViewById(R.id.recording_button).performClick();
        // The record button starts the capture intent for a result; building StandInCamera from a
        // copy of that intent runs its onCreate, which sets its result and finishes.
        ShadowActivity.IntentForResult capture = shadowOf(recording).getNextStartedActivityForResult();
        ActivityController<StandInCamera> camera = Robolectric.buildActivity(StandInCamera.class, new Intent(capture.intent)).setup();
        controllers.add(camera);
        // Handing that result back to the recording screen gives it the clip whose frames are then
        // shown.
        shadowOf(recording).receiveResult(capture.intent, shadowOf(camera.get()).getResultCode(), shadowOf(camera.get()).getResultIntent());

        assertFramesAcross(frames(recording, 1500));
    }

    /** The main screen with the permissions granted and room in the host's storage. */
    private CODESMainActivity openAppForRenditions() throws Exception {
        CODESMainActivity main = TestSupport.openApp(controllers);
        // Granting up front means no permission request comes between the tap and the next screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Robolectric reports no free space on paths it was not told about.
        ShadowStatFs.registerStats(StorageManager.getIndividualCacheDirectory("videotemp"), 1000, 1000, 1000);
        return main;
    }

    private static String sourcePath(RenditionActivity rendition) {
        // The source file's path travels in the starting intent's RecordObject extra.
        return ((RecordObject) rendition.getIntent().getSerializableExtra(RenditionActivity.EXTRA_RECORD_OBJECT)).getPath();
    }

    @Test
    public void renditionLinkDownloadsTheSourceWithProgressThenShowsItsFrames() throws Exception {
        CODESMainActivity main = openAppForRenditions();
        // This is where the download of v19 is expected to be stored.
        String download = new File(StorageManager.getIndividualCacheDirectory("video"), "v19.mp4").getPath();
        tap(main, "rendition");
        RenditionActivity rendition = started(main, RenditionActivity.class);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TransparentProgressDialog);
        // By the time the screen has started, the download is done: the dialog has closed, showing
        // 100% and all 520 bytes.
        assertFalse(dialog.isShowing());
        // The stand-in server's download of v19 (95 s) is an MP4 of 140 header bytes and 4 bytes a second.
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.tv_percent)).getText().toString());
        assertEquals("520/520", ((TextView) dialog.findViewById(R.id.tv_count)).getText().toString());
        // The rendition opens on the downloaded file.
        assertEquals(download, sourcePath(rendition));
        assertFramesAcross(frames(rendition, 1500));
    }

    @Test
    public void anUnreadableSourceShowsNoFramesAndOnceDownloadedASourceOpensAtOnce() throws Exception {
        CODESMainActivity main = openAppForRenditions();
        tap(main, "rendition");
        File source = new File(StorageManager.getIndividualCacheDirectory("video"), "v19.mp4");
        // Waits for the download to create the file, then overwrites it with 520 zero bytes, the
        // same length, so the screen opens on a file with no readable clip.
        for (int i = 0; i < 1500 && !source.exists(); i++) idle(1);
        Files.write(source.toPath(), new byte[520]);
        RenditionActivity unreadable = started(main, RenditionActivity.class);
        // Only 100 rounds are given here, since the check is that no frames come.
        assertEquals(0, frames(unreadable, 100).getChildCount());

        tap(main, "rendition");
        RenditionActivity rendition = started(main, RenditionActivity.class);
        // The second tap opens the same file, and only one episode is counted as downloaded.
        assertEquals(sourcePath(unreadable), sourcePath(rendition));
        assertEquals(1, App.graph().downloadsManager().getDownloadedEpisodes().size());
    }

    @Test
    public void progressSetBeforeTheDialogShowsIsShown() throws Exception {
        ActivityController<RecordingActivity> controller = Robolectric.buildActivity(RecordingActivity.class).setup();
        controllers.add(controller);
        TransparentProgressDialog dialog = new TransparentProgressDialog(controller.get());
        // Max and progress set before show must still appear once the dialog's views exist: 50 of
        // 200 is 25%.
        dialog.setMax(200);
        dialog.setProgress(50);
        dialog.show();
        idle(1);
        assertEquals("25%", ((TextView) dialog.findViewById(R.id.tv_percent)).getText().toString());
        assertEquals("50/200", ((TextView) dialog.findViewById(R.id.tv_count)).getText().toString());
    }
}
