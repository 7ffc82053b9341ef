/*
 * Base for content lists that fetch items through the subclass's sendRequest and show them in one
 * adapter. Theme values are read on creation, with fixed defaults when no theme is configured.
 * View creation wires layout manager, optional decoration and adapter, then shows progress and
 * asks for the first page; onRefresh repeats that from an emptied adapter and onLoadMore asks from
 * the next start index. Adapter clicks are dispatched by which view was tapped.
 */
package com.prinorix.ui.assets.lists;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.network.content.DataContent;
import com.prinorix.ui.CODESMainActivity;
import com.prinorix.ui.adapter.AdapterParameters;
import com.prinorix.ui.adapter.BaseItemsAdapter;
import com.prinorix.ui.adapter.GeneralRecyclerItemsAdapter;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import java8.util.Optional;

/**
 * Base of the content lists: a RecyclerView (id "recyclerView") filled page by page through
 * sendRequest(start) with a progress view (id "listProgress") until the first page arrives. The
 * next page is requested when the adapter binds its last item while more results exist.
 */
public abstract class BaseListFragment extends Fragment implements BaseItemsAdapter.Listener, BaseItemsAdapter.LoadMoreListener {

    /**
     * Read once per instance, when it is constructed.
     */
    protected Optional<Theme> theme = ConfigurationManager.getTheme();
    protected Optional<Constants> constants = ConfigurationManager.getConstants();
    protected BaseItemsAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    protected FontManager fontManager;
    protected int edgeMarginPx;
    protected int textColor;
    protected int appColor;
    protected boolean generalShowDetails;
    private View progressView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fontManager = App.graph().fontManager();
        // Defaults when the theme is absent: 16 dp margin, white text, red app color, details off.
        edgeMarginPx = theme.map(Theme::getEdgeMarginPx).orElse(Utils.convertDpToPixels(16));
        textColor = theme.map(Theme::getTextColor).orElse(Color.WHITE);
        appColor = theme.map(Theme::getAppColor).orElse(Color.RED);
        generalShowDetails = theme.map(Theme::isGeneralShowDetails).orElse(false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        progressView = view.findViewById(R.id.listProgress);
        layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemDecoration decoration = getItemDecoration();
        if (decoration != null) {
            recyclerView.addItemDecoration(decoration);
        }
        // Layout manager and adapter are in place before the first request, so a reply has a list
        // to fill.
        setUpAdapter();
        recyclerView.setAdapter(adapter);
        showProgress();
        sendRequest(0);
    }

    /**
     * Default is a horizontal, non-reversed list; subclasses may return another manager.
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    }

    /**
     * Null means no decoration is added.
     */
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return null;
    }

    protected void setUpAdapter() {
        adapter = GeneralRecyclerItemsAdapter.newInstance(this,
                new AdapterParameters.Builder().isInAssets(isAssetsList()).build());
    }

    /**
     * Passed to the adapter parameters as isInAssets; false unless a subclass overrides it.
     */
    protected boolean isAssetsList() {
        return false;
    }

    protected abstract void openInfo(CODESObject object);

    protected abstract void sendRequest(int startIndex);

    /**
     * Loads the list again from its first page.
     */
    public void onRefresh() {
        // The adapter is null until setUpAdapter has run; the request is still sent then.
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        showProgress();
        sendRequest(0);
    }

    @Override
    public void onLoadMore() {
        // The next start is the larger of the two adapter counts; e.g. with getTotalAdapterSize 24
        // and size 20 the request starts at 24.
        sendRequest(Math.max(adapter.getTotalAdapterSize(), adapter.size()));
    }

    /**
     * Hook for subclasses to filter or reorder a page; by default a null object list becomes an
     * empty one and row is ignored.
     */
    protected List<CODESObject> getProcessedItems(DataContent<CODESObject> data, Row row) {
        return data.getObjects() != null ? data.getObjects() : new ArrayList<>();
    }

    @Override
    public void onItemClicked(View view, CODESObject object) {
        onAdapterItemClicked(view, object);
    }

    /**
     * The info view opens the description, the playlist button of an item already in a playlist
     * opens the playlist screen, any other click opens the item.
     */
    protected void onAdapterItemClicked(View view, CODESObject object) {
        // View ids are checked before the object type: the info view opens info for any object,
        // the playlist button falls through to routing outside CODESMainActivity, and other clicks
        // on objects that are not CODESContentObject do nothing.
        if (view.getId() == R.id.info) {
            openInfo(object);
        } else if (view.getId() == R.id.addToPlayListBtn && getActivity() instanceof CODESMainActivity) {
            ((CODESMainActivity) getActivity()).openAddToPlayListScreen(object);
        } else if (object instanceof CODESContentObject) {
            RoutingManager.route((CODESContentObject) object);
        }
    }

    protected void redirectToNav(String nav) {
        RoutingManager.routeToNav(nav);
    }

    @Override
    public void showLoginAlert(int messageRes, int eventRes) {
        // The dialog's listener sends the user to the "loginregister" navigation target.
        DialogUtils.showLoginAlert(getActivity(), messageRes, eventRes, (dialog, which) -> redirectToNav("loginregister"));
    }

    protected void showProgress() {
        CODESViewUtils.setVisibility(progressView, View.VISIBLE);
    }

    protected void hideProgress() {
        CODESViewUtils.setVisibility(progressView, View.GONE);
    }
}
