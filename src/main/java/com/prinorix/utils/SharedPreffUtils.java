/*
 * Stores and reads app settings in several Android SharedPreferences files, each opened in private
 * mode from the App instance by its own private getter. The files hold menu flags, launch flags,
 * message configurations kept as JSON, update details, push token data, the TV channel refresh
 * time, and a default file with most other values. Every write goes through an editor and apply(),
 * so the in-memory value changes at once and the disk write happens later. In the default file
 * some flags are real booleans and others are the strings "YES" or "NO", so a reader must use the
 * same form as its writer.
 */
package com.prinorix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.message.Message;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import java8.util.Optional;

/**
 * this class is responsible for working shared preferences
 */
public class SharedPreffUtils {

    /**
     * One shared Gson instance serializes and parses the message configuration maps for both
     * configuration keys.
     */
    private static final Gson GSON = new Gson();

    /**
     * Names of the separate preference files; a key is only found in the file it was written to,
     * so the same key in two files holds two separate values.
     */
    private static final String LAUNCH_PARAMS_NAME = "prefs_launch_params";
    private static final String MENU_NAME = "prefs_menu";
    private static final String MESSAGES_CONFIG_NAME = "pref_config";

    private static final String KEY_MESSAGE_CONFIGURATION = "config";
    /**
     * Public so callers can pass it to the menu methods; getMenuPrefs gives this key a default of
     * true.
     */
    public static final String KEY_SOUND_ENABLED = "soundEnabled";

    /**
     * Name of the file behind getSharedPreferences(), which the loadPrefs and savePrefs overloads
     * and most public accessors below use.
     */
    private static final String DEFAULT_NAME = "TG";

    private static final String KEY_FIRST_LAUNCH = "param_first_launch";
    private static final String KEY_PARENT_EMAIL_ADDRESS = "parentsEmailAddress";
    private static final String KEY_PARENT_CONTROL = "preschoolLock";
    private static final String KEY_DISABLE_EXTERNAL_LINK = "enable_external";
    private static final String KEY_DISABLE_RADIO = "disabled_radio";
    private static final String KEY_FORCE_PUSH_REGISTRATION = "forcePushRegistration";
    private static final String KEY_TOKEN_EXPIRATION = "expires";
    private static final String KEY_TOKEN = "auth_token";
    private static final String KEY_DISABLE_NARRATION = "p_disable_narration";
    private static final String KEY_MUSIC_VOLUME = "p_music_volume";
    private static final String KEY_EFFECT_VOLUME = "p_effect_volume";
    private static final String KEY_LAST_REFRESH_TIME = "last_refresh_time";
    private static final String KEY_CUES_HELP_OVERLAY_COUNT_VIEWED = "cuesHelpOverlayCountViewed";
    private static final String KEY_NOTIFICATION_LAST_ACCESS = "last_notification_access";
    private static final String KEY_NOTIFICATION_BADGE_SHOW = "notification_badge_show";
    private static final String KEY_CONTEXT_MESSAGE_CONFIGURATION = "context_config";
    private static final String KEY_RADIO_LIKED_SHOWN = "radioLikedShown";
    private static final String KEY_FAVORITES_POPUP = "favorites_popup";
    private static final String KEY_PROFILE_PASS_USER = "password";
    private static final String KEY_FREE_TO_PLAY_TIMESTAMP = "freeToPlayTimestamp";


    private static final String TV_CHANNELS_NAME = "prefs_channels";
    /**
     * Public key for the last TV channel update time, stored as a long in milliseconds in the
     * channels file.
     */
    public static final String KEY_TV_CHANNEL_UPDATE_TIME = "tv_channel_update_time";

    // update
    private static final String APP_UPDATE_NAME = "Update";
    private static final String KEY_UPDATE_TYPE = "update_type";
    private static final String KEY_UPDATE_VERSION = "update_version";
    private static final String KEY_UPDATE_LINK = "update_link";
    private static final String KEY_UPDATE_WAS_ERROR = "was_error_uploading_install";
    private static final String KEY_UPDATE_IS_INSTALLED = "isInstalled";
    private static final String KEY_UPDATE_FILE = "update_file";

