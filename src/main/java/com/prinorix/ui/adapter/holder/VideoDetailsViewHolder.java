/*
 * Binds a Video into a details item with thumbnail, texts, play icon, progress bar and optional
 * playlist, download and favorite buttons. Feature flags read once in the constructor decide which
 * buttons are visible and which are refreshed on each update. update first resizes the image
 * layout and applies stored watched state to the video, then refreshes each enabled control. The
 * playlist and favorite handlers ask the user to log in when the app has no token. showDetails,
 * run on selection changes, toggles the favorite button on TV and recomputes the progress bar's
 * visibility.
 */
package com.prinorix.ui.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.Video;
import com.prinorix.entity.Watched;
import com.prinorix.manager.ContentManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.ui.CODESMainActivity;
import com.prinorix.ui.utils.DownloadButtonDelegate;
import com.prinorix.ui.view.custom.RoundRectLayout;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.DrawableUtils;
import com.prinorix.utils.SharedPreffUtils;
import com.prinorix.video.PlaybackProgressTracker;

public class VideoDetailsViewHolder extends DetailsBaseItemViewHolder {

    private ImageView play;
    private ProgressBar progressBar;
    private ImageView btnAddToPlayList;
    private CheckBox chDownload;
    private CheckBox chFavorites;

    /**
     * One delegate per holder, reused for every video bound to it.
     */
    private final DownloadButtonDelegate downloadButtonDelegate = new DownloadButtonDelegate();

    private final boolean playListEnabled;
    private final boolean downloadsEnabled;
    private final boolean favoritesEnabled;
    private final boolean contentDetailsDisableProgressBar;
    private final int appSecondaryColor;
    /**
     * These repeat flags the base class keeps private, so this subclass reads them again.
     */
    private final boolean generalShowMinimalDetails;
    private final boolean videoDetailViewEnabled;

    public VideoDetailsViewHolder(Arguments arguments) {
        super(arguments.setType(HolderType.VIDEO));
        playListEnabled = constants.map(Constants::isPlayListsEnabled).orElse(false);
        downloadsEnabled = constants.map(Constants::isDownloadsEnabled).orElse(false);
        favoritesEnabled = constants.map(Constants::isFavoritesEnabled).orElse(false);
        contentDetailsDisableProgressBar = theme.map(Theme::isContentDetailsDisableProgressBar).orElse(false);
        appSecondaryColor = theme.map(Theme::getAppSecondaryColor).orElse(0);
        generalShowMinimalDetails = theme.map(Theme::isGeneralShowMinimalDetails).orElse(false);
        videoDetailViewEnabled = constants.map(Constants::isVideoDetailViewEnabled).orElse(false);

        // Title and description are set up before the base update ever runs, so it fills both
        // views.
        setUpTitle();
        setUpDescription();

        btnAddToPlayList = itemView.findViewById(R.id.addToPlayListBtn);
        CODESViewUtils.applyPressedEffect(btnAddToPlayList);
        CODESViewUtils.setVisibility(btnAddToPlayList, playListEnabled ? View.VISIBLE : View.GONE);

        chDownload = itemView.findViewById(R.id.downloadBtn);
        CODESViewUtils.applyPressedEffect(chDownload);
        // Downloads and favorites stay hidden in minimal mode even when enabled. The playlist
        // button ignores that mode.
        CODESViewUtils.setVisibility(chDownload, (downloadsEnabled && !generalShowMinimalDetails) ? View.VISIBLE : View.GONE);

        // TV and touch layouts put the favorite button under different ids.
        if (Common.isTV()) {
            chFavorites = itemView.findViewById(R.id.checkFaveBtnTV);
        } else {
            chFavorites = itemView.findViewById(R.id.checkFaveBtn);
        }
        CODESViewUtils.applyPressedEffect(chFavorites);
        CODESViewUtils.setVisibility(chFavorites, (favoritesEnabled && !generalShowMinimalDetails) ? View.VISIBLE : View.GONE);

        progressBar = itemView.findViewById(R.id.progressBar);
        progressBar.setProgressDrawable(DrawableUtils.generateProgressDrawable(appColor, appSecondaryColor));
        // The bar is a quarter of the edge margin tall, with half the margin above it. A 16 px
        // margin gives a 4 px bar after an 8 px gap. Integer division means a margin under 4 px
        // gives a zero-height bar.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, edgeMarginPx / 4);
        params.setMargins(0, edgeMarginPx / 2, 0, 0);
        progressBar.setLayoutParams(params);

        play = itemView.findViewById(R.id.play);
        play.setImageResource(R.drawable.button_play);
        if (contentDetailsDisableProgressBar) progressBar.setVisibility(View.GONE);
    }

