/*
 * Base for content items that show a title and description under the thumbnail. Theme and
 * constants flags are read once at construction and applied at each bind. Subclasses call
 * setUpTitle and setUpDescription from their constructors; update fills only the views that were
 * set up, because it null-checks each one. update marks 4K titles, can prefix a season and episode
 * tag, and in minimal mode replaces the description with a short live, duration or child-count
 * label. On TV, showDetails shows or hides both texts with selection.
 */
package com.prinorix.ui.adapter.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESPlaylist;
import com.prinorix.entity.Collection;
import com.prinorix.entity.ObjectType;
import com.prinorix.entity.Show;
import com.prinorix.entity.Video;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.ui.view.custom.RoundRectLayout;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.Size;
import com.prinorix.utils.Utils;

public abstract class DetailsBaseItemViewHolder extends BaseItemViewHolder {

    private TextView detailsTitle;
    private TextView detailsDescription;

    /**
     * These fonts are not final because setUpTitle and setUpDescription swap in the italic variant
     * before applying it. The swap must come before applyFont for the italic setting to take
     * effect.
     */
    private FontManager.Font primaryFont = App.graph().fontManager().getPrimaryFont();
    private FontManager.Font secondaryFont = App.graph().fontManager().getSecondaryFont();
    private final boolean italicContentFontsEnabled;
    private final boolean contentDetailsDisableSubtitle;
    private final boolean showMinimalDetails;
    private final boolean videoDetailViewEnabled;
    private final int homeItemDetailsColor;
    private final boolean showSeasonEpisodeNum;

    DetailsBaseItemViewHolder(Arguments arguments) {
        super(arguments);

        // Each flag falls back to false, and the details color to 0, when the theme or constants
        // are absent.
        this.contentDetailsDisableSubtitle = theme
                .map(Theme::isContentDetailsDisableSubtitle)
                .orElse(false);

        italicContentFontsEnabled = theme
                .map(Theme::isItalicContentFontsEnabled)
                .orElse(false);

        this.showMinimalDetails = theme.map(
                Theme::isGeneralShowMinimalDetails
        ).orElse(false);

        videoDetailViewEnabled = constants.map(Constants::isVideoDetailViewEnabled)
                .orElse(false);

        homeItemDetailsColor = theme.map(Theme::getHomeItemDetailsColor).orElse(0);

        showSeasonEpisodeNum = theme.map(Theme::isShowSeasonEpisodeNum).orElse(false);
    }

    /**
     * The title gets the edge margin on every side. The description below only gets left padding.
     */
    void setUpTitle() {
        if (italicContentFontsEnabled) primaryFont = App.graph().fontManager().getPrimaryItalicFont();
        detailsTitle = itemView.findViewById(R.id.detailsTitle);
        Utils.applyFont(detailsTitle, primaryFont, textColor);
        CODESViewUtils.setMargins(detailsTitle, edgeMarginPx);
    }

    void setUpDescription() {
        if (italicContentFontsEnabled) secondaryFont = App.graph().fontManager().getSecondaryItalicFont();
        detailsDescription = itemView.findViewById(R.id.detailsDescription);
        Utils.applyFont(detailsDescription, secondaryFont, textColor);
        if (showMinimalDetails) {
            // Minimal mode fixes the description at three lines, whatever its length.
            detailsDescription.setLines(3);
        }
        detailsDescription.setPadding(edgeMarginPx, 0, 0, 0);
    }

    /**
     * Sizes the thumbnail container from the row format at the current scale factor. For example,
     * a 320 by 180 px size gives an aspect ratio of about 1.78. Corner radius and border are
     * applied only when the theme enables them; the shadow is always set, with its alpha adjusted
     * by the theme opacity.
     */
    void applyThemeForImageLayout(final RoundRectLayout layout) {
        Size size = format.getRowSizePx(arguments.getScaleFactor(), false);
        int width = size.getWidth();
        int height = size.getHeight();
        layout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        layout.setAspectRatio((double) width / height);

        if (roundCorners)
            layout.setCornerRadius(contentThumbRadius);

        if (contentBorderEnabled)
            layout.setBorderPx(borderColor, borderThicknessPx);

        layout.setShadow(Utils.adjustAlpha(shadowColor, shadowOpacity), shadowRadius);
    }

