/*
 * Turns the theme entry into values ready for Android views. Colors are kept as raw strings and
 * parsed by Color.parseColor on every call; dp sizes that have a Px getter are multiplied by the
 * system display density on every call; flags fold an absent key into false. Other numbers are
 * handed back as read, with no conversion, and the banner logo height comes wrapped in an
 * Optional. All conversions go through the three static helpers at the end, so none of them needs
 * a Context.
 */
package com.prinorix.manager.configuration;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import com.prinorix.manager.configuration.plist.PListField;

import java8.util.Optional;

/**
 * Look of the app, from the "theme" entry of the configuration. Colors are "#RRGGBB" strings, sizes
 * are in dp and the *Px getters convert them; an unset value reads as null or false.
 */
public class Theme extends BaseConfigEntity {

    /**
     * Color strings are stored unparsed, so a malformed value only fails when its getter is
     * called, not when the configuration is read.
     */
    @PListField("app_color")
    private String appColor;

    @PListField("app_secondary_color")
    private String appSecondaryColor;

    @PListField("content_border_color")
    private String contentBorderColor;

    @PListField("content_header_background_color")
    private String contentHeaderBackgroundColor;

    @PListField("empty_controller_indicator_color")
    private String emptyControllerIndicatorColor;

    @PListField("home_item_details_color")
    private String homeItemDetailsColor;

    @PListField("home_row_title_color")
    private String homeRowTitleColor;

    @PListField("section_header_shadow_color")
    private String sectionHeaderShadowColor;

    @PListField("shadow_color")
    private String shadowColor;

    @PListField("text_color")
    private String textColor;

    /**
     * Sizes in dp; each of these has a Px getter that scales it by the screen density.
     */
    @PListField("content_border_thickness")
    private Integer contentBorderThickness;

    @PListField("edge_margin")
    private Integer edgeMargin;

    @PListField("form_row_button_height")
    private Integer formRowButtonHeight;

    @PListField("form_row_field_height")
    private Integer formRowFieldHeight;

    @PListField("form_row_text_height")
    private Integer formRowTextHeight;

    @PListField("form_row_text_view_height")
    private Integer formRowTextViewHeight;

    @PListField("nav_background_height")
    private Integer navBackgroundHeight;

    /**
     * Stored as a Float and converted without rounding, unlike the Integer sizes.
     */
    @PListField("shadow_offset")
    private Float shadowOffset;

    @PListField("content_thumb_radius")
    private Integer contentThumbRadius;

    @PListField("cues_help_overlay_show_count")
    private Integer cuesHelpOverlayShowCount;

    @PListField("shadow_radius")
    private Integer shadowRadius;

    /**
     * Float values kept as read; opacity and scale factor are not clamped or checked.
     */
    @PListField("shadow_opacity")
    private Float shadowOpacity;

    @PListField("slider_as_table_scale_factor")
    private Float sliderAsTableScaleFactor;

    @PListField("banner_height")
    private Float bannerHeight;

    @PListField("banner_logo_height")
    private Integer bannerLogoHeight;

    /**
     * The background image reference is stored as a raw string and returned by getAppBackground
     * unchanged.
     */
    @PListField("app_background")
    private String appBackground;

    /**
     * Flags are stored as boxed Booleans so a missing key is null until a getter folds it to
     * false.
     */
    @PListField("assets_show_details")
    private Boolean assetsShowDetails;

    @PListField("banner_enabled")
    private Boolean bannerEnabled;

    @PListField("button_text_shadow_enabled")
    private Boolean buttonTextShadowEnabled;

    @PListField("content_border_enabled")
    private Boolean contentBorderEnabled;

    @PListField("content_detail_view_all_border_enabled")
    private Boolean contentDetailViewAllBorderEnabled;

    @PListField("content_details_as_view_all_enabled")
    private Boolean contentDetailsAsViewAllEnabled;

    @PListField("content_details_disable_progress_bar")
    private Boolean contentDetailsDisableProgressBar;

    @PListField("content_details_disable_subtitle")
    private Boolean contentDetailsDisableSubtitle;

    @PListField("epg_row_divider_enabled")
    private Boolean epgRowDividerEnabled;

    @PListField("force_uppercase_row_titles")
    private Boolean forceUppercaseRowTitles;

    @PListField("general_show_details")
    private Boolean generalShowDetails;

    @PListField("general_show_minimal_details")
    private Boolean generalShowMinimalDetails;

    @PListField("italic_content_fonts_enabled")
    private Boolean italicContentFontsEnabled;

    @PListField("round_corners")
    private Boolean roundCorners;

    @PListField("section_header_shadow_disabled")
    private Boolean sectionHeaderShadowDisabled;

    @PListField("show_ad_count")
    private Boolean showAdCount;

    @PListField("show_language")
    private Boolean showLanguage;

    @PListField("show_season_episode_num")
    private Boolean showSeasonEpisodeNum;

    /**
     * Parses on each call; e.g. "#FF0000" gives 0xFFFF0000, since a six-digit color gets full
     * alpha, and an unset key gives null.
     */
    public Integer getAppColor() {
        return color(appColor);
    }

    public Integer getAppSecondaryColor() {
        return color(appSecondaryColor);
    }

    public Integer getContentBorderColor() {
        return color(contentBorderColor);
    }

    public Integer getContentHeaderBackgroundColor() {
        return color(contentHeaderBackgroundColor);
    }

    public Integer getEmptyControllerIndicatorColor() {
        return color(emptyControllerIndicatorColor);
    }

    public Integer getHomeItemDetailsColor() {
        return color(homeItemDetailsColor);
    }

    public Integer getHomeRowTitleColor() {
        return color(homeRowTitleColor);
    }

