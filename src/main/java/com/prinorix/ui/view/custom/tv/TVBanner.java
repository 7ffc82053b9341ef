/*
 * Shows a full-width TV banner with a poster image, a logo, a title and three subtitle lines for
 * the currently selected content item. Every constructor runs init, which reads theme settings
 * once, inflates the banner layout and sizes its background, poster, logo, details area and
 * optional edge gradients from percentages of the screen size. updateObject then fills the title,
 * a single-line summary of year, country, length, captions or child counts, a brief text and a
 * credits block, and loads the best available image. It does nothing unless the theme enables the
 * banner. getBannerMetaDetails builds the credits block for updateObject.
 */
package com.prinorix.ui.view.custom.tv;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESPlaylist;
import com.prinorix.entity.Collection;
import com.prinorix.entity.CountryItem;
import com.prinorix.entity.Meta;
import com.prinorix.entity.ObjectType;
import com.prinorix.entity.Video;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.ui.manager.ImageManager;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.StringUtils;
import com.prinorix.utils.Utils;

import java.util.List;

import java8.util.Optional;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

public class TVBanner extends RelativeLayout {

    /**
     * The theme is read once, when the view is created; each setting taken from it in init falls
     * back to 0, false or null when no theme is configured.
     */
    private Optional<Theme> theme = ConfigurationManager.getTheme();
    /**
     * When false, init still sizes the layout but updateObject never fills any text or image.
     */
    protected boolean bannerEnabled;
    /**
     * Percent of screen height, turned into pixels for the logo height in init.
     */
    protected int bannerLogoHeight;
    /**
     * A color string only when it contains '#'; only then does init add the fading gradients.
     */
    protected String appBackground;
    /**
     * Percent of screen height used to size the background and, through it, the poster and details
     * area.
     */
    protected float bannerHeight;
    protected FontManager.Font appBannerFont;
    protected ImageManager imageManager;

    /**
     * Subtracted from the screen width when the width of the details column is computed.
     */
    protected int edgeMarginPx;

    //banner elements
    private ImageView bannerImage;
    private TextView bannerTitle;
    private TextView bannerSubtitleA;
    private TextView bannerSubtitleB;
    private TextView bannerSubtitleC;
    /**
     * When true, a non-empty language from the meta is appended to the summary line of videos and
     * shows.
     */
    private boolean isShowLanguage = false;

    /**
     * Each constructor calls init, so the layout is inflated and sized the same way whether the
     * view is built in code or from XML.
     */
    public TVBanner(Context context) {
        super(context);
        init();
    }

