package com.prinorix.storage;

import com.prinorix.entity.Video;

import java.util.List;

import java8.util.function.BiConsumer;

/**
 * Episodes downloaded for offline use.
 */
public interface DownloadsManager {

    /**
     * Starts downloading the video's download URL in the background; does nothing if the
     * episode is already downloaded or loading. A failure is told to the user.
     *
     * @return false, after telling the user, when the video has no download URL
     */
    boolean startEpisodeDownload(Video video);

    /**
     * The same, telling progress the bytes done and the total on the main thread; an episode
     * downloaded already is completed again at once.
     */
    boolean startEpisodeDownload(Video video, BiConsumer<Integer, Integer> progress);

    boolean isEpisodeDownloadedOrLoading(String id);

    /**
     * @return The downloaded and loading episodes, oldest first; a downloaded one plays from its file.
     */
    List<Video> getDownloadedEpisodes();

    /**
     * Stops and deletes the download; onRemoved runs afterwards on the main thread.
     */
    void removeDownload(Video video, Runnable onRemoved);

    void removeAllDownloads();
}
