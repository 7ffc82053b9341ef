package com.prinorix.storage;

import com.prinorix.entity.Video;

import java.util.List;

/**
 * Episodes downloaded for offline use.
 */
public interface DownloadsManager {

    /**
     * Starts downloading the video's download URL in the background; does nothing if the
     * episode is already downloaded or loading.
     */
    void startEpisodeDownload(Video video);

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
