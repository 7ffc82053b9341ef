package com.prinorix.radio;

/**
 * A stream the app plays outside the video player: the radio (RadioManager) or a stream sent to a TV (TVManager).
 */
public interface StreamManager {

    void toggleStream();

    void stopStream();

    boolean isPlaying();

    /**
     * @return Whether a media session was started and not yet stopped.
     */
    boolean isSessionLaunched();

    /**
     * @return The image URL of the global radio button, or null.
     */
    String getGlobalRadioIconImage();

    /**
     * Stops the stream and frees it; clearState also forgets what was playing.
     */
    void dispose(boolean clearState);
}