    // fcm
    private static final String FCM_NAME = "GCM";
    private static final String KEY_FCM_APP_VERSION = "appVersion";
    private static final String KEY_FCM_TOKEN = "fcm_token";

    /**
     * Opens the menu file on each call; the save, read and listener methods below all work on this
     * same file.
     */
    private static SharedPreferences getMenuPreferences() {
        return App.getInstance().getSharedPreferences(MENU_NAME, Context.MODE_PRIVATE);
    }

    public static void saveMenuPrefs(String key, boolean value) {
        SharedPreferences prefs = getMenuPreferences();
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * For KEY_SOUND_ENABLED, matched without regard to case, the caller's default is replaced by
     * true, so sound counts as on until a value is saved. Any other key keeps the caller's
     * default.
     */
    public static boolean getMenuPrefs(String key, boolean defaultValue) {
        SharedPreferences prefs = getMenuPreferences();
        if (KEY_SOUND_ENABLED.equalsIgnoreCase(key)) {
            defaultValue = true;
        }
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * Listeners fire only for changes in the menu file, and callers should pair each register with
     * unRegisterMenuListener.
     */
    public static void registerMenuListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences prefs = getMenuPreferences();
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unRegisterMenuListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences prefs = getMenuPreferences();
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    private static SharedPreferences getLaunchParamsPreferences() {
        return App.getInstance().getSharedPreferences(LAUNCH_PARAMS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveLaunchParamsPrefs(String key, boolean value) {
        SharedPreferences prefs = getLaunchParamsPreferences();
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Reports only whether the key has ever been written to the launch file, not its boolean
     * value, so saving false still makes this return true.
     */
    public static boolean containLaunchPrefs(String launchPrefs) {
        SharedPreferences prefs = getLaunchParamsPreferences();
        return prefs.contains(launchPrefs);
    }

    private static SharedPreferences getConfigPreferences() {
        return App.getInstance().getSharedPreferences(MESSAGES_CONFIG_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Serializes the whole map to JSON under the context configuration key, replacing any earlier
     * map stored there.
     */
    public static void storeContextMessageConfiguration(Map<String, Message.MessageConfiguration> configuration) {
        SharedPreferences prefs = getConfigPreferences();
        prefs.edit().putString(KEY_CONTEXT_MESSAGE_CONFIGURATION, GSON.toJson(configuration)).apply();
    }

    /**
     * With nothing stored, the default "{}" parses to an empty map rather than null. The TypeToken
     * keeps the generic key and value types so Gson builds MessageConfiguration values instead of
     * plain maps.
     */
    public static Map<String, Message.MessageConfiguration> loadContextMessageConfiguration() {
        SharedPreferences prefs = getConfigPreferences();
        return GSON.fromJson(prefs.getString(KEY_CONTEXT_MESSAGE_CONFIGURATION, "{}"), new TypeToken<Map<String, Message.MessageConfiguration>>() {
        }.getType());
    }

    public static void storeMessageConfiguration(Map<String, Message.MessageConfiguration> configuration) {
        SharedPreferences prefs = getConfigPreferences();
        prefs.edit().putString(KEY_MESSAGE_CONFIGURATION, GSON.toJson(configuration)).apply();
    }

    /**
     * Same parsing as loadContextMessageConfiguration but for the general configuration key; each
     * of the two maps is stored and loaded on its own.
     */
    public static Map<String, Message.MessageConfiguration> loadMessageConfiguration() {
        SharedPreferences prefs = getConfigPreferences();
        return GSON.fromJson(prefs.getString(KEY_MESSAGE_CONFIGURATION, "{}"), new TypeToken<Map<String, Message.MessageConfiguration>>() {
        }.getType());
    }

    private static SharedPreferences getUpdatePreferences() {
        return App.getInstance().getSharedPreferences(APP_UPDATE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The update getters return "" for type and link, 0f for version, and false for both flags
     * when setUpdate has never run.
     */
    public static String getUpdateType() {
        return getUpdatePreferences().getString(KEY_UPDATE_TYPE, "");
    }

    public static float getUpdateVersion() {
        return getUpdatePreferences().getFloat(KEY_UPDATE_VERSION, 0f);
    }

    public static String getUpdateLink() {
        return getUpdatePreferences().getString(KEY_UPDATE_LINK, "");
    }

    public static boolean isUpdateWasError() {
        return getUpdatePreferences().getBoolean(KEY_UPDATE_WAS_ERROR, false);
    }

    public static boolean isUpdateInstalled() {
        return getUpdatePreferences().getBoolean(KEY_UPDATE_IS_INSTALLED, false);
    }

    /**
     * Writes all six update fields in one editor, so one apply() commits them together and readers
     * never see a mix of old and new fields.
     */
    public static void setUpdate(String type, float version, String link, boolean wasError, boolean isInstalled, String fileLoc) {
        getUpdatePreferences().edit()
                .putString(KEY_UPDATE_TYPE, type)
                .putFloat(KEY_UPDATE_VERSION, version)
                .putString(KEY_UPDATE_LINK, link)
                .putBoolean(KEY_UPDATE_WAS_ERROR, wasError)
                .putBoolean(KEY_UPDATE_IS_INSTALLED, isInstalled)
                .putString(KEY_UPDATE_FILE, fileLoc)
                .apply();
    }

    private static SharedPreferences getFCMPreferences() {
        return App.getInstance().getSharedPreferences(FCM_NAME, Context.MODE_PRIVATE);
    }

    public static void setAppVersion(int value) {
        getFCMPreferences().edit().putInt(KEY_FCM_APP_VERSION, value).apply();
    }

    /**
     * Integer.MIN_VALUE is the default, so callers can tell that no version has ever been stored.
     */
    public static int getAppVersion() {
        return getFCMPreferences().getInt(KEY_FCM_APP_VERSION, Integer.MIN_VALUE);
    }

    public static void setFCMToken(String value) {
        getFCMPreferences().edit().putString(KEY_FCM_TOKEN, value).apply();
    }

    /**
     * Returns "" until setFCMToken has stored a token.
     */
    public static String getFCMToken() {
        return getFCMPreferences().getString(KEY_FCM_TOKEN, "");
    }

    private static SharedPreferences getChannelsPreferences() {
        return App.getInstance().getSharedPreferences(TV_CHANNELS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveTvChannelUpdateTime(long value) {
        getChannelsPreferences().edit().putLong(KEY_TV_CHANNEL_UPDATE_TIME, value).apply();
    }

    /**
     * Elapsed time is now minus the stored time, and the result is true once it is over one day
     * (86,400,000 ms). With nothing stored the time reads as 0, so the elapsed value is the whole
     * current epoch time and the result is true. A time stored two hours ago gives 7,200,000 ms,
     * which is less than one day, so the result is false.
     */
    public static boolean needToUpdateTvChannel() {
        return Optional.of(getChannelsPreferences().getLong(KEY_TV_CHANNEL_UPDATE_TIME, 0))
                .map(a -> System.currentTimeMillis() - a)
                .map(a -> a > TimeUnit.DAYS.toMillis(1))
                .orElse(false);
    }

    private static SharedPreferences getSharedPreferences() {
        return App.getInstance().getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The typed loadPrefs and savePrefs overloads all work on the default file. Reading a key with
     * a different type than the one it was written with throws ClassCastException in
     * SharedPreferences.
     */
    private static String loadPrefs(String key) {
        return getSharedPreferences().getString(key, "");
    }

    private static String loadPrefs(String key, String defaultValue) {
        return getSharedPreferences().getString(key, defaultValue);
    }

    private static void savePrefs(String key, String value) {
        SharedPreferences.Editor edt = getSharedPreferences().edit();
        edt.putString(key, value);
        edt.apply();
    }

    private static void savePrefs(String key, long value) {
        SharedPreferences.Editor edt = getSharedPreferences().edit();
        edt.putLong(key, value);
        edt.apply();
    }

    private static void savePrefs(String key, boolean value) {
        SharedPreferences.Editor edt = getSharedPreferences().edit();
        edt.putBoolean(key, value);
        edt.apply();
    }

    private static boolean loadPrefs(String key, boolean defaultValue) {
        return getSharedPreferences().getBoolean(key, defaultValue);
    }

    private static long loadPrefs(String key, long defaultValue) {
        return getSharedPreferences().getLong(key, defaultValue);
    }

    public static void setRadioLikedShown(boolean shown) {
        getSharedPreferences()
                .edit()
                .putBoolean(KEY_RADIO_LIKED_SHOWN, shown)
                .apply();
    }

    public static boolean isRadioLikedShown() {
        return getSharedPreferences().getBoolean(KEY_RADIO_LIKED_SHOWN, false);
    }

    public static void setpFreeToPlayTimestamp(long timestamp) {
        getSharedPreferences()
                .edit()
                .putLong(KEY_FREE_TO_PLAY_TIMESTAMP, timestamp)
                .apply();
    }

    /**
     * Marks first launch as done by writing false; isFirstLaunch defaults to true, so it is true
     * only until this has been called once.
     */
    public static void firstLaunch() {
        savePrefs(KEY_FIRST_LAUNCH, false);
    }

    public static boolean isFirstLaunch() {
        return loadPrefs(KEY_FIRST_LAUNCH, true);
    }

    /**
     * Stored as the string "0", and getForcePushRegistration returns "" if this was never called.
     */
    public static void disableForcePushRegistration() {
        savePrefs(KEY_FORCE_PUSH_REGISTRATION, "0");
    }

    public static String getForcePushRegistration() {
        return loadPrefs(KEY_FORCE_PUSH_REGISTRATION, "");
    }

    public static void setParentEmailAddress(String email) {
        savePrefs(KEY_PARENT_EMAIL_ADDRESS, email);
    }

    /**
     * Returns null, not "", when no address has been saved.
     */
    public static String getParentEmailAddress() {
        return loadPrefs(KEY_PARENT_EMAIL_ADDRESS, null);
    }

    /**
     * The parental control, external link, radio and narration flags are kept as "YES" or "NO"
     * strings, and the matching readers treat any value other than "YES" as false.
     */
    public static void setEnabledParentControl(boolean enabled) {
        savePrefs(KEY_PARENT_CONTROL, enabled ? "YES" : "NO");
    }

    public static boolean isEnabledParentalControl() {
        return "YES".equals(loadPrefs(KEY_PARENT_CONTROL));
    }

    public static void setDisableExternalLink(boolean disableExternalLink) {
        savePrefs(KEY_DISABLE_EXTERNAL_LINK, disableExternalLink ? "YES" : "NO");
    }

    public static boolean isDisabledExternalLink() {
        return "YES".equals(loadPrefs(KEY_DISABLE_EXTERNAL_LINK));
    }

    public static void setDisableRadio(boolean disableRadio) {
        savePrefs(KEY_DISABLE_RADIO, disableRadio ? "YES" : "NO");
    }

    /**
     * Unlike the other string flags, this one defaults to "YES", so radio counts as disabled until
     * setDisableRadio(false) is saved.
     */
    public static boolean isRadioDisabled() {
        return "YES".equals(loadPrefs(KEY_DISABLE_RADIO, "YES"));
    }

    /**
     * The int is kept as a decimal string, and getTokenExpire returns "" when nothing is stored.
     */
    public static void setTokenExpire(int time) {
        savePrefs(KEY_TOKEN_EXPIRATION, Integer.toString(time));
    }

    public static String getTokenExpire() {
        return loadPrefs(KEY_TOKEN_EXPIRATION);
    }

    public static void setToken(String token) {
        savePrefs(KEY_TOKEN, token);
    }

    public static String getToken() {
        return loadPrefs(KEY_TOKEN);
    }

    public static void setDisableNarration(boolean disableNarration) {
        savePrefs(KEY_DISABLE_NARRATION, disableNarration ? "YES" : "NO");
    }

    public static boolean isDisabledNarration() {
        return "YES".equals(loadPrefs(KEY_DISABLE_NARRATION));
    }

    public static void setEffectVolume(int value) {
        savePrefs(KEY_EFFECT_VOLUME, String.valueOf(value));
    }

    /**
     * Volumes are kept as strings and parsed back, with "100" as the default. Values written by
     * the setters are always valid ints; any non-numeric stored text would make Integer.parseInt
     * throw NumberFormatException.
     */
    public static int getEffectVolume() {
        return Integer.parseInt(loadPrefs(KEY_EFFECT_VOLUME, "100"));
    }

    public static void setMusicVolume(int value) {
        savePrefs(KEY_MUSIC_VOLUME, String.valueOf(value));
    }

    public static int getMusicVolume() {
        return Integer.parseInt(loadPrefs(KEY_MUSIC_VOLUME, "100"));
    }

    /**
     * Stores the current time as the last refresh, which checkIsNeedRefreshData measures from.
     */
    public static void resetLastRefreshTime() {
        getSharedPreferences().edit().putLong(KEY_LAST_REFRESH_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * Returns true only after at least one refresh time was stored and more than the refresh
     * interval has passed since then.
     */
    public static boolean checkIsNeedRefreshData() {
        long currentTime = System.currentTimeMillis();
        Integer intRefreshInterval = App.graph().configurationManager().getConfig().getConfiguration().getRefreshInterval();
        // The configured interval is in seconds and becomes milliseconds, for example 300 becomes
        // 300,000 ms. Without a configured value, Common.REFRESH_INTERVAL is used as it is,
        // without conversion.
        long refreshInterval = intRefreshInterval != null ? TimeUnit.SECONDS.toMillis(intRefreshInterval) : Common.REFRESH_INTERVAL;

        // -1 means no refresh was ever recorded, and that case returns false instead of asking for
        // a refresh.
        long lastTimeRefreshData = getSharedPreferences().getLong(KEY_LAST_REFRESH_TIME, -1);
        return lastTimeRefreshData != -1 && currentTime - lastTimeRefreshData > refreshInterval;
    }

    public static void setCuesHelpOverlayCountViewed(long value) {
        savePrefs(KEY_CUES_HELP_OVERLAY_COUNT_VIEWED, value);
    }

    public static long getCuesHelpOverlayCountViewed() {
        return loadPrefs(KEY_CUES_HELP_OVERLAY_COUNT_VIEWED, 0L);
    }

    /**
     * True until setLastNotificationAccess first runs, because that method also clears this flag.
     */
    public static boolean isShowBadgeNotification() {
        return loadPrefs(KEY_NOTIFICATION_BADGE_SHOW, true);
    }

    /**
     * Saves the access time and clears the badge flag in one editor, so both change together.
     */
    public static void setLastNotificationAccess(long time) {
        getSharedPreferences()
                .edit()
                .putLong(KEY_NOTIFICATION_LAST_ACCESS, time)
                .putBoolean(KEY_NOTIFICATION_BADGE_SHOW, false)
                .apply();
    }

    public static long getLastNotificationAccess() {
        return loadPrefs(KEY_NOTIFICATION_LAST_ACCESS, -1L);
    }

    /**
     * Returns -1 when setpFreeToPlayTimestamp has never stored a value.
     */
    public static long getFreeToPlayTimeStamp() {
        return loadPrefs(KEY_FREE_TO_PLAY_TIMESTAMP, -1L);
    }

    /**
     * Defaults to true; once disableFavoritesPopup has run, nothing in this class sets it back to
     * true.
     */
    public static boolean isEnableFavoritesPopup() {
        return loadPrefs(KEY_FAVORITES_POPUP, true);
    }

    public static void disableFavoritesPopup() {
        getSharedPreferences().edit().putBoolean(KEY_FAVORITES_POPUP, false).apply();
    }

    /**
     * The value is kept as a plain string under its key in the default file, and getUserPassword
     * returns "" when nothing is stored.
     */
    public static void setUserPassword(String value) {
        savePrefs(KEY_PROFILE_PASS_USER, value);
    }

    public static String getUserPassword() {
        return loadPrefs(KEY_PROFILE_PASS_USER);
    }
}