    @Override
    public void update(int position, CODESContentObject data, Row row) {
        super.update(position, data, row);

        // The null check covers subclasses that never called setUpTitle.
        if (detailsTitle != null) {
            String title = data.getName();

            // Only Video and Show are checked for 4K. The uhd_prefix string resource takes the
            // plain name as its argument.
            if (data instanceof Video) {
                if (((Video) data).isSupport4K()) {
                    title = itemView.getContext().getString(R.string.uhd_prefix, title);
                }
            } else if (data instanceof Show) {
                if (((Show) data).isSupport4K()) {
                    title = itemView.getContext().getString(R.string.uhd_prefix, title);
                }
            }

            detailsTitle.setText(title);

            // The details color overrides the font color only for rows outside the assets section,
            // compared case-insensitively. A null row keeps the color set in setUpTitle.
            if (row != null && !"assets".equalsIgnoreCase(row.getSection())) {
                detailsTitle.setTextColor(homeItemDetailsColor);
            }
        }

        if (detailsDescription != null) {
            String desc = data.getDescription();

            if (showSeasonEpisodeNum && data instanceof Video) {
                final Video video = (Video) data;
                // Both numbers must be present. For example, season 2, episode 5 with description
                // "Pilot" becomes "S2E5 - Pilot".
                if (video.getSeasonNum() != null && video.getEpisodeNum() != null){
                    desc = "S" + video.getSeasonNum() + "E" + video.getEpisodeNum() + " - " + desc;
                }
            }

            // Minimal mode overwrites desc, dropping any season prefix built above. A live video
            // always shows (LIVE). Otherwise, when the detail view is off or the row is assets, a
            // video shows its formatted duration. Shows, collections and playlists show a child
            // count, singular only for exactly 1: 1 episode, 3 episodes, 0 items. When the detail
            // view is on outside assets, or for any other type, the description is empty.
            if (showMinimalDetails) {
                if (ObjectType.VIDEO.isTypeFor(data)) {
                    Video videoData = (Video) data;
                    if (videoData.isLive()) {
                        desc = "(LIVE)\n";
                    }
                    else if (!videoDetailViewEnabled || arguments.isAssets()) {
                        desc = "(" + Utils.stringForTime((int) videoData.getDuration()) + ")\n";
                    } else {
                        desc = "";
                    }
                } else if (ObjectType.SHOW.isTypeFor(data)) {
                    if (!videoDetailViewEnabled || arguments.isAssets()) {
                        Show showData = (Show) data;
                        desc = showData.getChildren()
                                + " "
                                + (showData.getChildren() == 1
                                ? App.getInstance().getApplicationContext().getString(R.string.episode)
                                : App.getInstance().getApplicationContext().getString(R.string.episodes));
                    } else {
                        desc = "";
                    }
                } else if (ObjectType.COLLECTION.isTypeFor(data)) {
                    if (!videoDetailViewEnabled || arguments.isAssets()) {
                        Collection collectionData = (Collection) data;
                        desc = collectionData.getChildren()
                                + " "
                                + (collectionData.getChildren() == 1
                                ? App.getInstance().getApplicationContext().getString(R.string.item)
                                : App.getInstance().getApplicationContext().getString(R.string.items));
                    } else {
                        desc = "";
                    }
                } else if (ObjectType.PLAYLIST.isTypeFor(data)) {
                    if (!videoDetailViewEnabled || arguments.isAssets()) {
                        CODESPlaylist playListData = (CODESPlaylist) data;
                        desc = playListData.getChildren()
                                + " "
                                + (playListData.getChildren() == 1
                                ? App.getInstance().getApplicationContext().getString(R.string.item)
                                : App.getInstance().getApplicationContext().getString(R.string.items));
                    } else {
                        desc = "";
                    }
                } else {
                    desc = "";
                }
            }

            detailsDescription.setText(desc);

            if (row != null && !"assets".equalsIgnoreCase(row.getSection())) {
                detailsDescription.setTextColor(homeItemDetailsColor);
            }
        }

        // Applied after every bind. It uses detailsDescription without a null check, so a subclass
        // that sets this theme flag must have called setUpDescription.
        if (contentDetailsDisableSubtitle) {
            detailsDescription.setVisibility(View.GONE);
        }
    }

    /**
     * Only acts on TV and only when both texts were set up. Deselecting uses INVISIBLE rather than
     * GONE, so the texts keep their space and the item does not change height.
     */
    @Override
    public void showDetails(boolean select) {
        super.showDetails(select);

        if (detailsTitle != null && detailsDescription != null && Common.isTV()) {
            if (select) {
                detailsTitle.setVisibility(View.VISIBLE);
                detailsDescription.setVisibility(contentDetailsDisableSubtitle ? View.GONE : View.VISIBLE);
            } else {
                detailsTitle.setVisibility(View.INVISIBLE);
                detailsDescription.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    boolean hasDetailsBellow() {
        return true;
    }

    @Override
    protected boolean supportInlineOverlay() {
        return false;
    }
}
