/*
 * Episode search result list. newInstance packs title, key and video type into arguments, and
 * sendRequest passes them with the paging start index to the API client's episode search. The
 * reply goes to the inherited onDataReceived. Configuration flags read in onCreate choose the
 * adapter layout and decide whether a long press or play/pause toggles a favorite. openInfo pushes
 * an episode description over the row onto the child back stack.
 */
package com.prinorix.ui.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.Video;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.ui.adapter.AdapterParameters;
import com.prinorix.ui.adapter.GeneralRecyclerItemsAdapter;
import com.prinorix.ui.base.rows.EpisodeDescriptionFragment;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.SharedPreffUtils;

import timber.log.Timber;

@SuppressWarnings("rawtypes")
public class SearchEpisodeListFragment extends BaseSearchListFragment {

    /**
     * Both flags come from constants in onCreate and default to false when no constants are
     * available.
     */
    protected boolean videoDetailViewEnabled;
    protected boolean favoritesEnabled;

    /**
     * videoType is passed to the episode search.
     */
    public static SearchEpisodeListFragment newInstance(String title, String key, String videoType) {
        SearchEpisodeListFragment fragment = new SearchEpisodeListFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_TITLE, title);
        args.putString(PARAM_KEY, key);
        args.putString(PARAM_VIDEO_TYPE, videoType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoDetailViewEnabled = constants.map(Constants::isVideoDetailViewEnabled).orElse(false);
        favoritesEnabled = constants.map(Constants::isFavoritesEnabled).orElse(false);
    }

    @Override
    protected void openInfo(CODESObject object) {
        // Casts to Video and replaces the row container; adding to the back stack lets Back return
        // to the result list.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.layoutRow, EpisodeDescriptionFragment.newInstance((Video) object))
                .addToBackStack(null)
                .commit();
    }

    @Override
    protected void sendRequest(int startIndex) {
        // Without an API client no request is sent, so onDataReceived is never called for this
        // page.
        if (App.graph().apiClient() != null) {
            App.graph().apiClient().searchEpisode(key, videoType, startIndex, this::onDataReceived);
        }
    }

    @Override
    protected void setUpAdapter() {
        // The general details layout takes priority over the video detail layout; the Row is set
        // on the adapter in onDataReceived before any items are added.
        if (generalShowDetails) {
            AdapterParameters adapterParameters = new AdapterParameters.Builder()
                    .showDetailsBellow(true)
                    .wideScreenMode(true)
                    .isInAssets(false)
                    .build();
            adapter = GeneralRecyclerItemsAdapter.newInstance(this, adapterParameters);
        } else if (videoDetailViewEnabled) {
            AdapterParameters adapterParameters = new AdapterParameters.Builder()
                    .showVideoDetails(videoDetailViewEnabled)
                    .wideScreenMode(true)
                    .isInAssets(false)
                    .build();
            adapter = GeneralRecyclerItemsAdapter.newInstance(this, adapterParameters);
        } else {
            super.setUpAdapter();
        }
    }

    @Override
    public boolean onAudioTrackPressed(View v) {
        return false;
    }

    @Override
    public boolean onCaptionsPressed(View v) {
        return false;
    }

    @Override
    public void showLoginAlert(int title, int analyticEvent) {
        DialogUtils.showLoginAlert(getActivity(), title, analyticEvent, (dialog, which) -> {
            App.graph().analyticsManager().logEvent(analyticEvent, "Alert", "Login/Register");
            redirectToNav("loginregister");
        });
    }

    /**
     * The parent handler runs first, then the selected episode's favorite state is toggled when
     * favorites are enabled.
     */
    @Override
    public boolean onElementActionLongPress(View v) {
        super.onElementActionLongPress(v);
        if (favoritesEnabled) {
            Video video = (Video) adapter.getSelectedItem();
            // An empty token means no logged-in user, so a login prompt is shown instead of
            // changing favorites.
            if (TextUtils.isEmpty(App.getInstance().getToken())) {
                App.graph().analyticsManager().logEventWithUserState(R.string.event_selected_add_favorite);
                showLoginAlert(R.string.favorite_mark_description, R.string.event_favorite);
            } else {
                Timber.d("position: %s", adapter.getSelectedItemPosition());
                if (video.isFavorite()) {
                    App.graph().analyticsManager().logEventWithUserState(R.string.event_selected_remove_favorite);
                    App.graph().localContentManager().deleteFavorite(video.getPrimaryId());
                } else {
                    App.graph().analyticsManager().logEventWithUserState(R.string.event_selected_add_favorite);
                    App.graph().localContentManager().addFavorite(video);
                    // The explanatory popup appears on the first add only, because showing it
                    // disables it for later adds.
                    if (SharedPreffUtils.isEnableFavoritesPopup()) {
                        DialogUtils.showAlert(getActivity(), R.string.favorite_adding_title, R.string.favorite_adding_description);
                        SharedPreffUtils.disableFavoritesPopup();
                    }
                }
                // Redraws only the selected item so its favorite state is refreshed.
                adapter.notifyItemChanged(adapter.getSelectedItemPosition());
            }
            // The press counts as handled only when favorites are enabled; otherwise false lets
            // default handling proceed.
            return true;
        }
        return false;
    }

    @Override
    public boolean onActionPlayPause(View v) {
        super.onActionPlayPause(v);
        // Play/pause toggles the favorite the same way a long press does and returns that result.
        return onElementActionLongPress(v);
    }
}