    public TVBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TVBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TVBanner(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    /**
     * Theme values are read first because every size below derives from them, and all findViewById
     * lookups must come after the inflate call.
     */
    private void init() {
        this.imageManager = App.graph().imageManager();
        this.appBannerFont = App.graph().fontManager().getBannerFont();

        //init meta layout config
        this.edgeMarginPx = theme.map(Theme::getEdgeMarginPx).orElse(0);

        //init banner layout config
        this.bannerEnabled = theme.map(Theme::isBannerEnabled).orElse(false);
        // flatMap is used because this getter itself returns an Optional, so an unset logo height
        // also falls back to 0.
        this.bannerLogoHeight = theme.flatMap(Theme::getBannerLogoHeight).orElse(0);
        this.appBackground = theme.map(theme -> theme.getAppBackground(getContext())).orElse(null);
        this.bannerHeight = theme.map(Theme::getBannerHeight).orElse(0f);
        this.isShowLanguage = theme.map(Theme::isShowLanguage).orElse(false);

        // initialize view
        inflate(getContext(), R.layout.codes_tv_banner, this);

        // get the banner background and apply proper dimension
        View background = findViewById(R.id.bannerBackground);

        // When the banner is enabled and its height is above 0 and at most 90 percent, the
        // background grows by 10 points: 40 becomes 50 and 90 becomes 100, while 95 stays 95. A
        // disabled banner uses the raw height.
        float bannerHeightPercent = bannerHeight;
        if (bannerEnabled) {
            if ((bannerHeight > 0) && (bannerHeightPercent <= 90f)) {
                bannerHeightPercent += 10f;
            }
        }

        // Example: a 50 percent banner on a 1080 px tall screen gives a 540 px background,
        // assuming the helper scales linearly.
        int bannerHeightInPixels = Utils.percentFromScreenHeight(bannerHeightPercent);

        RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                bannerHeightInPixels);
        background.setLayoutParams(backgroundParams);

        View bannerPoster = findViewById(R.id.bannerImageHolder);

        // 16:9 ratio
        int imageWidth = (int) (bannerHeightInPixels * 1.7777777777777777);
        // resize poster relative to banner frame size
        int imageHeight = (int) (bannerHeightInPixels * 1.1);
        // set default poster size to be a 16:9 ratio
        int posterWidth = (int) (imageHeight * 1.7777777777777777);

        // With a 540 px background, imageWidth is 960, imageHeight is 594 (10 percent taller than
        // the frame) and posterWidth is 1056, keeping the poster at 16:9 at its larger height.
        RelativeLayout.LayoutParams bannerPosterParams = (RelativeLayout.LayoutParams) bannerPoster.getLayoutParams();
        bannerPosterParams.width = posterWidth;
        bannerPosterParams.height = imageHeight;
        bannerPoster.setLayoutParams(bannerPosterParams);

        // get the logo holder view
        ImageView bannerLogo = findViewById(R.id.bannerLogo);

        // get the dimension and apply the height to the width, using a ratio
        RelativeLayout.LayoutParams bannerLogoParams = (RelativeLayout.LayoutParams) bannerLogo.getLayoutParams();

        // make the height the same as large screen height percent, and apply the a 16:* ratio with the height as the unit
        int reducedBannerLogoHeightPercent = Utils.percentFromScreenHeight(bannerLogoHeight);

        // Width is the height times 160/27, so a 54 px tall logo gets a 320 px wide box.
        bannerLogoParams.width = (int) (reducedBannerLogoHeightPercent * 5.925925925925926);
        bannerLogoParams.height = reducedBannerLogoHeightPercent;
        bannerLogo.setLayoutParams(bannerLogoParams);

        // minimum margin: 20dp or the overscan inset, whichever is larger
        int minMargins = Math.max(Utils.convertDpToPixels(20f), getResources().getDimensionPixelSize(R.dimen.overscan_inset));

        View bannerDetails = findViewById(R.id.bannerDetails);

        int detailsHeight = imageHeight;
        // The details column takes the screen width left after imageWidth (not the wider poster),
        // the edge margin and the left margin: on a 1920 px screen with 960, 0 and 48 px that
        // leaves 912 px. Its height matches the poster height.
        int detailsWidth = (Utils.percentFromScreenWidth(100f) - imageWidth - edgeMarginPx) - minMargins;

        RelativeLayout.LayoutParams bannerDetailsParams = (RelativeLayout.LayoutParams) bannerDetails.getLayoutParams();
        bannerDetailsParams.width = detailsWidth;
        bannerDetailsParams.height = detailsHeight;
        // The left margin is the larger of 20dp and the overscan inset, and the right margin is
        // cleared so the column ends exactly at its computed width.
        bannerDetailsParams.leftMargin = minMargins;
        bannerDetailsParams.rightMargin = 0;
        bannerDetails.setLayoutParams(bannerDetailsParams);

        // initialize banner elements
        bannerTitle = findViewById(R.id.bannerTitle);
        // These references are kept in fields because updateObject rewrites their text on every
        // call.
        bannerSubtitleA = findViewById(R.id.bannerSubtitleA);
        bannerSubtitleB = findViewById(R.id.bannerSubtitleB);
        bannerSubtitleC = findViewById(R.id.bannerSubtitleC);
        bannerImage = findViewById(R.id.bannerImage);

        // initialize default alpha values
        bannerSubtitleA.setAlpha(0.6f);
        // The subtitles are dimmed a little, and the brief line less so than the other two, so the
        // title stays the most prominent text.
        bannerSubtitleB.setAlpha(0.7f);
        bannerSubtitleC.setAlpha(0.6f);

        // apply fonts to all text elements
        Utils.applyFont(bannerTitle, appBannerFont);
        // Subtitles take their typefaces from other fonts but the banner font's color, so every
        // text line shares the title color.
        Utils.applyFont(bannerSubtitleA, App.graph().fontManager().getSecondaryFont(), appBannerFont.getColor());
        Utils.applyFont(bannerSubtitleB, App.graph().fontManager().getBannerSubFont(), appBannerFont.getColor());
        Utils.applyFont(bannerSubtitleC, App.graph().fontManager().getSecondaryFont(), appBannerFont.getColor());

        // if app background is a color, we're adding gradients to the left and bottom side of the banner image
        String appBackground = this.appBackground;
        // A local copy is trimmed so the field keeps its full value; non-color backgrounds skip
        // this block and the gradient views keep their layout sizes and backgrounds.
        if ((appBackground != null) && (appBackground.contains("#"))) {

            // first remove possible alpha values from app background color so we can apply different opacity
            if (appBackground.length() > 7)
                appBackground = appBackground.substring(0, 7);

            // Trimming to seven characters keeps a '#RRGGBB' form such as '#112233cc' becoming
            // '#112233'. Both gradient ends then use that same color and differ only in the two
            // appended alpha digits, fully opaque and fully clear.
            String fullAlphaColor = appBackground + "ff";
            String noAlphaColor = appBackground + "00";

            View bannerHorizontalGradientView = findViewById(R.id.bannerGradientLeft);
            // Opaque at the left edge and fading to the right over a quarter of the poster width,
            // e.g. 264 px for a 1056 px poster.
            GradientDrawable mHorizontalGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Utils.parseColor(fullAlphaColor), Utils.parseColor(noAlphaColor)});
            mHorizontalGradient.setCornerRadius(0f);
            bannerHorizontalGradientView.setBackground(mHorizontalGradient);
            RelativeLayout.LayoutParams bannerViewParams = (RelativeLayout.LayoutParams) bannerHorizontalGradientView.getLayoutParams();
            bannerViewParams.width = (int) (posterWidth * 0.25);
            bannerHorizontalGradientView.setLayoutParams(bannerViewParams);