    public Integer getSectionHeaderShadowColor() {
        return color(sectionHeaderShadowColor);
    }

    public Integer getShadowColor() {
        return color(shadowColor);
    }

    public Integer getTextColor() {
        return color(textColor);
    }

    /**
     * Rounded to whole pixels; e.g. 1 dp at density 2.625 gives Math.round(2.625) = 3.
     */
    public Integer getContentBorderThicknessPx() {
        return px(contentBorderThickness);
    }

    public Integer getEdgeMarginPx() {
        return px(edgeMargin);
    }

    public Integer getFormRowButtonHeightPx() {
        return px(formRowButtonHeight);
    }

    public Integer getFormRowFieldHeightPx() {
        return px(formRowFieldHeight);
    }

    public Integer getFormRowTextHeightPx() {
        return px(formRowTextHeight);
    }

    public Integer getFormRowTextViewHeightPx() {
        return px(formRowTextViewHeight);
    }

    /**
     * Like the other Px getters, null in gives null out, so callers must check before unboxing to
     * int.
     */
    public Integer getNavBackgroundHeightPx() {
        return px(navBackgroundHeight);
    }

    /**
     * Kept fractional: 1.5 dp at density 2.0 gives 3.0 px, and an unset offset gives null rather
     * than 0.
     */
    public Float getShadowOffsetPx() {
        return shadowOffset != null ? shadowOffset * density() : null;
    }

    /**
     * Returned exactly as read; no density scaling is applied, so this radius is not in pixels
     * unless the plist gives pixels.
     */
    public Integer getContentThumbRadius() {
        return contentThumbRadius;
    }

    /**
     * A count, returned as read and null when unset.
     */
    public Integer getCuesHelpOverlayShowCount() {
        return cuesHelpOverlayShowCount;
    }

    public Integer getShadowRadius() {
        return shadowRadius;
    }

    public Float getShadowOpacity() {
        return shadowOpacity;
    }

    public Float getSliderAsTableScaleFactor() {
        return sliderAsTableScaleFactor;
    }

    /**
     * Unlike the dp sizes above, the banner height is returned without density scaling.
     */
    public Float getBannerHeight() {
        return bannerHeight;
    }

    /**
     * Wraps the raw value in the java8.util Optional backport, empty when banner_logo_height is
     * absent, so callers need no null check.
     */
    public Optional<Integer> getBannerLogoHeight() {
        return Optional.ofNullable(bannerLogoHeight);
    }

    /**
     * @return The URL of the app background image, or null for none.
     */
    public String getAppBackground(Context context) {
        return appBackground;
    }

    /**
     * Each flag getter treats an absent key as false, which also avoids unboxing a null Boolean.
     */
    public boolean isAssetsShowDetails() {
        return assetsShowDetails != null && assetsShowDetails;
    }

    public boolean isBannerEnabled() {
        return bannerEnabled != null && bannerEnabled;
    }

    public boolean isButtonTextShadowEnabled() {
        return buttonTextShadowEnabled != null && buttonTextShadowEnabled;
    }

    public boolean isContentBorderEnabled() {
        return contentBorderEnabled != null && contentBorderEnabled;
    }

    public boolean isContentDetailViewAllBorderEnabled() {
        return contentDetailViewAllBorderEnabled != null && contentDetailViewAllBorderEnabled;
    }

    public boolean isContentDetailsAsViewAllEnabled() {
        return contentDetailsAsViewAllEnabled != null && contentDetailsAsViewAllEnabled;
    }

    public boolean isContentDetailsDisableProgressBar() {
        return contentDetailsDisableProgressBar != null && contentDetailsDisableProgressBar;
    }

    public boolean isContentDetailsDisableSubtitle() {
        return contentDetailsDisableSubtitle != null && contentDetailsDisableSubtitle;
    }

    public boolean isEpgRowDividerEnabled() {
        return epgRowDividerEnabled != null && epgRowDividerEnabled;
    }

    public boolean isForceUppercaseRowTitles() {
        return forceUppercaseRowTitles != null && forceUppercaseRowTitles;
    }

    public boolean isGeneralShowDetails() {
        return generalShowDetails != null && generalShowDetails;
    }

    public boolean isGeneralShowMinimalDetails() {
        return generalShowMinimalDetails != null && generalShowMinimalDetails;
    }

    public boolean isItalicContentFontsEnabled() {
        return italicContentFontsEnabled != null && italicContentFontsEnabled;
    }

    public boolean isRoundCorners() {
        return roundCorners != null && roundCorners;
    }

    public boolean isSectionHeaderShadowDisabled() {
        return sectionHeaderShadowDisabled != null && sectionHeaderShadowDisabled;
    }

    public boolean isShowAdCount() {
        return showAdCount != null && showAdCount;
    }

    public boolean isShowLanguage() {
        return showLanguage != null && showLanguage;
    }

    public boolean isShowSeasonEpisodeNum() {
        return showSeasonEpisodeNum != null && showSeasonEpisodeNum;
    }

    /**
     * Color.parseColor accepts "#RRGGBB" and "#AARRGGBB" and throws IllegalArgumentException for
     * an unknown string, so a bad theme color fails at the getter call.
     */
    private static Integer color(String value) {
        return value != null ? Color.parseColor(value) : null;
    }

    /**
     * Math.round on a float returns an int, which is then boxed; e.g. 16 dp at density 3.0 gives
     * 48.
     */
    private static Integer px(Integer dp) {
        return dp != null ? Math.round(dp * density()) : null;
    }

    /**
     * Uses Resources.getSystem(), so no Context is needed; the density is read anew on each call
     * rather than cached.
     */
    private static float density() {
        return Resources.getSystem().getDisplayMetrics().density;
    }
}
