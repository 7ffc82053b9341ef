/*
 * Shared base for search result lists. onCreate reads the title, search key and optional video
 * type from the fragment arguments and builds a Row tagged with the "search" section. setUpAdapter
 * then attaches that Row to whichever adapter it builds. onViewCreated styles a title that starts
 * hidden, and the request callback onDataReceived fills the adapter and shows or hides the list,
 * title and header. It also reports success or failure to an optional search-completed listener,
 * which is shared state that subclasses set.
 */
package com.prinorix.ui.search;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.CODESObject;
import com.prinorix.event.tv.UpdateFooterEvent;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.network.ContentResponseContainer;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.ui.adapter.AdapterParameters;
import com.prinorix.ui.adapter.BaseItemsAdapter;
import com.prinorix.ui.adapter.GeneralRecyclerItemsAdapter;
import com.prinorix.ui.base.TvListFragment;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.FontManager;

import java.util.List;

import java8.util.Optional;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

@SuppressWarnings("rawtypes, unchecked")
public abstract class BaseSearchListFragment extends TvListFragment {

    /**
     * Argument keys written by subclass factory methods such as newInstance and read back in
     * onCreate.
     */
    protected static final String PARAM_TITLE = "param_title";
    protected static final String PARAM_KEY = "param_key";
    protected static final String PARAM_VIDEO_TYPE = "param_video_type";

    protected String key;
    protected String videoType;
    protected Row row;
    private TextView tvTitle;
    private String title;

    protected View rowHeaderView;
    protected SearchFragment.OnSearchCompletedListener searchCompletedListener;
    protected int homeRowTitleColor;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The 0 fallback never reaches the title, because setUpTitle uses this color only when a
        // theme is present.
        homeRowTitleColor = theme.map(Theme::getHomeRowTitleColor).orElse(0);
        if (getArguments() != null) {
            title = getArguments().getString(PARAM_TITLE);
            key = getArguments().getString(PARAM_KEY);
            // videoType is assigned only when the argument exists, so it stays null for searches
            // created without a type.
            if(getArguments().getString(PARAM_VIDEO_TYPE)!=null) {
                videoType = getArguments().getString(PARAM_VIDEO_TYPE);
            }
        }
        // Each fragment gets its own Row, which setUpAdapter and onDataReceived attach to the
        // adapter.
        row = new Row();
        row.setSection("search");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_row_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rowHeaderView = view.findViewById(R.id.layoutRowHeader);
        setUpTitle(view);
    }

    @Override
    public void updateParentFooter() {
        // Posts a footer update only when the adapter has a selected item. A null adapter or no
        // selection posts nothing.
        Optional.ofNullable(adapter)
                .map(BaseItemsAdapter::getSelectedItem)
                .ifPresent(o -> EventBus.getDefault().post(new UpdateFooterEvent(o)));
    }


    private void setUpTitle(View view) {
        FontManager.Font font = App.graph().fontManager().getNavTitleFont();
        tvTitle = view.findViewById(R.id.row_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
            tvTitle.setTypeface(font.getTypeFace());
            tvTitle.setTextSize(font.getSize());
            // Non-TV devices with a theme get the theme's row title color; TV devices, or any
            // device without a theme, get white.
            if (theme.isPresent() && !Common.isTV()) {
                tvTitle.setTextColor(homeRowTitleColor);
            } else {
                tvTitle.setTextColor(Color.WHITE);
            }
            tvTitle.setPadding(edgeMarginPx, edgeMarginPx, edgeMarginPx, edgeMarginPx);
            ConfigurationManager.setShadowLayer(tvTitle);
            // The title stays hidden until onDataReceived receives a non-empty result and makes it
            // visible.
            tvTitle.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setUpAdapter() {
        // When general details are shown, a wide-screen adapter with details below each item
        // replaces the parent's default adapter.
        if (generalShowDetails) {
            AdapterParameters adapterParameters = new AdapterParameters.Builder()
                    .showDetailsBellow(true)
                    .wideScreenMode(true)
                    .isInAssets(false)
                    .build();
            adapter = GeneralRecyclerItemsAdapter.newInstance(this, adapterParameters);
        } else {
            super.setUpAdapter();
        }
        // The Row is attached after either branch, so the adapter must be non-null once
        // super.setUpAdapter returns.
        adapter.setRow(row);
    }

    @Override
    protected boolean isAssetsList() {
        return true;
    }

    /**
     * A no-op here; the episode list overrides it to open a description.
     */
    @Override
    protected void openInfo(CODESObject object) {

    }

    /**
     * Hides or shows the header and the whole fragment view together; it does nothing before the
     * view exists.
     */
    protected void checkEmptyResult(boolean isEmpty) {
        if (getView() != null) {
            CODESViewUtils.setVisibility(rowHeaderView, isEmpty ? View.GONE : View.VISIBLE);
            CODESViewUtils.setVisibility(getView(), isEmpty ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void showLoginAlert(int title, int analyticEvent) {
        DialogUtils.showLoginAlert(getActivity(), title, analyticEvent, (dialog, which) -> {
            App.graph().analyticsManager().logEvent(analyticEvent, "Alert", "Login/Register");
            redirectToNav("loginregister");
        });
    }

    protected void onDataReceived(ContentResponseContainer<? extends CODESObject> response) {
        try {
            hideProgress();
            List items = response.getData().getObjects();
            if (items.size() > 0) {

                CODESViewUtils.setVisibility(getView(), View.VISIBLE);
                CODESViewUtils.setVisibility(tvTitle, View.VISIBLE);
                adapter.setRow(row);
                adapter.addAllItems(items);
                int totalResults = response.getData().getTotalResults();
                // Paging continues only while fewer items are loaded than the server's total: 20
                // loaded of 45 requests more, 45 of 45 stops.
                adapter.setLoadMoreNeeded(adapter.size() < totalResults, this);
                adapter.notifyDataSetChanged();
                // After a non-empty add the adapter size is above zero, so this shows the header.
                checkEmptyResult(adapter.size() == 0);
                if (searchCompletedListener != null) {
                    searchCompletedListener.onSearchCompleted(true);
                }
                // Returning here skips the shared failure path below.
                return;
            } else {
                Timber.w("list objects for search show is empty");
            }
        } catch (DataRequestException e) {
            e.printStackTrace();
        }
        // Both an empty list and a DataRequestException end here, hiding the list and reporting an
        // unsuccessful search.
        CODESViewUtils.setVisibility(getView(), View.GONE);
        checkEmptyResult(true);
        if (searchCompletedListener != null) {
            searchCompletedListener.onSearchCompleted(false);
        }
    }
}
