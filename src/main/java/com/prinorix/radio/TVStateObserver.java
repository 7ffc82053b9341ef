package com.prinorix.radio;

import org.json.JSONObject;

/**
 * Receives the state of a stream played on a TV; every call comes on the main thread.
 */
public interface TVStateObserver {

    int STATE_PLAYING = 100;
    int STATE_PAUSED = 101;
    int STATE_COMPLETED = 102;
    int STATE_STOPPED = 103;
    int STATE_UNKNOWN = 104;
    int STATE_BUFFERING = 105;

    /**
     * A message of the TV app.
     */
    void setRemoteContent(JSONObject response);

    void updateInfoUI(boolean isLiveInfo);

    void onRadioStateChanged(int newState);

    void onPositionChanged(long milliseconds);

    /**
     * @param volume 0.0 to 1.0
     */
    void onVolumeChanged(float volume);

    /**
     * The stream is gone.
     */
    void clear();
}
