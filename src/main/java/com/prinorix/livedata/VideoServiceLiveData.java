package com.prinorix.livedata;

import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Constants;

/**
 * State of the video service: how many seconds of video have been played one after another
 * without the user choosing, against the configured autoplay limits.
 */
public class VideoServiceLiveData {

    private static final VideoServiceLiveData INSTANCE = new VideoServiceLiveData();

    private int autoPlayedSeconds;

    public static VideoServiceLiveData instance() {
        return INSTANCE;
    }

    public void incrementAutoPlays(int seconds) {
        autoPlayedSeconds += seconds;
    }

    public void resetAutoPlays() {
        autoPlayedSeconds = 0;
    }

    public int getAutoplayCountdownDuration() {
        return ConfigurationManager.getConstants().map(Constants::getAutoplayCountdownDuration).orElse(0);
    }

    public boolean shouldAutoPlayVideo() {
        return autoPlayedSeconds < ConfigurationManager.getConstants().map(Constants::getAutoplayMaxDuration).orElse(0);
    }
}
