/*
 * Holds app-wide feature switches, mutable debug flags, layout and DRM test constants, plus static
 * helpers for row limits, screen size class, parental control, video rotation, label truncation
 * and numeric checks. getMaxRows, isEnabledVideoRotation and isAllowedByParentControl read live
 * settings through ConfigurationManager and SharedPreffUtils, so their answers can change once
 * configuration loads. The two permission enums map post actions to short code strings.
 */
package com.prinorix.app;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.prinorix.R;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.Video;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.utils.SharedPreffUtils;
import com.google.android.exoplayer2.C;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Common {

    public static final boolean IS_VIDEO_DEBUG_ENABLED = false;
    public static final boolean IS_4K_DEMO = false;
    public static final boolean IS_DISABLE_UPGRADE = false;
    public static final boolean IS_SMART_WATCH_ENABLED = false;

    public static final float CELL_PACKAGE_DETAILS_FONT_FACTOR = 0.8f;
    public static final float CELL_PACKAGE_DETAILS_MESSAGE_FONT_FACTOR = 1.25f;

    public static final String PARTNER_NAME = "Android";

    public static final boolean DARK_NAVIGATION_BAR = true;

    // Fixed when the class loads: 6 columns on large or extra-large screens, 3 otherwise.
    public static final int AVATAR_SPAN_COUNT = isLandscapeOrientation() ? 6 : 3;

    public static final float DEFAULT_ASPECT_RATIO = 16f / 9f;
    public static final int CREATE_CONTENT_IMAGE_MAX_PIXEL_WIDTH = 1920;

    public static final float GYRO_STEP = 10f;

    /**
     * Debug sets
     */
    public static int DEBUG_SERVER;
    public static int DEBUG_API = 0;
    public static Integer DEBUG_VAST = 0;

    public static int DEBUG_COLUMN = 0;
    public static boolean DEBUG_POST = false;
    public static boolean DEBUG_SOCIAL = false;
    public static boolean DEBUG_FEED = 0 > 0;
    public static boolean DEBUG_GRID = false;
    public static boolean DEBUG_VIDEO_ROTATION = false;
    public static boolean DISABLE_ADS = false;
    public static boolean DEBUG_FEATURED_SLIDER_ROW = false;
    public static boolean DEBUG_RADIO = false;

    public static int DEBUG_BANNER = 0;
    public static int DEBUG_SUBTITLES = 0;
    public static int DEBUG_MULTIAUDIO = 0;
    public static boolean DEBUG_FORMS = false;

    /**
     * Debug country for country references
     */
    public static String DEBUG_NETWORK_COUNTRY = null;

    public static final boolean IS_ENABLED_CONTINUOUS_LOOP = false;

    public static final boolean IS_DISABLED_CASTING = false;

    public static final boolean IS_DISABLED_ALL_EXTERNAL_LINK = false;

    public static final boolean IS_DISABLED_PUSH_NOTIFICATION = false;

    public static final boolean IS_ENABLED_HIRES = false;

    public static final boolean IS_ENABLED_BLUR = false;

    public static final boolean IS_ENABLED_AUTO_UPDATE = true;

    public static final Boolean IS_USE_RRGGBBAA_COLOR_SCHEME = true;

    // Thirty minutes in milliseconds, 1,800,000.
    public static final long REFRESH_INTERVAL = TimeUnit.MINUTES.toMillis(30);

    private static final List<String> listAllowedByParentControlCategory = Arrays.asList("Educational", "Preschool");

    private static int MAX_ROWS = 15;

    /** Minimal registration */
    public static final boolean IS_ENABLED_MINIMAL_REGISTRATION = false;

    // Starts at MAX_ROWS and adds one row each for favourites and playlists when featured rows are
    // added and that feature is off or its constants are absent. It then adds five when not
    // minimized, no TV banner is on and the device is high-RAM. Example: featured rows added, both
    // features off, not minimized, high-RAM gives 15 + 1 + 1 + 5 = 22.
    public static int getMaxRows(boolean minimized, boolean isFeaturedRowsAdded) {
        int maxRows = Common.MAX_ROWS;

        if (isFeaturedRowsAdded && ConfigurationManager.getConstants() != null) {
            if (!ConfigurationManager.getConstants().map(Constants::isFavoritesEnabled).orElse(false)) maxRows++;
            if (!ConfigurationManager.getConstants().map(Constants::isPlayListsEnabled).orElse(false)) maxRows++;
        }

        // Because isTV returns false, this is always false and the banner never blocks the extra
        // five rows.
        final boolean isWithBannerEnabled = ConfigurationManager.getTheme() != null && isTV() ?
                ConfigurationManager.getTheme().map(Theme::isBannerEnabled).orElse(false) : false;

        if (!minimized && !isWithBannerEnabled && App.getInstance().isHighRAMDevice) maxRows += 5;

        return maxRows;
    }

    public static boolean isLandscapeOrientation() {
        // This tests the screen size class, not rotation: it is true for large or extra-large
        // layouts in any orientation.
        return (Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTV() {
        return false;
    }

    public static String deviceType() {
        if (isTV()) {
            return "tv";
        }

        return isLandscapeOrientation() ? "tablet" : "handset";
    }

    // Widevine Test DRM
    public static final boolean IS_DRM_TEST_ENABLED = false;
    // ExoPlayer's Widevine scheme UUID, used with the test licence and stream URLs below.
    public static final UUID DRM_TEST_LICENCE = C.WIDEVINE_UUID;
    public static final String DRM_TEST_LICENCE_URL = "https://proxy.uat.widevine.com/proxy?provider=widevine_test";
    public static final String DRM_TEST_PARENT_NAME = "Widevine DASH DRM";
    public static final String DRM_TEST_NAME = "Secure HD (MP4,H264)";
    public static final String DRM_TEST_VIDEO_URL = "https://storage.googleapis.com/wvmedia/cenc/h264/tears/tears_hd.mpd";

    public static boolean isAllowedByParentControl(final CODESContentObject codesContent) {
        // With parental control off everything passes; otherwise only content not marked
        // age-restricted does.
        if (!SharedPreffUtils.isEnabledParentalControl()) return true;
        return !codesContent.getAgeRestricted();
    }

    public static boolean isEnabledVideoRotation(final Video video) {
        final boolean isPortalEnableVideoRotation = ConfigurationManager.getConstants()
                .map(Constants::videoRotationEnabled)
                .orElse(false);
        // A null video, a 360-degree video or anything on TV is never rotated. Absent constants
        // count as false, leaving DEBUG_VIDEO_ROTATION as the other way in.
        return !Common.isTV() &&
                video != null && !video.is360Video() &&
                (DEBUG_VIDEO_ROTATION || isPortalEnableVideoRotation);
    }

    // Fits the string into a budget measured by textWidth, cutting at a word boundary where it can
    // and appending an ellipsis. Example: with width 10, 'one two three four' has its last space
    // at or before index 7 at 7. Extending to the next word gives 'one two three...', which is too
    // wide, so the result is 'one two...'. Width must be at least 3, or substring gets a negative
    // end.
    public static String truncateString(final String original, final int width) {
        if (textWidth(original) <= width) {
            return original;
        }
        int pos = original.lastIndexOf(' ', width - 3);
        // No space in the first width - 3 characters, so the cut falls mid-word at that length.
        if (pos == -1) {
            return original.substring(0, width - 3) + "...";
        }
        // Adds one word at a time and stops before the word whose ellipsized prefix would reach
        // the width. It ends at the latest at the string's end, since the whole string plus the
        // ellipsis is already wider than width.
        while (true) {
            int tempPos = original.indexOf(' ', pos + 1);
            if (tempPos == -1) {
                tempPos = original.length();
            }
            final String result = original.substring(0, tempPos) + "...";
            if (textWidth(result) >= width) {
                return original.substring(0, pos) + "...";
            }
            pos = tempPos;
        }
    }

    private static final String NON_THIN = "[^iIl1\\.,']";

    private static int textWidth(String str) {
        // replaceAll strips every non-thin character, leaving only thin ones, and half their count
        // (rounded down) is subtracted, so thin characters weigh half. Example: 'Hello, world' has
        // 12 characters, four thin (l, l, comma, l), giving 12 - 2 = 10.
        return (str.length() - str.replaceAll(NON_THIN, "").length() / 2);
    }

    public static boolean isSupport4K() {
        return App.getInstance().isUHD();
    }

    public static boolean isNumeric(final String str) {
        // Unsigned digits with an optional fractional part: '12' and '3.5' match; '-1', '.5', '3.'
        // and the empty string do not.
        return str.matches("\\d+(?:\\.\\d+)?");
    }

    public static final String APP_STRUCTURE_SINGLE = "APP_STRUCTURE_SINGLE";
    public static final String APP_STRUCTURE_TABBED = "APP_STRUCTURE_TABBED";
    public static final String APP_STRUCTURE_MENU = "APP_STRUCTURE_MENU";
    public static final String APP_STRUCTURE_TV = "APP_STRUCTURE_TV";

    public enum PostPermissions {
        ACTION("SPA"),
        COMMENT("SPC"),
        SHARE_ORIGINAL("SPO"),
        SHARE("SPS"),
        DELETE("SPD"),
        EDIT("SPE"),
        REPORT("SPX");

        private String value;

        PostPermissions(String permission) {
            this.value = permission;
        }

        public String getValue() {
            return value;
        }
    }

    // Pairs each post type's code with a view id from R.id, read through getId.
    public enum PostCreatePermissions {
        STATUS("SP", R.id.post_create_status),
        LINK("SPL", R.id.post_create_link),
        IMAGE("SPI", R.id.post_create_image),
        VIDEO("SPV", R.id.post_create_video);

        private final int id;
        private final String value;

        PostCreatePermissions(String value, int id) {
            this.value = value;
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public String getValue() {
            return value;
        }
    }
}
