/*
 * Displays one configured content row as a list fragment: a styled title with an optional image,
 * detail arrow or button, plus empty-state views. Theme and constant flags are read once in
 * onCreate, and the row, title flag and index come from the fragment arguments. sendRequest loads
 * pages from local playlists, local favorites or the remote request executor, and each page flows
 * back through onDataReceived into the shared adapter. While resumed, the fragment listens on
 * EventBus for favorites, recents, comment and playlist changes and refreshes or rebinds the row.
 * Subclasses supply child opening, grid mode and the handling of further pages.
 */
package com.prinorix.ui.base.rows;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.ObjectType;
import com.prinorix.entity.Video;
import com.prinorix.event.ContentChangedEvent;
import com.prinorix.event.FavoritesUpdatedEvent;
import com.prinorix.event.PlaylistUpdatedEvent;
import com.prinorix.event.RecentsUpdatedEvent;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.configuration.RowImage;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.network.ContentResponseContainer;
import com.prinorix.network.RequestExecutor;
import com.prinorix.network.content.DataContent;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.settings.DebugSettings;
import com.prinorix.ui.adapter.AdapterParameters;
import com.prinorix.ui.adapter.GeneralRecyclerItemsAdapter;
import com.prinorix.ui.base.TvListFragment;
import com.prinorix.ui.base.single.SectionPageFragment;
import com.prinorix.ui.utils.CenterItemDecoration;
import com.prinorix.ui.utils.CharacterItemDecoration;
import com.prinorix.ui.view.custom.RoundRectLayout;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.DrawableUtils;
import com.prinorix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import java8.util.Optional;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public abstract class BaseRowFragment extends TvListFragment {

    /**
     * Argument keys that onCreate reads back into row, isEnableTitle and rowIndex.
     */
    protected static final String PARAM_ROW = "param_row";
    protected static final String PARAM_IS_ENABLE_TITLE = "param_isEnableTitle";
    protected static final String PARAM_INDEX = "param_index";
    // Data
    protected Row row;
    protected Integer rowIndex = 0;
    // UI Elements
    protected View rowHeaderView;
    private ImageView emptyIconView;
    private TextView emptyTextView;
    private View epgRowDividerView;
    // Config
    protected int contentHeaderBackgroundColor;
    protected int homeRowTitleColor;
    /**
     * Starts true, but once arguments exist getBoolean overwrites it, and a missing key then
     * yields false.
     */
    protected boolean isEnableTitle = true;
    protected boolean contentDetailsAsViewAllEnabled;
    protected boolean contentDetailViewAllBorderEnabled;
    protected boolean generalShowDetails;
    protected boolean forceUppercaseRowTitles;
    protected boolean emptyControllersHeaderEnabled;
    protected int emptyControllerIndicatorColor;
    protected int shadowRadius;
    protected int shadowColor;
    protected float shadowOpacity;
    protected boolean videoDetailViewEnabled;
    private boolean isEPGRowDividerEnabled;
    /**
     * Created from the row in onCreate and kept running until onDestroy; it also decides in
     * onResume whether the row must reload.
     */
    private UpdateEventListener updateEventListener;

    ///////////////////////////////////////////////////////////////////////////
    // Life Cycle
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // OBTAIN PROPERTIES
        contentHeaderBackgroundColor = theme.map(Theme::getContentHeaderBackgroundColor).orElse(0);
        homeRowTitleColor = theme.map(Theme::getHomeRowTitleColor).orElse(0);
        forceUppercaseRowTitles = theme.map(Theme::isForceUppercaseRowTitles).orElse(false);
        contentDetailsAsViewAllEnabled = theme.map(Theme::isContentDetailsAsViewAllEnabled).orElse(false);
        contentDetailViewAllBorderEnabled = theme.map(Theme::isContentDetailViewAllBorderEnabled).orElse(false);
        generalShowDetails = theme.map(Theme::isGeneralShowDetails).orElse(false);
        emptyControllersHeaderEnabled = constants.map(Constants::isEmptyControllersHeaderEnabled).orElse(false);
        emptyControllerIndicatorColor = theme.map(Theme::getEmptyControllerIndicatorColor).orElse(0);
        isEPGRowDividerEnabled = theme.map(Theme::isEpgRowDividerEnabled).orElse(false);
        shadowColor = theme.map(Theme::getShadowColor).orElse(0);
        shadowOpacity = theme.map(Theme::getShadowOpacity).orElse(0f);
        shadowRadius = theme.map(Theme::getShadowRadius).orElse(0);
        videoDetailViewEnabled = constants.map(Constants::isVideoDetailViewEnabled).orElse(false);

        // With no arguments, row stays null; the title is then hidden and sendRequest hides the
        // whole view.
        if (getArguments() != null) {
            row = (Row) getArguments().getSerializable(PARAM_ROW);
            isEnableTitle = getArguments().getBoolean(PARAM_IS_ENABLE_TITLE);
            rowIndex = getArguments().getInt(PARAM_INDEX);
        }
        updateEventListener = new UpdateEventListener(this.row);
        updateEventListener.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_row_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // These fields are assigned before super.onViewCreated runs, so they are already set while
        // the superclass code executes.
        emptyIconView = view.findViewById(R.id.emptyIconView);
        emptyTextView = view.findViewById(R.id.emptyTextView);
        rowHeaderView = view.findViewById(R.id.layoutRowHeader);
        epgRowDividerView = view.findViewById(R.id.view_epg_row_divider);

        super.onViewCreated(view, savedInstanceState);
        CODESViewUtils.setMargins(emptyIconView, edgeMarginPx);

        Utils.applyFont(emptyTextView, fontManager.getSecondaryFont(), emptyControllerIndicatorColor);
        if (row != null && isEnableTitle) {
            setUpTitle(view);
            setUpTitleImage(view);
        } else {
            // A null row or a disabled title only hides the title view; the EPG divider is still
            // resolved below.
            CODESViewUtils.setVisibility(view.findViewById(R.id.row_title), View.GONE);
        }

        epgRowDividerView.setVisibility(getEPGRowDividerVisibility());
    }

    private int getEPGRowDividerVisibility() {
        // Visible only when the row endpoint is getvideosegments, ignoring case, and the theme
        // enables EPG dividers; a null row gives GONE.
        return row != null
                && "getvideosegments".equalsIgnoreCase(row.getEndpoint())
                && theme.map(Theme::isEpgRowDividerEnabled).orElse(false) ? View.VISIBLE : View.GONE;
    }

    protected void setUpTitle(View view) {
        TextView titleView = view.findViewById(R.id.row_title);
        CODESViewUtils.setMargins(titleView, getLeftTitleMargin(), edgeMarginPx, edgeMarginPx, edgeMarginPx);
        if (titleView != null) {
            // A slider row at scale factor exactly 1 drops its title unless details are shown
            // below cells or the banner is enabled.
            boolean isSliderHomeRow = row.getScaleFactor() == 1 && row.isStyleSlider();
            if (TextUtils.isEmpty(row.getTitle()) || (isSliderHomeRow && !generalShowDetails && !bannerEnabled)) {
                titleView.setVisibility(View.GONE);
            } else {
                CODESViewUtils.setBackgroundColor(rowHeaderView, contentHeaderBackgroundColor);
                String title = row.getTitle();
                title = forceUppercaseRowTitles ? title.toUpperCase() : title;
                titleView.setText(title);

                Utils.applyFont(titleView, fontManager.getHomeRowTitleFont(), homeRowTitleColor);

                // A shadow layer is added only when the row title color equals the general text
                // color.
                if (homeRowTitleColor == textColor) {
                    ConfigurationManager.setShadowLayer(titleView);
                }

                // On TV no click handlers are attached here.
                if (!Common.isTV()) {
                    // Plain rows route through the row link, while rows with a detail or grid
                    // style open the child; with a nav title size of 24 the button text gets 12.
                    if (row.getDetail() == null && !row.isStyleGrid()) {
                        titleView.setOnClickListener(v -> onClickTitle(v));
                    } else {
                        int titleSizePx = fontManager.getNavTitleFont().getSize();
                        if (contentDetailsAsViewAllEnabled) {
                            setUpDetailsButton(view, titleSizePx / 2);
                        } else {
                            setUpDetailsArrow(view, titleSizePx);
                        }
                        titleView.setOnClickListener(v -> openChild());
                    }
                }
            }
        }
    }

    protected int getLeftTitleMargin() {
        return edgeMarginPx;
    }

    private void setUpTitleImage(View view) {
        ImageView titleImage = view.findViewById(R.id.view_row_image);
        RoundRectLayout titleImageContainer = view.findViewById(R.id.layout_row_image);
        // A missing image or URL becomes an empty string, which hides the image container.
        String rowImageUrl = row.getImage().map(RowImage::getUrl).orElse("");
        if (TextUtils.isEmpty(rowImageUrl)) {
            titleImageContainer.setVisibility(View.GONE);
        } else {
            int titleSizePx = Utils.convertDpToPixels(fontManager.getNavTitleFont().getSize());
            // Missing width or height both default to the title size, giving an aspect ratio of 1.
            int rowImageWidth = row.getImage().map(RowImage::getWidth).orElse(titleSizePx);
            int rowImageHeight = row.getImage().map(RowImage::getHeight).orElse(titleSizePx);

            titleImageContainer.setVisibility(View.VISIBLE);
            titleImageContainer.getLayoutParams().height = titleSizePx;
            if (!Common.isTV()) {
                CODESViewUtils.setMargins(titleImageContainer, edgeMarginPx, 0, 0, 0);
            }
            // For an image of 300 by 100 the container gets ratio 3.0, with its height fixed to
            // the title size above.
            titleImageContainer.setAspectRatio((float) rowImageWidth / (float) rowImageHeight);
            titleImageContainer.setShadow(Utils.adjustAlpha(shadowColor, shadowOpacity), shadowRadius);
            App.graph().imageManager().displayImage(rowImageUrl, titleImage);
            titleImage.setOnClickListener(v -> onClickTitle(v));
        }
    }

    private void onClickTitle(View v) {
        // Debug settings can override the link; when routing that link returns false, the
        // reference object, also debug-overridable, is routed instead.
        if (!RoutingManager.route(DebugSettings.get().getTestRowTitleLink().orElse(row.getLink()))) {
            RoutingManager.route(DebugSettings.get().getTestRowTitleReferenceObject().orElse(row.getReferenceObject()));
        }
    }

    private void setUpDetailsButton(View view, int titleSizePx) {
        TextView detailsButton = view.findViewById(R.id.detailsIconView);
        Utils.applyFontWithSize(detailsButton, fontManager.getSecondaryFont(), titleSizePx);
        detailsButton.setPadding(edgeMarginPx, 0, edgeMarginPx, 0);
        detailsButton.setOnClickListener(v -> openChild());
        if (contentDetailViewAllBorderEnabled) {
            // A rounded border drawn in the text color at 25 percent alpha.
            detailsButton.setBackground(DrawableUtils.getRoundDrawable(0, 20.0f, 2, Utils.adjustAlpha(textColor, 0.25f)));
        }
    }

    private void setUpDetailsArrow(View view, int titleSizePx) {
        View arrow = view.findViewById(R.id.arrowBtn);
        // For a title size of 24 the arrow is 14 by 14 after the int cast, with 8 of top padding.
        int arrowSize = (int) (0.6 * titleSizePx);
        arrow.getLayoutParams().width = arrowSize;
        arrow.getLayoutParams().height = arrowSize;
        arrow.setPadding(0, titleSizePx / 3, 0, 0);

        arrow.setVisibility(View.VISIBLE);
        arrow.setOnClickListener(v -> openChild());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is resumed before refreshRequired is asked, and a refresh reloads the row
        // through onRefresh.
        updateEventListener.onResume();
        // Registration here and unregistration in onPause keep the pair balanced; greenrobot
        // EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this);
        if (updateEventListener.refreshRequired()) {
            onRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        updateEventListener.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoritesRefresh(FavoritesUpdatedEvent e) {
        // Each handler reloads only rows whose content type matches the event.
        if (row.containsFavorites()) {
            onRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecentsRefresh(RecentsUpdatedEvent e) {
        if (row.containsRecents()) {
            onRefresh();
        }
    }

    /**
     * A posted comment joins the end of a comments row, as the server lists it. A removed or failed
     * download rebinds the cells, so their download boxes show the stored state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentChanged(ContentChangedEvent e) {
        // The total size grows by one so the paging comparison in onDataReceived counts the new
        // comment, and checkEmptyResult(false) makes the row visible again.
        if (row.containsComments() && e.isAdded()) {
            adapter.addItem(e.getContent());
            adapter.setTotalAdapterSize(adapter.getTotalAdapterSize() + 1);
            checkEmptyResult(false);
            adapter.notifyDataSetChanged();
        } else if (!e.isAdded()) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlaylistUpdated(PlaylistUpdatedEvent e) {
        // Playlist events reload only when the event asks for a UI refresh.
        if (row.containsPlaylists() && e.uiRefreshRequired()) {
            onRefresh();
        }
    }

    @Override
    public void updateParentFooter() {
        // DO NOTHING
    }

    ///////////////////////////////////////////////////////////////////////////
    // Implementation
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void openInfo(CODESObject object) {
        BaseDescriptionFragment fragment;
        // Videos get the episode description; any other object is cast to CODESContentObject.
        if (ObjectType.VIDEO.isTypeFor(object)) {
            fragment = EpisodeDescriptionFragment.newInstance((Video) object);
        } else {
            fragment = BaseDescriptionFragment.newInstance((CODESContentObject) object);
        }

        // The description replaces the row layout on the child back stack, so the popBackStack in
        // onDataReceived closes it when the next data arrives.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.layoutRow, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        if (row.isStyleGrid()) {
            // Grid cells are spread across the full system display width minus both edge margins;
            // a 1920 px display with 48 px margins gives 1824.
            int displayWidthPx = Resources.getSystem().getDisplayMetrics().widthPixels;
            int widthPx = displayWidthPx - edgeMarginPx * 2;
            return new CenterItemDecoration(row.getFormat().getItemsPerRowCount(), widthPx);
        } else if (row.isContainCharacters()) {
            if (Common.isTV()) {
                int smallMargin = Utils.convertDpToPixels(1);
                return new CharacterItemDecoration(smallMargin);
            } else {
                // On phones the character spacing is half the edge margin, for example 24 for a 48
                // px margin, against 1 dp on TV.
                int smallMargin = edgeMarginPx / 2;
                return new CharacterItemDecoration(smallMargin);
            }
        }
        return super.getItemDecoration();
    }

    @Override
    protected void sendRequest(int startIndex) {
        if (row == null) {
            CODESViewUtils.setVisibility(getView(), View.GONE);
            return;
        }

        // Rows flagged for authenticated users stay hidden until the user logs in.
        if (row.forAuthenticatedUser() && !UserInfoLiveData.isLoggedIn()) {
            // Hide rows meant for logged-in users
            CODESViewUtils.setVisibility(getView(), View.GONE);
            return;
        }

        final RequestExecutor.DataRequestParameters params = new RequestExecutor.DataRequestParameters()
                .setStartIndex(startIndex);
        if (params == null) {
            CODESViewUtils.setVisibility(getView(), View.GONE);
            return;
        }

        boolean containsPlaylists = row.containsPlaylists();
        boolean containsFavorites = row.containsFavorites();
        // Playlist and favorites requests skip caching; playlists take precedence when a row
        // reports both.
        if (containsPlaylists || containsFavorites) {
            params.setAllowCaching(false);
        }

        // Missing graph services send no request, so onDataReceived is not called.
        if (App.graph() != null && App.graph().localContentManager() != null) {
            if (containsPlaylists) {
                App.graph().localContentManager().loadPlaylists(this.row, params, this::onDataReceived);
            } else if (containsFavorites) {
                App.graph().localContentManager().loadFavorites(this.row, params, this::onDataReceived);
            } else if (App.graph().requestExecutor() != null) {
                App.graph().requestExecutor().loadDataAsync(this.row, params, this::onDataReceived);
            }
        }
    }

    protected void onDataReceived(ContentResponseContainer<CODESObject> container) {
        try {
            hideProgress();
            // The back stack is popped only while the fragment is attached, because
            // getChildFragmentManager needs an attached fragment.
            if (isAdded()) {
                FragmentManager childFragmentManager = getChildFragmentManager();
                if (childFragmentManager.getBackStackEntryCount() > 0) {
                    childFragmentManager.popBackStack();
                }
            }

            DataContent<CODESObject> data = container.getData();
            // A null data payload returns before the empty views or the adapter are touched.
            if (data == null) {
                return;
            }
            updateEmptyIcon(data.getEmptyIcon());
            updateEmptyText(data.getEmptyText());
            List<CODESObject> objectList = getProcessedItems(data, row);
            Timber.d("onDataReceived: %s", objectList.size());
            ArrayList<CODESObject> codesObjects = new ArrayList<>();
            if (!objectList.isEmpty()) {
                // POST items are replaced by their first package, and posts without packages are
                // dropped.
                for (CODESObject codesObject : objectList) {
                    if (ObjectType.POST.isTypeFor(codesObject)
                            && ((CODESContentObject) codesObject).getPackages().size() > 0) {
                        codesObjects.add(((CODESContentObject) codesObject)
                                .getPackages()
                                .get(0)
                        );
                    } else if (!ObjectType.POST.isTypeFor(codesObject)) {
                        codesObjects.add(codesObject);
                    }
                }
            } else {
                Timber.w("list objects for '%s' is empty", row.getEndpoint());
                // An empty later page keeps the row shown when earlier pages filled the adapter,
                // and paging stops.
                checkEmptyResult(adapter.size() == 0);
                handleMoreLoading(false);
                return;
            }

            // A debug test cell, if set, is added ahead of every page's items.
            DebugSettings.get().getTestCellItem().ifPresent(item -> adapter.addItem(item));

            adapter.addAllItems(codesObjects);
            // The total grows by the raw item count, dropped posts included; with 10 items, 2 of
            // them bare posts, the adapter gains 8 but the total rises by 10.
            adapter.setTotalAdapterSize(adapter.getTotalAdapterSize() + objectList.size());
            checkEmptyResult(adapter.size() == 0);
            // Further pages are requested while that total is below the server's totalResults, for
            // example 10 against 25.
            handleMoreLoading(adapter.getTotalAdapterSize() < container.getData().getTotalResults());
            try {
                adapter.notifyDataSetChanged();
            } catch (IllegalStateException e) {
                Timber.w("Can't notify when Recycler View Scrolling");
            }
        } catch (DataRequestException | IllegalStateException e) {
            Timber.e(e);
            checkEmptyResult(true);
        }
    }

    private void updateEmptyIcon(String icon) {
        if (emptyIconView != null) {
            // Resolves the icon name to a drawable id; a non-positive id hides the icon.
            int idResource = Utils.getDrawableResId(getContext(), icon);
            if (idResource > 0) {
                emptyIconView.setImageResource(idResource);
                emptyIconView.setVisibility(View.VISIBLE);
            } else {
                emptyIconView.setVisibility(View.GONE);
            }
        }
    }

    private void updateEmptyText(String text) {
        if (emptyTextView != null) {
            if (!TextUtils.isEmpty(text)) {
                emptyTextView.setText(text);
                emptyTextView.setVisibility(View.VISIBLE);
            } else {
                emptyTextView.setVisibility(View.GONE);
            }
        }
    }

    protected void checkEmptyResult(boolean isEmpty) {
        // With empty headers enabled the header and row always stay visible, and the parent
        // section is not told.
        if (emptyControllersHeaderEnabled) {
            CODESViewUtils.setVisibility(rowHeaderView, View.VISIBLE);
            CODESViewUtils.setVisibility(getView(), View.VISIBLE);
        } else {
            if (getView() != null) {
                CODESViewUtils.setVisibility(rowHeaderView, isEmpty ? View.GONE : View.VISIBLE);
                CODESViewUtils.setVisibility(getView(), isEmpty ? View.GONE : View.VISIBLE);
            }
            // A SectionPageFragment parent is told whether this row has content.
            Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof SectionPageFragment) {
                ((SectionPageFragment) parentFragment).checkIfNotEmpty(!isEmpty);
            }
        }
    }

    /**
     * Opened by the title, the detail arrow and the detail button.
     */
    protected abstract void openChild();

    /**
     * Passed to the adapter as its collection mode.
     */
    protected abstract boolean isGridMode();

    /**
     * Receives whether more results exist beyond the current total, and false after an empty page.
     */
    protected abstract void handleMoreLoading(boolean isMoreAvailable);

    @Override
    public void onDestroy() {
        // The update listener stops before the superclass tears down.
        updateEventListener.stop();
        super.onDestroy();
    }

    @Override
    protected void onAdapterItemClicked(View view, CODESObject object) {
        if (object instanceof Video) {
            // Taps on the info view do not record anything as watched.
            if (view.getId() != R.id.info) {
                Video video = (Video) object;
                // Favorites rows record the show by video id; other rows record the video only
                // when the detail view is off or the banner is on.
                if (row.containsFavorites()) {
                    App.graph().localContentManager().addShowToRecentlyWatched(video.getId());
                } else if (!videoDetailViewEnabled || bannerEnabled) {
                    App.graph().localContentManager().addToRecentlyWatched(video);
                }
            }
        }

        super.onAdapterItemClicked(view, object);
    }

    @Override
    protected void setUpAdapter() {
        AdapterParameters.Builder builder = new AdapterParameters.Builder();
        // Details below cells require the theme flag and no banner.
        if (generalShowDetails && !bannerEnabled) {
            builder.showDetailsBellow(true);
        }
        builder.setScaleFactor(getScaleFactor());
        // A null row, a null section or any section other than assets, ignoring case, gives false;
        // the same value sets wide-screen mode too.
        boolean isInAssets = Optional.ofNullable(row).map(Row::getSection).map("assets"::equalsIgnoreCase).orElse(false);
        builder.showVideoDetails(videoDetailViewEnabled);
        builder.inCollection(isGridMode());
        builder.wideScreenMode(isInAssets);
        builder.isInAssets(isInAssets);
        adapter = GeneralRecyclerItemsAdapter.newInstance(this, builder.build());
        adapter.setRow(row);
    }

    private float getScaleFactor() {
        float scaleFactor = 1;
        // A row factor other than 1, such as 1.5, wins; at 1, TV slider rows without a banner use
        // the theme's slider-as-table factor, defaulting to 1.
        if (row.getScaleFactor() != 1) {
            scaleFactor = row.getScaleFactor();
        } else if (Common.isTV() && row.isStyleSlider() && !bannerEnabled) {
            scaleFactor = theme.map(Theme::getSliderAsTableScaleFactor).orElse(1f);
        }
        return scaleFactor;
    }

    @Override
    public void showLoginAlert(int messageRes, int eventRes) {
        // With no activity the alert is skipped.
        if (getActivity() == null) {
            return;
        }

        DialogUtils.showLoginAlert(getActivity(), messageRes, eventRes, (dialog, which) -> {
            // The dialog callback logs the alert event before redirecting to the loginregister
            // route.
            App.graph().analyticsManager().logEvent(eventRes, "Alert", "Login/Register");
            redirectToNav("loginregister");
        });
    }
}