    @Override
    public void update(int position, CODESContentObject data, Row row) {
        super.update(position, data, row);

        // The item_layout container is resized on every bind, using the current row format.
        final RoundRectLayout layout = itemView.findViewById(R.id.item_layout);
        applyThemeForImageLayout(layout);

        // The cast is unchecked, so this holder must only be bound to Video data.
        final Video video = (Video) data;
        // Runs before the controls below read the video's watched and progress values.
        PlaybackProgressTracker.applyWatchedStateForObject(video);

        if (playListEnabled) {
            updateAddToPlayList(video);
        }

        if (downloadsEnabled) {
            downloadButtonDelegate.setUpDownloadsBtn(itemView.getContext(), video, chDownload);
        }

        if (favoritesEnabled) {
            updateFavorites(video);
        }

        updateProgressBar(video);

        ContentManager.updatePlayIcon(video, play, arguments.isForceWideScreen(), false);
    }

    /**
     * Works in seconds. The max is the duration, or 100 when the duration is 0, and a completed
     * video fills the bar. For example, duration 1200 with 300 watched shows a quarter; completed
     * shows 1200 of 1200.
     */
    private void updateProgressBar(Video data) {
        boolean itemCompleted = data.getWatched().map(Watched::isCompleted).orElse(false);
        int videoDurationSeconds = (int) data.getDuration();
        int userVideoProgress = (int) data.getLastWatchedSec();

        progressBar.setMax(videoDurationSeconds == 0 ? 100 : videoDurationSeconds);
        progressBar.setProgress(itemCompleted ? progressBar.getMax() : userVideoProgress);
    }

    /**
     * The icon reflects current playlist membership. A tap without a token shows the login alert.
     * If the video is not yet in a playlist, the add screen opens only when the context is
     * CODESMainActivity; otherwise the tap does nothing. If it is already in one, the tap goes to
     * onClickObject.
     */
    private void updateAddToPlayList(Video data) {
        btnAddToPlayList.setImageResource(data.isAddedToPlaylist() ? R.drawable.button_unlist : R.drawable.button_list);
        btnAddToPlayList.setOnClickListener(v -> {
            if (TextUtils.isEmpty(App.getInstance().getToken())) {
                showLoginAlert(R.string.need_login_playlists, R.string.event_locked_alert);
            } else if (!data.isAddedToPlaylist()) { // add video to playlist
                if (v.getContext() instanceof CODESMainActivity) {
                    ((CODESMainActivity) v.getContext()).openAddToPlayListScreen(data);
                }
            } else {
                onClickObject(v, data);
            }
        });
    }

    private void updateFavorites(Video data) {
        // Clearing the listener first lets the bound state be restored on a recycled holder
        // without firing the previous video's add or delete.
        chFavorites.setOnCheckedChangeListener(null);
        chFavorites.setChecked(data.isFavorite());
        chFavorites.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (TextUtils.isEmpty(App.getInstance().getToken())) {
                App.graph().analyticsManager().logEventWithUserState(R.string.event_selected_add_favorite);

                // Favoriting needs a login, so the check is undone and the alert shown instead.
                buttonView.setChecked(false);
                showLoginAlert(R.string.favorite_mark_description, R.string.event_favorite);
            } else {
                if (buttonView.isChecked()) {
                    App.graph().analyticsManager().logEventWithUserState(R.string.event_selected_add_favorite);

                    App.graph().localContentManager().addFavorite(data);

                    // The explanatory popup appears on the first add only; the preference is
                    // cleared right after showing it.
                    if (SharedPreffUtils.isEnableFavoritesPopup()) {
                        DialogUtils.showAlert(itemView.getContext(), R.string.favorite_adding_title, R.string.favorite_adding_description);
                        SharedPreffUtils.disableFavoritesPopup();
                    }
                } else {
                    App.graph().analyticsManager().logEventWithUserState(R.string.event_selected_remove_favorite);

                    App.graph().localContentManager().deleteFavorite(data.getPrimaryId());
                }
            }
        });
    }

    @Override
    public void showDetails(boolean select) {
        super.showDetails(select);

        // In minimal mode, with the detail view on outside assets, the item is treated as
        // unselected, so on TV the favorite button stays hidden.
        if (generalShowMinimalDetails && videoDetailViewEnabled && !arguments.isAssets()) {
            select = false;
        }

        if (Common.isTV()) {
            if (select) {
                if (favoritesEnabled) chFavorites.setVisibility(View.VISIBLE);
            } else {
                if (favoritesEnabled) chFavorites.setVisibility(View.GONE);
            }
        }

        // Since && binds tighter than ||, the bar is GONE when the theme disables it, or when the
        // row is not assets and the detail view is on.
        progressBar.setVisibility(contentDetailsDisableProgressBar || !arguments.isAssets() && videoDetailViewEnabled ? View.GONE : View.VISIBLE);
    }
}
