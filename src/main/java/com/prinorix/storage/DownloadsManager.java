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
     * episode is already downloaded or loading.
     */
    void startEpisodeDownload(Video video);

    /**
     * The same, telling progress the bytes done and the total on the main thread; an episode
     * downloaded already is completed again at once.
     */
    void startEpisodeDownload(Video video, BiConsumer<Integer, Integer> progress);

    boolean isEpisodeDownloadedOrLoading(String id);

    /**
     * @return The completely downloaded episodes, oldest first.
     */
    List<Video> getDownloadedEpisodes();

    /**
     * Stops and deletes the download; onRemoved runs afterwards on the main thread.
     */
    void removeDownload(Video video, Runnable onRemoved);

    void removeAllDownloads();
}
