/*
 * Exposes the constants entry as switches, service ids, limits and the free-to-play block.
 * Switches are stored as boxed Booleans so a missing key stays null, and each boolean getter folds
 * null into false. The two autoplay durations fold null into 0, and every other getter returns the
 * raw value, which may be null. The entity keeps the default isValid, so it is never rejected for
 * missing keys.
 */
package com.prinorix.manager.configuration;

import com.prinorix.manager.configuration.plist.PListField;

/**
 * Feature switches and service ids, from the "constants" entry of the configuration. An unset switch is off.
 */
public class Constants extends BaseConfigEntity {

    @PListField("favorites_enabled")
    private Boolean favoritesEnabled;

    @PListField("playlists_enabled")
    private Boolean playListsEnabled;

    @PListField("omsdk_enabled")
    private Boolean omsdkEnabled;

    @PListField("age_restrictions_enabled")
    private Boolean ageRestrictionsEnabled;

    @PListField("downloads_enabled")
    private Boolean downloadsEnabled;

    @PListField("empty_controllers_header_enabled")
    private Boolean emptyControllersHeaderEnabled;

    @PListField("premium_enabled")
    private Boolean premiumEnabled;

    @PListField("push_require_email_enabled")
    private Boolean pushRequireEmailEnabled;

    @PListField("video_detail_view_enabled")
    private Boolean videoDetailViewEnabled;

    @PListField("device_authentication")
    private Boolean deviceAuthentication;

    @PListField("video_rotation_enabled")
    private Boolean videoRotationEnabled;

    /**
     * Kept as a Float and returned unchanged, so a missing key reaches callers as null rather than
     * 0.
     */
    @PListField("download_max")
    private Float downloadMax;

    /**
     * Service ids and keys are read as plain strings with no check and returned as they are.
     */
    @PListField("facebook_app_id")
    private String facebookAppId;

    @PListField("has_offers_id")
    private String hasOffersId;

    @PListField("has_offers_key")
    private String hasOffersKey;

    @PListField("kochava_id")
    private String kochavaId;

    @PListField("autoplay_countdown_duration")
    private Integer autoplayCountdownDuration;

    @PListField("autoplay_max_duration")
    private Integer autoplayMaxDuration;

    /**
     * A nested entity read from the free_to_play key; null when that key is absent.
     */
    @PListField("free_to_play")
    private FreeToPlay freeToPlay;

    @PListField("max_video_resolution")
    private Integer maxVideoResolution;

    /**
     * Checking for null before unboxing keeps an absent key from throwing NullPointerException;
     * e.g. no favorites_enabled key gives null, so this returns false.
     */
    public boolean isFavoritesEnabled() {
        return favoritesEnabled != null && favoritesEnabled;
    }

    public boolean isPlayListsEnabled() {
        return playListsEnabled != null && playListsEnabled;
    }

    public boolean isOMSDKEnabled() {
        return omsdkEnabled != null && omsdkEnabled;
    }

    public boolean isAgeRestrictionsEnabled() {
        return ageRestrictionsEnabled != null && ageRestrictionsEnabled;
    }

    public boolean isDownloadsEnabled() {
        return downloadsEnabled != null && downloadsEnabled;
    }

    public boolean isEmptyControllersHeaderEnabled() {
        return emptyControllersHeaderEnabled != null && emptyControllersHeaderEnabled;
    }

    public boolean isPremiumEnabled() {
        return premiumEnabled != null && premiumEnabled;
    }

    public boolean isPushRequireEmailEnabled() {
        return pushRequireEmailEnabled != null && pushRequireEmailEnabled;
    }

    public boolean isVideoDetailViewEnabled() {
        return videoDetailViewEnabled != null && videoDetailViewEnabled;
    }

    public boolean isDeviceAuthentication() {
        return deviceAuthentication != null && deviceAuthentication;
    }

    /**
     * Follows the same null-to-false rule as the is-prefixed getters above.
     */
    public boolean videoRotationEnabled() {
        return videoRotationEnabled != null && videoRotationEnabled;
    }

    /**
     * @return How many downloads may be kept at once, or null when unset.
     */
    public Float getDownloadMax() {
        return downloadMax;
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }

    public String getHasOffersId() {
        return hasOffersId;
    }

    public String getHasOffersKey() {
        return hasOffersKey;
    }

    public String getKochavaId() {
        return kochavaId;
    }

    /**
     * An absent key yields 0, so callers can't tell an unset countdown from one set to 0.
     */
    public int getAutoplayCountdownDuration() {
        return autoplayCountdownDuration != null ? autoplayCountdownDuration : 0;
    }

    public int getAutoplayMaxDuration() {
        return autoplayMaxDuration != null ? autoplayMaxDuration : 0;
    }

    public FreeToPlay getFreeToPlay() {
        return freeToPlay;
    }

    /**
     * Unlike the autoplay getters, this gives null rather than 0 when the key is absent.
     */
    public Integer getMaxVideoResolution() {
        return maxVideoResolution;
    }
}
