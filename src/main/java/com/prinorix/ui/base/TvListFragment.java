/*
 * Base TV list row that keeps focus on the row view itself and moves a selection inside its
 * adapter from D-pad keys. setUpNavigation sends key events through a KeyNavigationDispatcher back
 * into the callbacks here. Left and right shift the adapter's selected position and smoothly
 * scroll to it, while up, down and most other keys return false to report them unhandled. Focus
 * changes redraw the selected item and refresh the parent's footer. An observer on the
 * playing-content live data updates the matching item unless it is a linear video.
 */
package com.prinorix.ui.base;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearSmoothScroller;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.ObjectType;
import com.prinorix.entity.Video;
import com.prinorix.livedata.PlayingContentLiveData;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.tv.util.KeyNavigationCallback;
import com.prinorix.tv.util.KeyNavigationDispatcher;
import com.prinorix.ui.assets.lists.BaseListFragment;
import com.prinorix.ui.view.custom.tv.TvSmoothScroller;

import timber.log.Timber;

public abstract class TvListFragment extends BaseListFragment implements KeyNavigationCallback {

    protected boolean bannerEnabled;

    private final KeyNavigationDispatcher navigationDispatcher = new KeyNavigationDispatcher(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the inherited theme; when no theme is configured the banner is off.
        bannerEnabled = theme.map(Theme::isBannerEnabled).orElse(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpNavigation(view);
        PlayingContentLiveData.instance().observe(getViewLifecycleOwner(), playingItem -> {
            // Linear videos are skipped; any other playing item is passed to the adapter to
            // refresh its row.
            if (adapter != null && !isLinearVideo(playingItem)) {
                adapter.updateItem(playingItem);
            }
        });
    }

    private boolean isLinearVideo(CODESContentObject object) {
        // The cast runs only after the type check passes, because && stops at the first false
        // operand.
        return ObjectType.VIDEO.isTypeFor(object) && ((Video)object).checkVideoType("linear");
    }

    private void setUpNavigation(View view) {
        view.setFocusable(true);
        // Focus stays on the row, which gets the keys, and never moves into its list.
        ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        view.setOnKeyListener(navigationDispatcher);
        view.setOnFocusChangeListener((v, hasFocus) -> updateSelectedView(hasFocus));
    }

    /**
     * notifyItemChanged can throw IllegalStateException while the RecyclerView is computing a
     * layout or scrolling; the exception is logged and that redraw is skipped.
     */
    protected void updateSelectedView(boolean hasFocus) {
        if (adapter != null) {
            Timber.d("onFocusChanged: %s %s", hasFocus, this);
            adapter.setFocusedRow(hasFocus);
            final int currentItem = adapter.getSelectedItemPosition();
            try {
                adapter.notifyItemChanged(currentItem);
            } catch (IllegalStateException e){
                Timber.d("updateSelectedView Scrolling, don't update");
            }
            if (hasFocus) {
                updateParentFooter();
            }
        }
    }

    /**
     * Called after each selection move and whenever the row gains focus.
     */
    public abstract void updateParentFooter();

    @Override
    public boolean onNavigationUp(View view) {
        return false;
    }

    @Override
    public boolean onNavigationDown(View view) {
        return false;
    }

    @Override
    public boolean onNavigationLeft(View view) {
        selectPrevItem();
        return true;
    }

    @Override
    public boolean onNavigationRight(View view) {
        selectNextItem();
        return true;
    }

    /**
     * Opens only when the selected position has a laid-out view holder; a selection that is off
     * screen does nothing.
     */
    private void openSelectedItem(CODESContentObject object) {
        if (recyclerView != null &&
                adapter != null
                && recyclerView.findViewHolderForLayoutPosition(adapter.getSelectedItemPosition()) != null) {
            onAdapterItemClicked(recyclerView.findViewHolderForLayoutPosition(adapter.getSelectedItemPosition()).itemView, object);
        }
    }


    /**
     * Assumes adapter and layoutManager are set. The scroll is posted to a handler on the current
     * thread, so it starts after the current key event is handled, targeting the new position.
     */
    public void selectNextItem() {
        Timber.d("dpadRight: %s", this);
        adapter.nextSelectedPosition();
        LinearSmoothScroller smoothScroller = new TvSmoothScroller(getContext());
        smoothScroller.setTargetPosition(adapter.getSelectedItemPosition());
        Handler handler = new Handler();
        handler.post(() -> layoutManager.startSmoothScroll(smoothScroller));
        updateParentFooter();
    }

    /**
     * Mirrors selectNextItem, stepping the selection back by one before scrolling to it.
     */
    public void selectPrevItem() {
        Timber.d("dpadLeft: %s", this);
        adapter.prevSelectedPosition();
        final int currentItem = adapter.getSelectedItemPosition();
        Timber.d("currentItem: %s", currentItem);
        LinearSmoothScroller smoothScroller = new TvSmoothScroller(getContext());
        smoothScroller.setTargetPosition(currentItem);
        Handler handler = new Handler();
        handler.post(() -> layoutManager.startSmoothScroll(smoothScroller));
        updateParentFooter();
    }

    /**
     * While a linear video is playing, the selected item is routed directly instead of through the
     * item click handler.
     */
    @Override
    public boolean onElementAction(View v) {
        final CODESContentObject itemToAction = adapter.getSelectedItem();
        if (ConfigurationManager.isLinearVideo(PlayingContentLiveData.instance().getItem())) {
            RoutingManager.route(itemToAction);
        } else {
            openSelectedItem(itemToAction);
        }
        return true;
    }

    @Override
    public boolean onElementActionLongPress(View v) {
        return false;
    }

    @Override
    public boolean onActionPlayPause(View v) {
        return false;
    }

    @Override
    public boolean onActionMenu(View v) {
        return false;
    }

    @Override
    public boolean onCaptionsPressed(View v) {
        return false;
    }

    @Override
    public boolean onAudioTrackPressed(View v) {
        return false;
    }

    @Override
    public boolean onNavigationBack(View v) {
        return false;
    }
}
