package com.prinorix.notifications;

/**
 * The app's channel on the Android TV home screen.
 */
public interface TvChannelManager {

    /** Refreshes the videos shown in the channel. */
    void updateVideos();

    /** Takes the video with this id out of the channel. */
    void removeVideo(String id);
}
