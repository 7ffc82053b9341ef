/*
 * Keeps the current stream manager and episode in static fields, so every caller in the process
 * sees the same pair. Setting either one replaces the previous value, and nothing here stops the
 * replaced manager.
 */
package com.prinorix.radio;

import com.prinorix.entity.Video;

/**
 * Holds the current stream manager and the episode it plays.
 */
public class RadioHolder {

    private static StreamManager streamManager;
    private static Video currentEpisode;

    private RadioHolder() {
    }

    public static StreamManager getStreamManager() {
        return streamManager;
    }

    public static void setStreamManager(StreamManager manager) {
        streamManager = manager;
    }

    public static Video getCurrentEpisode() {
        return currentEpisode;
    }

    public static void setCurrentEpisode(Video episode) {
        currentEpisode = episode;
    }
}
