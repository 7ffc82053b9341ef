package com.prinorix.livedata;

import android.content.Context;

import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.FreeToPlay;
import com.prinorix.manager.configuration.Section;
import com.prinorix.utils.SharedPreffUtils;
import com.prinorix.utils.notifications.NotificationUtils;

import java8.util.Optional;
import java8.util.stream.StreamSupport;

/**
 * State of the video service: how many seconds of video have been played one after another
 * without the user choosing, against the configured autoplay limits.
 */
public class VideoServiceLiveData {

    private static final VideoServiceLiveData INSTANCE = new VideoServiceLiveData();

    private int autoPlayedSeconds;
    private Object service;

    public static VideoServiceLiveData instance() {
        return INSTANCE;
    }

    public void incrementAutoPlays(int seconds) {
        autoPlayedSeconds += seconds;
    }

    public void resetAutoPlays() {
        autoPlayedSeconds = 0;
    }

    /**
     * @return The countdown before the next video plays, in milliseconds (configured in seconds).
     */
    public int getAutoplayCountdownDuration() {
        return ConfigurationManager.getConstants().map(Constants::getAutoplayCountdownDuration).orElse(0) * 1000;
    }

    public boolean shouldAutoPlayVideo() {
        return autoPlayedSeconds < ConfigurationManager.getConstants().map(Constants::getAutoplayMaxDuration).orElse(0);
    }

    /**
     * The playback service in use, or null when it is gone.
     */
    public void setService(Object service) {
        this.service = service;
    }

    /**
     * The linear player is on once it has something to play.
     */
    public boolean isLinearPlayerEnabled() {
        return LinearVideoLiveData.instance().getValue() != null;
    }

    public boolean isLinearPlayerEnabled(String sectionKey) {
        return isLinearPlayerEnabled() && sectionKey != null && sectionKey.equals(getSectionWithLinearPlayer(sectionKey));
    }

    /**
     * The first section with a linear header video hosts the linear player; without one, the current section.
     */
    public String getSectionWithLinearPlayer(String currentSectionKey) {
        return StreamSupport.stream(ConfigurationManager.getSections())
                .filter(section -> ConfigurationManager.isLinearVideo(ConfigurationManager.getSectionVideoHeader(section)))
                .map(Section::getSection)
                .findFirst()
                .orElse(currentSectionKey);
    }

    public Optional<FreeToPlay> freeToPlayOptional() {
        return ConfigurationManager.getConstants().map(Constants::getFreeToPlay);
    }

    /**
     * @return null when free to play is off, so nothing is scheduled.
     */
    public Long getFreeToPlaySecondsToWait() {
        return freeToPlayOptional().map(FreeToPlay::getSecondsToWait).map(Integer::longValue).orElse(null);
    }

    /**
     * Subscriptions are sold on the premium screen, so they are on with premium.
     */
    public boolean subscriptionEnabled() {
        return ConfigurationManager.getConstants().map(Constants::isPremiumEnabled).orElse(false);
    }

    /**
     * The configuration has no single-channel linear player, so linear videos have next and previous channels.
     */
    public boolean isLinearPlayerSingleChannelEnabled() {
        return false;
    }

    /**
     * With free to play, the wait for the next free video starts again after each video.
     */
    public boolean isShouldResetFreeToPlay() {
        return freeToPlayOptional().isPresent();
    }

    public void resetFreeToPlay(Context context) {
        SharedPreffUtils.setpFreeToPlayTimestamp(System.currentTimeMillis());
        NotificationUtils.setUpFreeToPlayNotification(context);
    }
}
