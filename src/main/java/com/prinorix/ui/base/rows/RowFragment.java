/*
 * Shapes one row's list and behaviour on top of BaseRowFragment. createLayoutManager and
 * isGridMode pick the list shape from the row's style, setUpTitle and openChild handle the detail
 * section, and onAdapterItemClicked routes taps. For a downloads row, sendRequest skips the base
 * request and feeds the downloads manager's episodes to onDataReceived, and the two event
 * subscribers reload it when downloads change. Rows of other types ignore those events.
 */
package com.prinorix.ui.base.rows;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.Video;
import com.prinorix.event.ContentChangedEvent;
import com.prinorix.event.tv.UpdateFooterEvent;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.configuration.Section;
import com.prinorix.network.ContentResponseContainer;
import com.prinorix.network.content.DataContent;
import com.prinorix.storage.DownloadCompletedEvent;
import com.prinorix.ui.CODESMainActivity;
import com.prinorix.ui.base.CODESSectionFragment;

import java.util.ArrayList;
import java.util.List;

import java8.util.Optional;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * One configured row of a section page: a horizontal list of its items (a grid for grid rows, a
 * vertical list for comments). The title's arrow or view-all button opens the row's detail
 * section as a child screen of the current section. A "downloads" row lists the downloads and
 * plays a chosen one at once.
 */
public class RowFragment extends BaseRowFragment {
    /**
     * The row.getType() value that marks a row as the local downloads list.
     */
    private static final String TYPE_DOWNLOADS = "downloads";

    /**
     * All three values go into the arguments bundle, so they survive the fragment being recreated.
     */
    public static RowFragment newInstance(Row row, boolean isEnableTitle, int index) {
        RowFragment fragment = new RowFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_ROW, row);
        args.putBoolean(PARAM_IS_ENABLE_TITLE, isEnableTitle);
        args.putInt(PARAM_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Grid and comment lists turn off nested scrolling, so scroll gestures are left to the
        // enclosing scroll container instead of the list.
        if (isGridMode()) {
            recyclerView.setNestedScrollingEnabled(false);
            // Two columns when the row has no format; a format with 3 items per row gives a
            // three-column grid.
            return new GridLayoutManager(getContext(), row.getFormat() != null ? row.getFormat().getItemsPerRowCount() : 2);
        } else if (row != null && row.containsComments()) {
            recyclerView.setNestedScrollingEnabled(false);
            return new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        }
        // Any other row keeps the base class's layout manager.
        return super.createLayoutManager();
    }

    /**
     * The view-all button shows when the theme asks for it instead of the arrow.
     */
    @Override
    protected void setUpTitle(View view) {
        super.setUpTitle(view);
        View title = view.findViewById(R.id.row_title);
        // A grid row counts as opening a child even without a detail section. The button also
        // needs the theme flag, a non-TV device and a visible title.
        boolean opensChild = row.getDetail() != null || row.isStyleGrid();
        if (contentDetailsAsViewAllEnabled && opensChild && !Common.isTV() && title != null && title.getVisibility() == View.VISIBLE) {
            view.findViewById(R.id.detailsIconView).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void openChild() {
        // Without a detail section, a tap opens nothing and only logs the row's title.
        Section detail = row.getDetail();
        if (detail == null) {
            Timber.d("Row '%s' has no detail section", row.getTitle());
            return;
        }
        // Opening requires the main activity, which shows the detail section under its own title;
        // under any other activity the tap does nothing.
        if (getActivity() instanceof CODESMainActivity) {
            ((CODESMainActivity) getActivity()).openAsChildFragment(CODESSectionFragment.newInstance(detail), detail.getTitle());
        }
    }

    /**
     * Tells the section (the TV banner) which item is selected in this row.
     */
    @Override
    public void updateParentFooter() {
        // Posts nothing when no item is selected; subscribers receive the selected item itself.
        Optional.ofNullable(adapter.getSelectedItem()).ifPresent(item -> EventBus.getDefault().post(new UpdateFooterEvent(item)));
    }

    private boolean isDownloads() {
        return row != null && TYPE_DOWNLOADS.equals(row.getType());
    }

    @Override
    protected void sendRequest(int startIndex) {
        if (!isDownloads()) {
            super.sendRequest(startIndex);
            return;
        }
        // Copies into a new list as a snapshot. Posting to the main looper makes onDataReceived
        // run after sendRequest returns, much like a network response; startIndex is ignored, and
        // the whole list is delivered each time.
        final List<CODESObject> videos = new ArrayList<>(App.graph().downloadsManager().getDownloadedEpisodes());
        new Handler(Looper.getMainLooper()).post(() ->
                onDataReceived(new ContentResponseContainer<>(new DataContent<>(videos, videos.size(), 0))));
    }

    /**
     * Both subscribers act only for a downloads row, reloading it through onRefresh when a
     * download is removed or completes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadRemoved(ContentChangedEvent event) {
        if (isDownloads()) {
            onRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadCompleted(DownloadCompletedEvent event) {
        if (isDownloads()) {
            onRefresh();
        }
    }

    @Override
    protected void onAdapterItemClicked(View view, CODESObject object) {
        // In a downloads row, a tap on a video plays it through the main activity. Taps on the
        // info and add-to-playlist buttons, other objects and other rows go to the base handling.
        if (isDownloads() && object instanceof Video && getActivity() instanceof CODESMainActivity
                && view.getId() != R.id.info && view.getId() != R.id.addToPlayListBtn) {
            ((CODESMainActivity) getActivity()).openEpisode((Video) object);
        } else {
            super.onAdapterItemClicked(view, object);
        }
    }

    @Override
    protected boolean isGridMode() {
        return row != null && row.isStyleGrid();
    }

    @Override
    protected void handleMoreLoading(boolean isMoreAvailable) {
        // The page result decides whether the adapter keeps asking for more items; this fragment
        // is handed over along with that flag.
        adapter.setLoadMoreNeeded(isMoreAvailable, this);
    }
}
