/*
 * Robolectric test that downloads one episode through DownloadsManager and then removes it. It
 * fetches "v1", reads the expected size from the Content-Length of its download URL, and starts
 * the download. It then polls until the file appears in the cache's video folder. Finally it
 * checks the size, and checks that removeAllDownloads empties the list and deletes the file.
 */
package com.prinorix.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prinorix.TestSupport;
import com.prinorix.app.App;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.Video;
import com.prinorix.network.ResponseContainer;
import com.prinorix.ui.utils.StorageManager;

import java.io.File;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DownloadsManagerTest {

    @Test
    public void episodeDownloadsIntoTheVideoFolderAndIsRemoved() throws Exception {
        TestSupport.initializedApp();
        AtomicReference<ResponseContainer<CODESContentObject>> answer = new AtomicReference<>();
        App.graph().apiClient().getObject("v1", answer::set);
        Video video = (Video) TestSupport.await(answer).getData();
        // This opens a real connection to the download URL. getContentLengthLong gives -1 when the
        // server sends no length, and then the size check below cannot match.
        long length = new URL(video.getDownloadUrl()).openConnection().getContentLengthLong();

        // Robolectric reports no free space on paths it was not told about.
        ShadowStatFs.registerStats(StorageManager.getIndividualCacheDirectory("videotemp"), 1000, 1000, 1000);
        DownloadsManager downloads = App.graph().downloadsManager();
        downloads.startEpisodeDownload(video);
        // Right after starting, the episode already counts as downloaded or loading, before any
        // file exists.
        assertTrue(downloads.isEpisodeDownloadedOrLoading("v1"));
        File file = new File(App.getInstance().getCacheDir(), "video/v1.mp4");
        // The test polls up to 1500 times with 10 ms sleeps, about 15 s of real time, while
        // running queued main-looper work.
        for (int i = 0; i < 1500 && !file.exists(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // get(0) throws if the download never registered, so an empty list fails here rather than
        // in an assertion.
        assertEquals("v1", downloads.getDownloadedEpisodes().get(0).getId());
        assertEquals(length, file.length());

        downloads.removeAllDownloads();
        assertTrue(downloads.getDownloadedEpisodes().isEmpty());
        assertFalse(file.exists());
    }
}
