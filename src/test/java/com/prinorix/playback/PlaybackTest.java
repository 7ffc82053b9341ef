/*
 * Robolectric tests that drive the playback screen from start to finish. Each test builds
 * PlaybackActivity from an Intent that carries a Video extra. It then advances the main looper in
 * 100 ms steps, with a short real sleep between steps, until the activity is finishing or 400
 * steps have passed. The first test fetches "v24" through the app's API client and checks that the
 * video became the playing item, completed, closed the screen and cleared the playing item. The
 * second checks that the screen still closes when the video's suggestions cannot load. The third
 * only checks which URL a clip plays from.
 */
package com.prinorix.playback;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.prinorix.R;
import com.prinorix.TestSupport;
import com.prinorix.app.App;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObjectTypeAdapterFactory;
import com.prinorix.entity.Video;
import com.prinorix.livedata.PlayingContentLiveData;
import com.prinorix.network.ResponseContainer;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    @Test
    public void playsTheVideoToTheEndThenCloses() throws Exception {
        App app = TestSupport.initializedApp();
        List<String> logs = new CopyOnWriteArrayList<>();
        // Log lines go into a copy-on-write list because the loop reads it while other threads may
        // append to it.
        Timber.Tree tree = TestSupport.recordLogs(logs);
        // getObject answers through a callback, so the response is parked in an AtomicReference
        // that TestSupport.await reads.
        AtomicReference<ResponseContainer<CODESContentObject>> answer = new AtomicReference<>();
        App.graph().apiClient().getObject("v24", answer::set);
        // The cast expects "v24" to come back as a Video; any other object type throws
        // ClassCastException here.
        Video video = (Video) TestSupport.await(answer).getData();

        // setup() carries the activity through create, start and resume before the loop begins.
        ActivityController<PlaybackActivity> controller = Robolectric.buildActivity(PlaybackActivity.class,
                new Intent(app, PlaybackActivity.class).putExtra("video", video)).setup();
        // idleFor advances Robolectric's clock, so this start time and the check at the end
        // measure looper time rather than wall time.
        long start = SystemClock.elapsedRealtime();
        boolean playingSeen = false;
        // the clip is 10 s; the load and the suggestions come from the stand-in server on other threads
        for (int i = 0; i < 400 && !controller.get().isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // idleFor only moves simulated time, so the real sleep lets results from other threads
            // arrive between steps.
            Thread.sleep(10);
            // The flag is ORed so that one sighting of "v24" as the playing item is enough, since
            // the item is expected to be cleared again by the end.
            playingSeen |= PlayingContentLiveData.instance().getItem().map(item -> "v24".equals(item.getId())).orElse(false);
        }

        // The tree is uprooted before the assertions, so a failing assertion cannot leave it
        // recording into later tests.
        Timber.uproot(tree);
        assertTrue("played v24", playingSeen);
        assertTrue("video completed", logs.contains("onVideoComplete"));
        assertTrue("closed after the end", controller.get().isFinishing());
        // Reaching the 10 s clip's end needs at least 100 of the 100 ms steps, and the 400-step
        // limit allows up to 40 s.
        assertTrue("played to the end", SystemClock.elapsedRealtime() - start >= 10_000);
        assertNotEquals(app.getString(R.string.error_opening_video), ShadowToast.getTextOfLatestToast());
        assertFalse(PlayingContentLiveData.instance().getItem().isPresent());
        // The activity is torn down only after every assertion has passed.
        controller.pause().stop().destroy();
    }

    @Test
    public void aVideoWhoseSuggestionsFailClosesAtItsEnd() throws Exception {
        App app = TestSupport.initializedApp();
        // the server knows no video "gone", so its suggestions fail
        Video video = CODESObjectTypeAdapterFactory.GSON.fromJson("{'type':'video','id':'gone','name':'Gone','duration':10,"
                + "'videoUrl':'http://127.0.0.1:8089/media/v24/master.m3u8'}", Video.class);
        ActivityController<PlaybackActivity> controller = Robolectric.buildActivity(PlaybackActivity.class,
                new Intent(app, PlaybackActivity.class).putExtra("video", video)).setup();
        // This is the same 400-step loop as above, without watching the playing item.
        for (int i = 0; i < 400 && !controller.get().isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue("closed after the end", controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void aShortBoomgogglesClipWithoutAProgressiveUrlPlaysFromItsVideoUrl() throws Exception {
        TestSupport.initializedApp();
        // The JSON gives a category and a videoUrl but no progressive URL, so getPlaybackUrl has
        // to fall back to videoUrl. startsWith leaves room for anything appended to the URL.
        Video clip = CODESObjectTypeAdapterFactory.GSON.fromJson("{'type':'video','id':'v24','category':'boomgoggles','duration':10,"
                + "'videoUrl':'http://127.0.0.1:8089/media/v24/master.m3u8'}", Video.class);
        assertTrue(clip.getPlaybackUrl().startsWith("http://127.0.0.1:8089/media/v24/master.m3u8"));
    }
}