            View bannerVerticalGradientView = findViewById(R.id.bannerGradientBottom);
            // Opaque at the bottom and fading upward over a quarter of the poster height, e.g. 148
            // px for a 594 px poster.
            GradientDrawable mVerticalGradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{Utils.parseColor(fullAlphaColor), Utils.parseColor(noAlphaColor)});
            mVerticalGradient.setCornerRadius(0f);
            bannerVerticalGradientView.setBackground(mVerticalGradient);

            RelativeLayout.LayoutParams bannerBottomGradientParams = (RelativeLayout.LayoutParams) bannerVerticalGradientView.getLayoutParams();
            bannerBottomGradientParams.height = (int) (imageHeight * 0.25);
            bannerVerticalGradientView.setLayoutParams(bannerBottomGradientParams);
        }
    }

    /**
     * A null object clears all four text lines but leaves the last loaded image in place, while a
     * disabled banner ignores every call.
     */
    public void updateObject(CODESContentObject currentObject) {

        // Only display currentObject details if there is a valid banner
        if (this.bannerEnabled) {

            String mSubtitleA = "";
            if (currentObject != null) {
                // get title and make it fit on two lines max
                String bannerTitleText = currentObject.getName();
                // Long titles get a smaller size so they fit on two lines: with a size of 40, a
                // 35-character title is shown at 28 and a 45-character one at 22.
                int titleTextSize = appBannerFont.getSize();
                if (bannerTitleText.length() >= 40) titleTextSize -= 18;
                else if (bannerTitleText.length() >= 30) titleTextSize -= 12;
                else if (bannerTitleText.length() >= 20) titleTextSize -= 6;
                bannerTitle.setTextSize(titleTextSize);
                bannerTitle.setText(bannerTitleText);

                // prepare meta for reference
                Meta curMeta = null;
                // Only videos and shows carry meta; for other types it stays null and no language
                // is added.
                if (ObjectType.VIDEO.isTypeFor(currentObject)) {
                    curMeta = ((com.prinorix.entity.Video)currentObject).getMeta();
                } else if (ObjectType.SHOW.isTypeFor(currentObject)) {
                    curMeta = ((com.prinorix.entity.Show)currentObject).getMeta();
                }

                if (ObjectType.VIDEO.isTypeFor(currentObject)) {
                    com.prinorix.entity.Video video = (Video)currentObject;
                    // Each part of the summary line ends with four spaces as a separator, so the
                    // line may end in trailing blanks.
                    if ((video.getYear() != null) && (video.getYear().length() > 0))
                        mSubtitleA += video.getYear() + "    ";
                    if (video.getOriginCountry() != null) {
                        // Country names are joined and cut to 30 characters before being added.
                        List<String> countries = StreamSupport.stream(video.getOriginCountry()).map(CountryItem::getName).collect(Collectors.toList());
                        if (countries != null && !countries.isEmpty()) {
                            mSubtitleA += Common.truncateString(StringUtils.toCommaSeparatedString(countries, 1), 30) + "    ";
                        }
                    }
                    // Live videos show the live label instead of a length. Otherwise the duration
                    // is divided by 60, rounded and labelled min, so 5430 becomes 91 min, and a
                    // zero duration adds nothing.
                    if (video.isLive()) {
                        mSubtitleA += " " + getContext().getString(R.string.live) + "    ";
                    } else if (video.getDuration() > 0.0) {
                        mSubtitleA += Math.round(video.getDuration() / 60.0) + " min    ";
                    }
                    // Any non-empty caption list adds the CC marker.
                    if ((video.getCaptions() != null) && (video.getCaptions().size() > 0)) {
                        mSubtitleA += " (CC)    ";
                    }

                    // show if there is a language
                    if (isShowLanguage) {
                        if ((curMeta != null) && (curMeta.getLanguage() != null) && (curMeta.getLanguage().length() > 0)) {
                            mSubtitleA += " " + curMeta.getLanguage();
                        }
                    }

                } else if (ObjectType.SHOW.isTypeFor(currentObject)) {
                    com.prinorix.entity.Show show = (com.prinorix.entity.Show)currentObject;
                    if ((show.getYear() != null) && (show.getYear().length() > 0))
                        mSubtitleA += show.getYear() + "    ";

                    // add pluralized number of episodes
                    Integer episodes = 1;
                    // A child count of 0 or less is shown as 1, so the line never reads 0
                    // episodes, and exactly 1 picks the singular label.
                    if (show.getChildren() > 0) {
                        episodes  = show.getChildren();
                    }
                    mSubtitleA += episodes + " " + (episodes == 1 ? getResources().getString(R.string.episode) : getResources().getString(R.string.episodes));

                    // show if there is a language
                    if (isShowLanguage) {
                        if ((curMeta != null) && (curMeta.getLanguage() != null) && (curMeta.getLanguage().length() > 0)) {
                            mSubtitleA += " " + curMeta.getLanguage();
                        }
                    }
                } else if (ObjectType.COLLECTION.isTypeFor(currentObject)) {
                    Collection collection = (Collection) currentObject;
                    // Collections and playlists are both counted in items, with the same floor of
                    // 1 as shows.
                    Integer seasons = 1;
                    if (collection.getChildren() > 0) {
                        seasons  = collection.getChildren();
                    }
                    mSubtitleA += "" + seasons + " " + (seasons == 1 ? getResources().getString(R.string.item) : getResources().getString(R.string.items));
                } else if (ObjectType.PLAYLIST.isTypeFor(currentObject)) {
                    CODESPlaylist playlist = (CODESPlaylist) currentObject;
                    Integer items = 1;
                    if (playlist.getChildren() > 0) {
                        items  = playlist.getChildren();
                    }
                    mSubtitleA += "" + items + " " + (items == 1 ? getResources().getString(R.string.item) : getResources().getString(R.string.items));
                }

                bannerSubtitleA.setText(mSubtitleA);

                // get the brief or description
                String briefText = currentObject.getBrief() != null && currentObject.getBrief().length() > 0 ? currentObject.getBrief() : currentObject.getDescription();
                // The brief is preferred and the description used only when the brief is null or
                // empty. Longer text is cut to its first 255 characters.
                if (briefText != null && briefText.length() > 255) briefText = briefText.substring(0, 255);

                // title details
                bannerSubtitleB.setText(briefText);

                // Builds the multi-line credits shown under the brief.
                String bannerDetailsText = getBannerMetaDetails(currentObject, 80);
                bannerSubtitleC.setText(bannerDetailsText);

                // if there is a banner image display it, otherwise the widescreen thumbnail, otherwise the thumbnail
                String bannerImageUrl = currentObject.getBannerUrl();
                // Falls back from the banner image to the widescreen thumbnail, then to the plain
                // thumbnail, when each earlier URL is null or empty.
                if (TextUtils.isEmpty(bannerImageUrl)) {
                    bannerImageUrl = currentObject.getWidescreenThumbnailUrl();
                }

                if (TextUtils.isEmpty(bannerImageUrl)) {
                    bannerImageUrl = currentObject.getThumbnailUrl();
                }
                // Loading is handed to the shared image manager, which fills bannerImage.
                imageManager.displayImage(bannerImageUrl, bannerImage);
            } else {
                // Only text is cleared here; bannerImage is not reset.
                bannerTitle.setText("");
                bannerSubtitleA.setText("");
                bannerSubtitleB.setText("");
                bannerSubtitleC.setText("");
            }
        }
    }

    /**
     * Returns up to three lines, one each for categories, directors and actors, each list cut to
     * 40 characters. Types other than video and show, or a null meta, give an empty string.
     */
    private String getBannerMetaDetails(CODESContentObject currentObject, Integer stringSize) {

        String bannerMetaDetails = "";

        Meta curMeta = null;
        if (ObjectType.VIDEO.isTypeFor(currentObject)) {
            curMeta = ((com.prinorix.entity.Video)currentObject).getMeta();
        } else if (ObjectType.SHOW.isTypeFor(currentObject)) {
            curMeta = ((com.prinorix.entity.Show)currentObject).getMeta();
        }

        if (curMeta != null) {
            List<String> categories = curMeta.getCategories();
            // A null or empty list adds no line, so an item with no credits gives an empty third
            // subtitle.
            if (categories != null && !categories.isEmpty()) {
                bannerMetaDetails = Common.truncateString(StringUtils.toCommaSeparatedString(categories, 3), 40);
            }

            List<String> directors = curMeta.getDirectors();
            if (directors != null && !directors.isEmpty()) {
                // The newline is added only after earlier text, so the block never starts with a
                // blank line.
                if (bannerMetaDetails.length() > 0) bannerMetaDetails += "\n";
                // The label is plural only when more than one director is listed.
                bannerMetaDetails += (directors.size() > 1 ? getResources().getString(R.string.directors) + ": " : getResources().getString(R.string.director) + ": ") + Common.truncateString(StringUtils.toCommaSeparatedString(directors, 3), 40);
            }

            List<String> actors = curMeta.getActors();
            if (actors != null && !actors.isEmpty()) {
                if (bannerMetaDetails.length() > 0) bannerMetaDetails += "\n";
                bannerMetaDetails += "" + getResources().getString(R.string.starring) + ": " + Common.truncateString(StringUtils.toCommaSeparatedString(actors, 3), 40);
            }
        }

        return bannerMetaDetails;

    }


}
