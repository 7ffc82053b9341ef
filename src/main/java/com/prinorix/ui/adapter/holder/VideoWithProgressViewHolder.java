/*
 * Adds a playback progress bar to the episode item, shown only while the item is selected.
 * Progress comes from PlaybackProgressTracker rather than the video's own last-watched field. The
 * constructor reads theme and constants flags, styles the bar, and turns off the selected border
 * on the root view, which must be a RoundRectLayout. update resizes the thumbnail container and
 * refreshes the bar; showDetails sets the bar's visibility.
 */
package com.prinorix.ui.adapter.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.prinorix.R;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.Video;
import com.prinorix.entity.Watched;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.ui.view.custom.RoundRectLayout;
import com.prinorix.utils.DrawableUtils;
import com.prinorix.utils.Size;
import com.prinorix.utils.Utils;
import com.prinorix.video.PlaybackProgressTracker;

import java.util.concurrent.TimeUnit;

public class VideoWithProgressViewHolder extends EpisodeViewHolder {

    private ProgressBar progressBar;

    private final boolean contentDetailsDisableProgressBar;
    private final int appSecondaryColor;
    private final boolean videoDetailViewEnabled;

    public VideoWithProgressViewHolder(Arguments arguments) {
        super(arguments);

        contentDetailsDisableProgressBar = theme.map(Theme::isContentDetailsDisableProgressBar).orElse(false);
        appSecondaryColor = theme.map(Theme::getAppSecondaryColor).orElse(0);
        videoDetailViewEnabled = constants.map(Constants::isVideoDetailViewEnabled).orElse(false);

        // initProgressBar reads contentDetailsDisableProgressBar and appSecondaryColor, so both
        // must be assigned before it runs.
        initProgressBar();

        ((RoundRectLayout) itemView).setSupportSelectedBorder(false);
    }

    private void initProgressBar() {
        progressBar = itemView.findViewById(R.id.progressBar);
        progressBar.setProgressDrawable(DrawableUtils.generateProgressDrawable(appColor, appSecondaryColor));
        // The bar is a quarter of the edge margin tall with half the margin above it, so an 8 px
        // margin gives 2 px after a 4 px gap.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, edgeMarginPx / 4);
        params.setMargins(0, edgeMarginPx / 2, 0, 0);
        progressBar.setLayoutParams(params);
        if (contentDetailsDisableProgressBar) progressBar.setVisibility(View.GONE);
    }

    @Override
    public void update(int position, CODESContentObject data, Row row) {
        super.update(position, data, row);

        final RoundRectLayout layout = itemView.findViewById(R.id.item_layout);
        applyThemeForImageLayout(layout);

        // The cast is unchecked; this holder must only receive Video data.
        final Video video = (Video) data;
        PlaybackProgressTracker.applyWatchedStateForObject(video);

        updateProgressBar(video);
    }

    /**
     * The tracker's value is treated as milliseconds and truncated to whole seconds to match the
     * duration, so 95,500 ms becomes 95 s against a 600 s duration. A zero duration uses a max of
     * 100, and a completed video fills the bar.
     */
    private void updateProgressBar(Video data) {
        boolean itemCompleted = data.getWatched().map(Watched::isCompleted).orElse(false);
        int videoDurationSeconds = (int) data.getDuration();
        long videoPlaybackProgress = PlaybackProgressTracker.getPlaybackProgress(data);
        int userVideoProgress = (int) TimeUnit.MILLISECONDS.toSeconds(videoPlaybackProgress);

        progressBar.setMax(videoDurationSeconds == 0 ? 100 : videoDurationSeconds);
        progressBar.setProgress(itemCompleted ? progressBar.getMax() : userVideoProgress);
    }

    /**
     * Sizes the thumbnail container from the row format at the current scale factor, and applies
     * corners and border only when the theme enables them. The shadow is always applied.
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
    public void showDetails(boolean select) {
        super.showDetails(select);
        // Uses itemView.isSelected() rather than the select argument. The bar shows only when not
        // disabled, the item is selected, and the row is assets or the detail view is off.
        progressBar.setVisibility((!contentDetailsDisableProgressBar && itemView.isSelected() && (arguments.isAssets() || !videoDetailViewEnabled)) ? View.VISIBLE : View.GONE);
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
