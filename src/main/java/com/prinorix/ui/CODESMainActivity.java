/*
 * Hosts the app's main screen. It sets up navigation, background animations, analytics and a video
 * header, then swaps section fragments into the content layout as the navigation strategy reports
 * selections. Routing calls reach it through a MainRoutingListener that is attached in onResume
 * and detached in onPause, and bus events reach it while it is registered with EventBus between
 * those same two calls. Screens are pushed with back stack entries named by tag, so
 * popBackStackIfExist removes a screen only when its tag names the top entry. Shared state
 * (currentRootSection, currentLinearVideo and the header fragment) ties section changes to header
 * resizing and to pausing, resuming or restarting the linear player, while connectivity changes
 * flip offlineMode.
 */
package com.prinorix.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prinorix.FlavorStructureConfiguration;
import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.app.SimpleActivityLifeCycleCallback;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.ObjectType;
import com.prinorix.entity.Show;
import com.prinorix.entity.Video;
import com.prinorix.event.ClearNotificationsEvent;
import com.prinorix.event.ConnectivityTypeChangedEvent;
import com.prinorix.event.ErrorNotificationEvent;
import com.prinorix.event.GlobalRadioButtonEvent;
import com.prinorix.event.MessageEvent;
import com.prinorix.event.ResetRowsEvent;
import com.prinorix.event.tv.RowsDataUpdatedEvent;
import com.prinorix.event.tv.UpdateToolBarEvent;
import com.prinorix.livedata.LinearVideoLiveData;
import com.prinorix.livedata.PlayingContentLiveData;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.livedata.VideoServiceLiveData;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.LinearPlayer;
import com.prinorix.manager.configuration.Section;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.messages.MessageManager;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.manager.routing.custom.RecordObject;
import com.prinorix.network.ContentResponseContainer;
import com.prinorix.network.connection.ConnectionType;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.playback.PlaybackActivity;
import com.prinorix.playback.PlaybackFragment;
import com.prinorix.playback.header.VideoHeaderFragment;
import com.prinorix.radio.RadioHolder;
import com.prinorix.radio.RadioManager;
import com.prinorix.storage.DownloadCompletedEvent;
import com.prinorix.tv.TVManager;
import com.prinorix.ui.assets.episode.BaseEpisodeAssetsFragment;
import com.prinorix.ui.assets.episode.EpisodeAssetsFragment;
import com.prinorix.ui.assets.episode.EpisodeAssetsTabletFragment;
import com.prinorix.ui.assets.episode.EpisodeAssetsWithDetailsFragment;
import com.prinorix.ui.assets.show.BaseShowAssetsFragment;
import com.prinorix.ui.assets.show.ShowAssetsFragment;
import com.prinorix.ui.assets.show.ShowAssetsTabletFragment;
import com.prinorix.ui.assets.show.ShowAssetsWithDetailsFragment;
import com.prinorix.ui.base.CODESBaseRootActivity;
import com.prinorix.ui.base.CODESBaseSectionFragment;
import com.prinorix.ui.base.CODESSectionFragment;
import com.prinorix.ui.base.CODESTvSectionFragment;
import com.prinorix.ui.base.ToolBarListener;
import com.prinorix.ui.base.pager.BasePagerSectionFragment;
import com.prinorix.ui.base.pager.CODESPagerFragment;
import com.prinorix.ui.base.pager.CODESPagerSectionFragment;
import com.prinorix.ui.base.pager.CreateContentFragment;
import com.prinorix.ui.base.rows.BaseDescriptionFragment;
import com.prinorix.ui.base.single.SectionPagerFragment;
import com.prinorix.ui.dialog.MessageFragment;
import com.prinorix.ui.navigation.CODESAppNavigation;
import com.prinorix.ui.navigation.DrawerNavStrategy;
import com.prinorix.ui.navigation.INavigationStrategy;
import com.prinorix.ui.nowplaying.NowPlayingEpisodeFragment;
import com.prinorix.ui.playlist.AddToPlaylistFragment;
import com.prinorix.ui.social.SearchSectionPageFragment;
import com.prinorix.ui.social.UserProfileFragment;
import com.prinorix.ui.tools.WebViewFragment;
import com.prinorix.ui.tools.account.ProfileFragment;
import com.prinorix.ui.tools.tv.TVMenuFragment;
import com.prinorix.ui.utils.animate.AnimateBgHelper;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.DrawableUtils;
import com.prinorix.utils.SharedPreffUtils;
import com.prinorix.utils.Size;
import com.prinorix.utils.TimeUtils;
import com.prinorix.utils.Utils;
import com.prinorix.video.SmartWatchReceiver;
import com.prinorix.videorecording.ui.RecordingActivity;
import com.prinorix.videorecording.ui.RecordingPrepareHelper;
import com.prinorix.videorecording.ui.RenditionActivity;
import com.prinorix.web.RequestHelper;
import com.iab.omid.library.otteratv.Omid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import java8.util.Optional;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Receives section changes from the navigation strategy, watch actions from SmartWatchReceiver and
 * the recording hooks that RecordingPrepareHelper calls back into.
 */
public class CODESMainActivity extends CODESBaseRootActivity implements INavigationStrategy.OnSectionChangeListener, SmartWatchReceiver.ActionListener,
        RecordingPrepareHelper.RecordingPrepareActivity {

    /**
     * Last connection type seen, recorded again in onPause. onCreate sets it to UNDEFINED, and
     * goToOnline and goToOffline treat UNDEFINED as a forced transition, so the first connectivity
     * check after creation always acts on the type it reports.
     */
    private ConnectionType connType;
    /**
     * True until goToOnline runs. The online and offline handlers act only when this value
     * actually flips, or while connType is still UNDEFINED.
     */
    private boolean offlineMode = true;
    /**
     * Makes the next onSectionReSelected run a full onSectionSelected instead of only clearing
     * child stacks. It is set after a reset or when the current section fragment is gone, and
     * cleared as soon as it is used.
     */
    private boolean forceSelection = false;
    /**
     * Set by onResetAllSections. resetTabsIfNeed then rebuilds the navigation UI once, on the next
     * resume, and routes to section 0.
     */
    private boolean needResetTabs = false;

    private AnimateBgHelper animBgHelper;
    private CODESAppNavigation appNavigation;
    private AlertDialog offlineAlertDialog;

    /**
     * Section whose fragment is shown. Its title is that fragment's tag in the support fragment
     * manager, which is how most lookups below find it. It stays null until the first selection
     * that has no link.
     */
    private Section currentRootSection;
    private MainRoutingListener mainRoutingListener;
    /**
     * Read from the theme in onCreate. When true, the portrait asset screens use the variants that
     * show details.
     */
    protected boolean assetsShowDetails;

    /**
     * Linear video last sent to the header. While it is non-null, the stop, pause and resume
     * helpers reach the header fragment, and launchHeaderVideo no longer seeds the linear player.
     */
    private Video currentLinearVideo;
    private View videoHeaderContainerView;
    private VideoHeaderFragment videoHeaderFragment;
    private View videoHeaderShadow;
    protected boolean omsdkEnabled = false;
    /**
     * Guards initOMSDK, so Omid.activate runs at most once per activity instance.
     */
    protected boolean omsdkConfigured = false;
    /**
     * Registered on the application in onCreate and read in onResume, to tell whether the whole
     * app went to the background since the previous resume.
     */
    private final LifeCycleCallback lifeCycleCallback = new LifeCycleCallback();
    /**
     * True when the routing stack was empty at creation, meaning a plain launch rather than a
     * routed one. onResume then checks messages once and clears the flag.
     */
    private boolean checkMessagesAtLaunch;
    private RecordingPrepareHelper recordingPrepareHelper;
    private SmartWatchReceiver smartWatchReceiver;

    {
        currentLinearVideo = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The lifecycle callback, routing listener and recording helper are created before the
        // initialization check, so onDestroy still finds them after the early finish() below.
        super.onCreate(savedInstanceState);
        Timber.d("onCreate");
        getApplication().registerActivityLifecycleCallbacks(lifeCycleCallback);
        mainRoutingListener = new MainRoutingListener();
        recordingPrepareHelper = new RecordingPrepareHelper(this);
        // Both flags fall back to false when the theme or the constants are absent.
        assetsShowDetails = theme.map(Theme::isAssetsShowDetails).orElse(false);
        omsdkEnabled = constants.map(Constants::isOMSDKEnabled).orElse(false);

        // Clearing the last refresh time here restarts the interval that onResume tests through
        // SharedPreffUtils.checkIsNeedRefreshData.
        SharedPreffUtils.resetLastRefreshTime();
        // If app data is not initialized yet, the splash screen is started and this activity
        // finishes without building any UI. Android then skips onStart and onResume and goes
        // straight to onDestroy.
        if (!App.getInstance().isInitialized()) {
            Timber.w("preventing start of un-initialized app");
            SplashActivity.startSplashActivity(this);
            finish();
            return;
        }
        // The drawer strategy decides both the layout to inflate and how sections are presented.
        // setUpUI runs after setContentView because it works on the inflated views.
        appNavigation = new CODESAppNavigation(getNavStrategy());
        // The orientation is requested before the layout is inflated.
        setUpOrientation();
        setContentView(appNavigation.getMainLayoutResId());

        appNavigation.setUpUI(this, this);
        initAnimHelper();
        initAnalytics();
        initOMSDK();

        // With connType set to UNDEFINED and offlineMode set to true, the first checkConnectivity
        // in onResume goes through goToOnline or goToOffline whatever the current state is.
        connType = ConnectionType.UNDEFINED;
        offlineMode = true;
        checkUpdate();

        // The floating radio icon opens the now-playing screen through the routing listener. The
        // listener is null after onDestroy, hence the check.
        findViewById(R.id.global_radio_icon).setOnClickListener(view -> {
            if (mainRoutingListener != null) {
                mainRoutingListener.onRouteToNowPlaying();
            }
        });
        smartWatchReceiver = new SmartWatchReceiver();
        checkMessagesAtLaunch = RoutingManager.isEmptyStack();
        // The header and shadow setup look up views, so they follow setContentView.
        // initHeaderShadow reads videoHeaderContainerView, so it must come after this assignment.
        videoHeaderContainerView = findViewById(R.id.layout_video_header);
        initVideoHeader();
        videoHeaderShadow = findViewById(R.id.view_header_shadow);
        initHeaderShadow();
        tryUpdateTVChannel();
    }

    /**
     * Starts up to three analytics managers from the configured constants. The first starts
     * whenever its id is present. The second needs a non-empty app id and is then also activated.
     * The third needs both its id and its key to be non-empty.
     */
    private void initAnalytics() {
        constants.map(Constants::getKochavaId)
                .ifPresent(kochavaId -> App.graph().kochavaManager().init(kochavaId));
        String facebookAppId = constants.map(Constants::getFacebookAppId).filter(id -> !TextUtils.isEmpty(id)).orElse(null);
        if (!TextUtils.isEmpty(facebookAppId)) {
            App.graph().facebookManager().setApplicationId(facebookAppId);
            App.graph().facebookManager().activateApp();
        }
        String hasOffersId = constants.map(Constants::getHasOffersId).orElse(null);
        String hasOffersKey = constants.map(Constants::getHasOffersKey).orElse(null);
        if (!TextUtils.isEmpty(hasOffersId) && !TextUtils.isEmpty(hasOffersKey)) {
            App.graph().matManager().init(hasOffersId, hasOffersKey);
        }
    }

    /**
     * On phones and tablets the orientation is locked to the sensor variant of landscape or
     * portrait that Common.isLandscapeOrientation selects. On TV the orientation is left to the
     * system.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private void setUpOrientation() {
        if (!Common.isTV()) {
            if (Common.isLandscapeOrientation()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
    }

    /**
     * On non-TV devices the header container is moved down by the theme's nav background height,
     * or by 0 when the theme has none. An existing header fragment with the same tag, as after
     * recreation, is reused rather than replaced.
     */
    private void initVideoHeader() {
        Timber.d("initVideoHeader");
        if (!Common.isTV()) {
            videoHeaderContainerView.setY(theme.map(Theme::getNavBackgroundHeightPx).orElse(0));
        }
        // A header fragment is created only when none with this tag exists in the fragment
        // manager; an existing one, as after recreation, is kept.
        videoHeaderFragment = (VideoHeaderFragment) getSupportFragmentManager().findFragmentByTag("VideoHeaderFragment");
        if (videoHeaderFragment == null) {
            videoHeaderFragment = VideoHeaderFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(videoHeaderContainerView.getId(), videoHeaderFragment, "VideoHeaderFragment")
                    .commit();
        }
    }

    /**
     * Unless the theme disables it, the shadow follows the header. On every layout change of the
     * header container, the shadow's Y is set to the container's Y plus its height. For example, a
     * header at Y 56 with height 200 puts the shadow at 256.
     */
    private void initHeaderShadow() {
        if (!theme.map(Theme::isSectionHeaderShadowDisabled).orElse(false)) {
            CODESViewUtils.setVisibility(videoHeaderShadow, View.VISIBLE);
            videoHeaderContainerView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                    videoHeaderShadow.setY(v.getY() + v.getHeight()));
            videoHeaderShadow.setBackground(getHeaderBackground());
            videoHeaderShadow.getLayoutParams().height = getShadowHeight();
        } else {
            CODESViewUtils.setVisibility(videoHeaderShadow, View.GONE);
        }
    }

    /**
     * Builds a gradient that runs from the theme's shadow color at half alpha to the same color
     * fully transparent. Without a color in the theme the result is null, and the shadow view gets
     * no background.
     */
    private Drawable getHeaderBackground() {
        return theme.map(Theme::getSectionHeaderShadowColor)
                .map(integer -> {
                    return DrawableUtils.getGradientDrawable(Utils.adjustAlpha(integer, 0.5f),
                            Utils.adjustAlpha(integer, 0.f), false);
                })
                .orElse(null);
    }

    /**
     * The height is twice the shadow radius plus the offset, truncated to an int: a radius of 4
     * and an offset of 1.5 give 9. Without a radius in the theme the height is 0, whatever the
     * offset.
     */
    private int getShadowHeight() {
        float offsetPx = theme.map(Theme::getShadowOffsetPx)
                .orElse(0f);
        return theme.map(Theme::getShadowRadius)
                .map(integer -> (int)(integer * 2 + offsetPx))
                .orElse(0);
    }

    /**
     * Activates Omid with the application context only when the constants enable it, and only on
     * the first call.
     */
    private void initOMSDK() {
        if (omsdkEnabled && !omsdkConfigured) {
            omsdkConfigured = true;
            Omid.activate(getApplicationContext());
            Timber.d("OMSDK Started: %s", Omid.isActive());
        }
    }

    /**
     * Sets the radio icon image only when showing it, and changes the icon's visibility on the UI
     * thread; on TV the icon is never visible. When the stream manager is a RadioManager, its
     * service receiver is registered or unregistered to match. A NullPointerException raised while
     * setting the visibility is caught and ignored.
     */
    void showGlobalRadioButton(boolean isShow) {
        Timber.d("showGlobalRadioButton: %s", isShow);
        if (isShow && RadioHolder.getStreamManager() != null) {
            CODESViewUtils.setImage(findViewById(R.id.global_radio_icon),
                    RadioHolder.getStreamManager().getGlobalRadioIconImage());
        }
        runOnUiThread(() -> {
            try {
                CODESViewUtils.setVisibility(findViewById(R.id.global_radio_icon), isShow && !Common.isTV() ? View.VISIBLE : View.GONE);
            } catch (NullPointerException ignored) {
            }
        });
        if (RadioHolder.getStreamManager() != null
                && RadioHolder.getStreamManager() instanceof RadioManager) {
            if (isShow) {
                ((RadioManager) RadioHolder.getStreamManager()).registerServiceReceiver(this);
            } else {
                ((RadioManager) RadioHolder.getStreamManager()).unregisterServiceReceiver(this);
            }
        }
    }

    /**
     * Bus events on the main thread drive the radio button's visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGlobalRadioButtonRefresh(GlobalRadioButtonEvent event) {
        showGlobalRadioButton(event.isShow());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowErrorDialog(ErrorNotificationEvent event) {
        DialogUtils.showAlert(this, event.getTitle(), event.getMessage());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateToolBar(UpdateToolBarEvent event) {
        updateSectionToolbar();
    }

    /**
     * The navigation strategy is always the drawer strategy.
     */
    @NonNull
    private static INavigationStrategy getNavStrategy() {
        return new DrawerNavStrategy();
    }

    /**
     * Collects the TransitionDrawable backgrounds of the background layer, the toolbar and the tab
     * bar, each only if it is present, and hands them to AnimateBgHelper for easterEgg. The
     * background layer is included only when the theme gives a background URL. The casts require
     * those backgrounds to be TransitionDrawables.
     */
    private void initAnimHelper() {
        View backgroundFirstLayer = findViewById(R.id.background_first_layer);
        animBgHelper = new AnimateBgHelper();
        List<TransitionDrawable> drawables = new LinkedList<>();
        String backgroundUrl = theme.map(t -> t.getAppBackground(getApplicationContext())).orElse(null);
        if (!TextUtils.isEmpty(backgroundUrl)) {
            Utils.setBackground(this, backgroundFirstLayer, backgroundUrl);
            drawables.add((TransitionDrawable) backgroundFirstLayer.getBackground());
        }
        if (findViewById(R.id.codes_tool_bar) != null) {
            drawables.add((TransitionDrawable) findViewById(R.id.codes_tool_bar).getBackground());
        }
        if (findViewById(R.id.tabBarBg) != null) {
            drawables.add((TransitionDrawable) findViewById(R.id.tabBarBg).getBackground());
        }
        animBgHelper.setDrawables(drawables);
    }

    @Override
    protected void onDestroy() {
        // Disposes the shared stream manager and disconnects the connect SDK when that manager is
        // a TVManager. It then stops request and image loading, clears the routing stack, drops
        // the routing listener and recording helper, and empties VideoServiceLiveData's service.
        super.onDestroy();
        Timber.d("onDestroy");
        if (RadioHolder.getStreamManager() != null) {
            RadioHolder.getStreamManager().dispose(false);
            if (RadioHolder.getStreamManager() instanceof TVManager) {
                App.graph().connectSDKManager().disconnect();
            }
        }
        RequestHelper.stop();
        App.graph().imageManager().stop();
        RoutingManager.clearStack();
        mainRoutingListener = null;
        getApplication().unregisterActivityLifecycleCallbacks(lifeCycleCallback);
        recordingPrepareHelper.onDestroy();
        recordingPrepareHelper = null;
        VideoServiceLiveData.instance().setService(null);
    }

    @Override
    public void onContentChanged() {
        // Runs on every setContentView and counts a page view.
        super.onContentChanged();
        App.graph().analyticsManager().onPageView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Timber.d("onStart");
        // Every start opens an analytics session, which onStop ends, and logs a session-start
        // event carrying the user state.
        App.graph().analyticsManager().onStartSession();

        // Session start analytics event
        HashMap<String, String> events = new HashMap<>();
        events.put("User State", UserInfoLiveData.getUserState());
        events.put("Partner", "Android");
        App.graph().analyticsManager().logEvent(R.string.event_session_start, events);

        // appWasOpened is used up here. Notifications are set up only when online, and the flag is
        // cleared in either case.
        if (App.getInstance().appWasOpened) {
            if (RequestHelper.isOnline()) {
                setupNotifications();
            }
        }
        App.getInstance().appWasOpened = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Timber.d("onStop");
        App.graph().analyticsManager().onEndSession();
    }

    /**
     * Logs a fixed block of build information at info level on every resume.
     */
    private void printInfo() {
        Timber.i(
                "INFO\n"
                        + "ApplicationId: com.example.app\n"
                        + "VersionCode: 13700\n"
                        + "VersionName: 13.700\n"
                        + "AppStructure: APP_STRUCTURE_MENU\n"
                        + "isDebug: false");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Timber.d("onResume");
        // The routing listener is attached before RoutingManager.performRoute is posted below. The
        // pending tab reset, the menu and toolbar refresh and the watch receiver come first.
        printInfo();
        if (mainRoutingListener != null) {
            mainRoutingListener.attach(this);
        }
        resetTabsIfNeed();
        refreshMenu();
        updateSectionToolbar();
        App.graph().matManager().resumeSession(this);
        smartWatchReceiver.register(this, this);
        App.getInstance().setShouldJumpAll(true);
        boolean video = false;
        // Only when online: a video routed from launch parameters closes the asset screen, and its
        // result stops the TV linear player from resuming at the end of this method. The pending
        // route runs after the header container's next layout pass, through post.
        if (RequestHelper.isOnline() && videoHeaderContainerView != null) {
            video = handleLaunchParametersFlag();
            videoHeaderContainerView.post(RoutingManager::performRoute);
        }
        // Registration is checked first; onPause unregisters every time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        checkConnectivity();
        // The background flag is read and reset on each resume, so it reflects only a background
        // trip since the previous resume.
        boolean requiredRefreshData = lifeCycleCallback.wasInBackground();
        lifeCycleCallback.reset();
        boolean needRestoreLinearVideo = needRestoreLinearVideo();
        // Refresh app data after returning from background
        if (requiredRefreshData && needRestoreLinearVideo && SharedPreffUtils.checkIsNeedRefreshData()) {
            SharedPreffUtils.resetLastRefreshTime();
            // Restart app to reload its data
            SplashActivity.startSplashActivity(this);
            return;
        }

        // Messages are checked only on the first resume after a plain launch.
        if (checkMessagesAtLaunch) {
            checkMessagesAtLaunch = false;
            MessageManager.getInstance().checkMessages();
        }
        // On TV the linear player resumes unless a launch-parameter video was just handled.
        if (Common.isTV() && !video) {
            resumeLinearPlayer();
        }
    }

    /**
     * Peeks the routing stack. If the top is a Video marked as coming from launch parameters, the
     * asset screen is popped when it is on top and true is returned. Any other top item, or an
     * empty stack, gives false.
     */
    private boolean handleLaunchParametersFlag() {
        if (!RoutingManager.isEmptyStack()) {
            Video video = Optional.ofNullable(RoutingManager.getStackRouting().peek())
                    .filter(o -> o instanceof Video)
                    .map(o -> (Video) o)
                    .orElse(null);
            if (video != null && video.isFromLaunchParameters()) {
                boolean value = video.isFromLaunchParameters();
                popBackStackIfExist("BaseAssetsFragment");
                return value;
            }
        }
        return false;
    }

    /**
     * Runs once after onResetAllSections. It rebuilds the navigation UI and routes to the first
     * section, and clears the flag so the next resume does nothing.
     */
    private void resetTabsIfNeed() {
        if (needResetTabs) {
            needResetTabs = false;
            appNavigation.setUpUI(this, this);
            if (mainRoutingListener != null) {
                mainRoutingListener.onRouteToSection(0);
            }
        }
    }

    /**
     * Compares the current connection with the type saved in onPause, so a change made while
     * paused is handled on return. When the two types are equal nothing happens.
     */
    private void checkConnectivity() {
        Timber.i("checking connectivity...");
        ConnectionType current = App.graph().connectivityMonitor().getCurrentConnection();
        if (current != connType) {
            onConnectivityChanged(current);
            connType = current;
        }
    }

    /**
     * Opens the first item of the jump response; the cast requires that item to be a Video. A
     * DataRequestException from getData is logged and nothing opens.
     */
    private void onJumpContentLoaded(@NonNull ContentResponseContainer<CODESContentObject> data) {
        try {
            data.getData().getFirstItem()
                    .ifPresent(object -> openVideo((Video) object));
        } catch (DataRequestException e) {
            Timber.e(e);
        }
    }

    /**
     * Logs the jump selection, then requests jump content with every filter argument null. The
     * response is passed to onJumpContentLoaded.
     */
    void jumpVideo(boolean hasWatchState) {
        App.graph().analyticsManager().logEvent(R.string.event_selected_jump);
        App.graph().apiClient()
                .getContentForJump(null,
                        null,
                        null,
                        null,
                        this::onJumpContentLoaded);
    }


    /**
     * The asset screen is popped first, so the section is not left covered by it.
     */
    public void goToSection(@NonNull Section section) {
        popBackStackIfExist("BaseAssetsFragment");
        appNavigation.goToSection(section);
    }

    /**
     * Empties the user section's child stack and pops the asset screen. It then shows the profile
     * as a content layout, or lets navigation select the child at childIndex.
     */
    public void goToUserGroup(Section userSection, int childIndex) {
        clearChildrenInSection(userSection);
        popBackStackIfExist("BaseAssetsFragment");
        if (userSection.isLayoutOnly()) {
            openUserSectionAsLayout();
        } else {
            appNavigation.goToGroup(userSection, childIndex);
        }
    }

    /**
     * Section fragments are tagged with their section title. Popping with a null name and
     * POP_BACK_STACK_INCLUSIVE empties the child stack synchronously. A section without a title is
     * skipped.
     */
    public void clearChildrenInSection(@NonNull Section userSection) {
        if (userSection.getTitle() != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(userSection.getTitle());
            if (fragment != null) {
                fragment.getChildFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    /**
     * Nothing opens when no user info is present.
     */
    private void openUserSectionAsLayout() {
        Timber.d("openUserSectionAsLayout");
        UserInfoLiveData.instance().getUserInfo()
                .ifPresent(info ->
                        addToContentLayout(UserProfileFragment.newInstance(info), "UserProfileFragment"));
    }

    @Override
    protected void onPause() {
        // Mirrors onResume: the listener is detached, the watch receiver and bus are unregistered,
        // and the current connection type is saved for the next checkConnectivity.
        super.onPause();
        Timber.d("onPause");
        if (mainRoutingListener != null) {
            mainRoutingListener.detach();
        }
        smartWatchReceiver.unregister(this);
        App.getInstance().setShouldJumpAll(false);
        EventBus.getDefault().unregister(this);
        connType = App.graph().connectivityMonitor().getCurrentConnection();
    }

    /**
     * Each drawer and menu call is guarded because appNavigation is still null when onCreate
     * finished early.
     */
    @Override
    public void refreshMenu() {
        if (appNavigation != null) {
            appNavigation.refreshMenu();
        }
    }

    @Override
    public void lockDrawer() {
        if (appNavigation != null) {
            appNavigation.lockDrawer();
        }
    }

    @Override
    public void unlockDrawer() {
        if (appNavigation != null) {
            appNavigation.unLockDrawer();
        }
    }

    /**
     * Gatekeeper for episode playback. It logs the selection, enforces parental control, hides the
     * radio button and disposes a radio stream. It then rejects a live episode outside its window,
     * and finally sends the episode to the now-playing screen when the connect SDK is connected,
     * or to openVideo otherwise.
     */
    public void openEpisode(Video episode) {
        Timber.d("openEpisode");
        App.graph().analyticsManager().logSelectContentEvent(R.string.event_play_video, episode);
        if (!Common.isAllowedByParentControl(episode)) {
            DialogUtils.showParentalControlsAlert(this, 0);
            return;
        }
        showGlobalRadioButton(false);
        if (RadioHolder.getStreamManager() instanceof RadioManager) {
            RadioHolder.getStreamManager().dispose(true);
        }
        if (episode.isLive()) {
            // The live window is checked in Unix seconds, and a negative end time means no end.
            // Example: start 1000, end -1, now 900 is too early, and the alert names only the
            // start time. Start -1, end 500, now 600 has ended, and the alert says the stream
            // ended.
            int currentTime = (int) (System.currentTimeMillis() / 1000L);
            if (currentTime < episode.getLiveStartTime()
                    || (currentTime > episode.getLiveEndTime() && episode.getLiveEndTime() >= 0)) {
                String alertMessage;
                if (episode.getLiveStartTime() > -1 && episode.getLiveEndTime() > -1) {
                    alertMessage = getString(R.string.live_stream_available_between,
                            TimeUtils.getLongDateString(episode.getLiveStartTime()),
                            TimeUtils.getLongDateString(episode.getLiveEndTime()));
                } else if (episode.getLiveStartTime() > -1) {
                    alertMessage = getString(R.string.live_stream_available_after, TimeUtils.getLongDateString(episode.getLiveStartTime()));
                } else if (episode.getLiveEndTime() > -1) {
                    alertMessage = getString(R.string.live_stream_ended);
                } else {
                    alertMessage = "";
                }
                DialogUtils.showAlert(this, R.string.hey, alertMessage);
                return;
            }
        }
        boolean connected = App.graph().connectSDKManager().isConnected();
        if (connected) {
            Timber.d("connect sdk connected");
            replaceFragment(NowPlayingEpisodeFragment.newInstance(episode), true, null);
        } else {
            openVideo(episode);
        }
    }

    /**
     * True when the device reports the telephony feature.
     */
    private boolean supportSimCard() {
        if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            return true;
        }
        return false;
    }

    /**
     * A video plays in the header only when its type is linear and the linear player is enabled at
     * all.
     */
    public static boolean displayVideoInHeader(Video object) {
        return object.checkVideoType("linear") && VideoServiceLiveData.instance().isLinearPlayerEnabled();
    }

    /**
     * Header videos are handled first. If search was on top, it and any asset screen are popped
     * and the home section is restored, and a video equal to the one already in the header stops
     * there. Otherwise the route moves to the section that hosts the linear player, and the header
     * plays the video. Every other video stops the header player first.
     */
    private void openVideo(Video video) {
        Timber.d("openVideo %s", video);
        if (displayVideoInHeader(video)) {
            if (popBackStackIfExist("SearchFragment")) {
                popBackStackIfExist("BaseAssetsFragment");
                openOrRestoreSection("home");
                if (currentLinearVideo != null && currentLinearVideo.equals(video)) {
                    return;
                }
            }
            // getSectionWithLinearPlayer maps the current section to the one that holds the linear
            // player. Routing happens only when the two differ.
            if (currentRootSection != null) {
                String newSection = VideoServiceLiveData.instance().getSectionWithLinearPlayer(currentRootSection.getSection());
                if (!currentRootSection.getSection().equals(newSection)) {
                    RoutingManager.route("section", newSection);
                }
            }
            currentLinearVideo = video;
            if (videoHeaderFragment != null) {
                videoHeaderFragment.updateVideo(video);
                videoHeaderFragment.onClickHeaderButton();
            }
        } else {
            // Videos with rotation enabled play in a PlaybackFragment added over rootLayout,
            // replacing any earlier one. commitAllowingStateLoss lets the add go through even
            // after the activity state has been saved. All other videos start PlaybackActivity.
            if (Common.isEnabledVideoRotation(video)) {
                stopLinearPlayer();
                popBackStackIfExist("BaseAssetsFragment");
                removeFragmentIfExist("PlaybackFragment");
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.rootLayout, PlaybackFragment.newInstance(video, 0),
                                "PlaybackFragment").commitAllowingStateLoss();
            } else {
                stopLinearPlayer();
                PlaybackActivity.startWith(this, video);
            }
        }
    }

    /**
     * If the named section is already current, ignoring case, only the header is refreshed.
     * Otherwise the section is looked up in the configuration and navigated to, and nothing
     * happens when it is not configured.
     */
    private void openOrRestoreSection(@NonNull String rootSection) {
        Timber.d("openOrRestoreSection");
        if (rootSection.equalsIgnoreCase(currentRootSection.getSection())) {
            updateVideoHeader(currentRootSection);
        } else {
            ConfigurationManager.findSection(rootSection)
                    .ifPresent(section -> appNavigation.goToSection(section));
        }
    }

    /**
     * Message events from the bus are shown as a dialog tagged MessageFragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showMessageDialog(MessageEvent messageEvent) {
        MessageFragment.newInstance(messageEvent.getMessage())
                .show(getSupportFragmentManager(), "MessageFragment");

    }

    /**
     * Only fragments held directly by the support fragment manager are visited; each one that
     * implements ToolBarListener refreshes its toolbar.
     */
    @Override
    public void updateSectionToolbar() {

        if (getSupportFragmentManager().getFragments() != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ToolBarListener) {
                    ((ToolBarListener) fragment).onUpdateToolBar();
                }
            }
        }
    }

    /**
     * The layout is chosen as in openAssetFragment: tablet in landscape, otherwise the details or
     * plain variant. An episode asset screen already in section_content is popped before the new
     * one is shown under the tag BaseAssetsFragment. The post-video redirect flag is cleared
     * before openEpisode, so that redirect plays only once.
     */
    void openEpisodeAssetFragment(Video video) {
        if (video == null) {
            return;
        }
        Timber.d("openEpisodeAssetFragment");
        if (!Common.isAllowedByParentControl(video)) {
            DialogUtils.showParentalControlsAlert(this, 0);
            return;
        }
        BaseEpisodeAssetsFragment fragment;

        if (Common.isLandscapeOrientation()) {
            fragment = EpisodeAssetsTabletFragment.newInstance(video);
        } else {
            if (assetsShowDetails) {
                fragment = EpisodeAssetsWithDetailsFragment.newInstance(video);
            } else {
                fragment = EpisodeAssetsFragment.newInstance(video);
            }
        }

        if (isOpenedEpisodeAssets()) {
            popBackStackIfExist("BaseAssetsFragment");
        }
        show(fragment, true, "BaseAssetsFragment");
        if (video.getIsPostVideoRedirect() != null && video.getIsPostVideoRedirect()) {
            video.setIsPostVideoRedirect(false);
            openEpisode(video);
        }
    }

    /**
     * Replaces whatever is in rootLayout with a fade, under a named back stack entry, so back
     * brings the previous screen back.
     */
    public void openAddToPlayListScreen(CODESObject codesObject) {
        final AddToPlaylistFragment fragment = AddToPlaylistFragment.newInstance(codesObject);
        final FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out);
        transaction.replace(R.id.rootLayout, fragment, "addToPlayList");
        transaction.addToBackStack("addToPlayList");
        transaction.commit();
    }

    /**
     * Adds the fragment over section_content with a back stack entry named by the tag;
     * popBackStackIfExist depends on that name. If commit throws IllegalStateException, as it does
     * after state is saved, the error is logged and the fragment is not shown.
     */
    public void show(Fragment fragment, boolean animation, @Nullable String tag) {
        Timber.d("show %s", fragment);

        if (findViewById(R.id.section_content) != null) {
            try {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (animation) {
                    transaction.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out);
                }
                transaction.add(R.id.section_content, fragment, tag);
                transaction.addToBackStack(tag);
                transaction.commit();
            } catch (IllegalStateException e) {
                Timber.e("Unable to show CODESMainActivity");
            }
        } else {
            Timber.w("R.id.section_content is null");
        }
    }

    /**
     * Adds the fragment into the current root section fragment's own view through its child
     * manager. A view without an id gets a generated one, because the transaction needs a
     * container id. Nothing happens when the section, its fragment or its view is missing.
     */
    public void openAsChildFragment(Fragment fragment, @Nullable String tag) {
        Timber.d("openAsChildFragment %s", fragment);
        if (currentRootSection != null && currentRootSection.getTitle() != null) {
            Fragment rootFragment = getSupportFragmentManager().findFragmentByTag(currentRootSection.getTitle());
            if (rootFragment != null && rootFragment.getView() != null) {
                if (rootFragment.getView().getId() == View.NO_ID) {
                    rootFragment.getView().setId(View.generateViewId());
                }
                rootFragment.getChildFragmentManager().beginTransaction()
                        .add(rootFragment.getView().getId(), fragment, tag)
                        .addToBackStack(tag)
                        .commit();
            }
        }
    }

    /**
     * True only when the fragment now in section_content is an episode asset screen.
     */
    boolean isOpenedEpisodeAssets() {
        return getSupportFragmentManager().findFragmentById(R.id.section_content)
                instanceof BaseEpisodeAssetsFragment;
    }

    /**
     * Compares only the top entry, by exact name. With the stack [SearchFragment,
     * BaseAssetsFragment], the result is true for BaseAssetsFragment and false for SearchFragment.
     * An empty stack, or a top entry without a name, gives false.
     */
    boolean isOnTopBackStack(String fName) {
        return Optional.ofNullable(getSupportFragmentManager())
                .filter(manager -> manager.getBackStackEntryCount() > 0)
                .map(manager -> manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1))
                .map(backStackEntry -> backStackEntry.getName())
                .filter(name -> name.equals(fName))
                .isPresent();
    }

    /**
     * Pops synchronously, so lookups that follow see the new state. The return value tells whether
     * anything was popped.
     */
    boolean popBackStackIfExist(String fName) {
        if (isOnTopBackStack(fName)) {
            getSupportFragmentManager().popBackStackImmediate();
            return true;
        }
        return false;
    }

    /**
     * Removes the tagged fragment without touching the back stack, allowing state loss. The return
     * value tells whether a fragment was found.
     */
    public boolean removeFragmentIfExist(@Nullable String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            return true;
        }
        return false;
    }

    /**
     * This handler has no thread mode, so EventBus delivers it on the posting thread, unlike the
     * MAIN handlers.
     */
    @Subscribe
    public void onConnectivityChanged(ConnectivityTypeChangedEvent event) {
        onConnectivityChanged(event.getCurrentConnection());
    }

    /**
     * Every type except OFFLINE counts as online, including UNDEFINED.
     */
    private void onConnectivityChanged(ConnectionType type) {
        if (type != ConnectionType.OFFLINE) {
            goToOnline();
        } else {
            goToOffline();
        }
    }

    /**
     * Only a real transition, or the first check, removes the offline screen and routes to the
     * first section. An open offline dialog is dismissed on every online report.
     */
    private void goToOnline() {
        Timber.d("goToOnline");
        if (offlineMode || connType == ConnectionType.UNDEFINED) {
            Timber.d("Online");
            offlineMode = false;
            removeFragmentIfExist("offline");
            if (mainRoutingListener != null) {
                mainRoutingListener.onRouteToSection(0);
            }
        }
        if (offlineAlertDialog != null) {
            offlineAlertDialog.cancel();
            offlineAlertDialog = null;
        }
    }

    /**
     * On TV, a dialog that cannot be cancelled offers only an exit button, which ends the process.
     * Elsewhere the offline nav route and a toast appear, unless shouldGoOffline finds video or
     * audio playing.
     */
    private void goToOffline() {
        Timber.d("goToOffline");
        if (!offlineMode || connType == ConnectionType.UNDEFINED) {
            Timber.d("Offline");
            offlineMode = true;
            if (Common.isTV()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.offline);
                builder.setMessage(R.string.offline_tv);
                builder.setPositiveButton(R.string.exit, (dialog, which) -> System.exit(0));
                builder.setCancelable(false);
                offlineAlertDialog = builder.create();
                offlineAlertDialog.show();
            } else if (shouldGoOffline()) {
                RoutingManager.routeToNav("offline");
                DialogUtils.showLongToast(this, getString(R.string.whoops_offline) + getString(R.string.check_connection));
            }
        }
    }

    /**
     * True when nothing is playing, or when the playing content is neither VIDEO nor AUDIO.
     */
    private boolean shouldGoOffline() {
        return PlayingContentLiveData.instance().getItem()
                .map(object -> !ObjectType.VIDEO.isTypeFor(object) && !ObjectType.AUDIO.isTypeFor(object))
                .orElse(true);
    }

    /**
     * The back stack entries added here and in addFragment have no name, so popBackStackIfExist
     * never matches them.
     */
    @Override
    public void replaceFragment(Fragment fragment, boolean addToBackStack, @Nullable String tag) {
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.rootLayout, fragment, tag);
            if (addToBackStack) {
                fragmentTransaction.addToBackStack(null);
            }
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void addFragment(Fragment fragment, boolean addToBackStack, @Nullable String tag) {
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.rootLayout, fragment, tag);
            if (addToBackStack) {
                fragmentTransaction.addToBackStack(null);
            }
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * The argument passed to ProfileFragment is the inverse of the login state: true when the user
     * is logged out.
     */
    public void openProfile() {
        App.graph().analyticsManager().logEvent(R.string.event_selected_profile);
        if (UserInfoLiveData.isLoggedIn()) {
            replaceFragment(ProfileFragment.newInstance(false), true, null);
        } else {
            replaceFragment(ProfileFragment.newInstance(true), true, null);
        }
    }

    @Override
    public void openRecordScreen() {
        App.graph().analyticsManager().logEvent(R.string.event_launch_record);
        RecordingActivity.startActivity(this);
    }

    @Override
    public void openRenditionScreen(RecordObject recordObject) {
        App.graph().analyticsManager().logEvent(R.string.event_launch_rendition);
        RenditionActivity.startActivity(this, recordObject);
    }

    /**
     * Download and permission results are forwarded to the recording helper, which owns that flow.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadComplete(DownloadCompletedEvent event) {
        recordingPrepareHelper.onDownloadComplete(event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        recordingPrepareHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The cast requires ConfigurationManager.getSections to return an ArrayList.
     */
    private void setUpSingleContainer() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_layout,
                        SectionPagerFragment.newInstance((ArrayList<Section>) ConfigurationManager.getSections()))
                .commit();
    }

    /**
     * Removes every configured section fragment found by its title, then sets needResetTabs and
     * forceSelection. The next resume rebuilds navigation, and the next reselection runs a full
     * selection. The header video is stopped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResetAllSections(ResetRowsEvent event) {
        for (Section section : ConfigurationManager.getSections()) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(section.getTitle());
            if (fragment != null) {
                Timber.d("RemoveFragment: %s", fragment);
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }
        needResetTabs = true;
        forceSelection = true;
        if (videoHeaderFragment != null) {
            videoHeaderFragment.stopVideo();
        }
    }

    /**
     * Clears the notification badge on the navigation UI when the bus asks for it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void clearNotificationBadge(ClearNotificationsEvent event) {
        if (appNavigation != null) {
            appNavigation.clearNotificationBadge();
        }
    }

    /**
     * Works in two steps. First, when nothing is in the header, a linear header video of the
     * section seeds the linear live data. Then, if the section has the linear player and a header
     * video, it routes to the player's current object, or to a video by a digits-only id. A
     * current id of "123" routes to video 123; "abc" returns without clearing the live data.
     */
    private void launchHeaderVideo(@NonNull Section section) {
        Timber.d("launchHeaderVideo");
        Optional<Video> headerVideo = ConfigurationManager.getSectionVideoHeader(section);
        // A section's linear header video gives the linear player something to play.
        if (currentLinearVideo == null && ConfigurationManager.isLinearVideo(headerVideo)) {
            LinearVideoLiveData.instance().updateObject(headerVideo.get());
        }
        if (VideoServiceLiveData.instance().isLinearPlayerEnabled(section.getSection())
                && headerVideo.isPresent()) {
            Optional<LinearPlayer> linearPlayerOptional = Optional.ofNullable(LinearVideoLiveData.instance().getValue());
            Video currentObject = linearPlayerOptional.map(LinearPlayer::getCurrentObject)
                    .map(object -> (Video) object)
                    .orElse(null);
            String currentId = linearPlayerOptional.map(LinearPlayer::getCurrentId).orElse(null);
            if (currentObject != null) {
                RoutingManager.route(currentObject);
            } else if (!TextUtils.isEmpty(currentId) && TextUtils.isDigitsOnly(currentId)) {
                RoutingManager.route("video", currentId);
            } else {
                return;
            }
            LinearVideoLiveData.instance().updateObject(null);
            LinearVideoLiveData.instance().updateCurrentId(null);
        }
    }

    /**
     * Finds the section shown inside the root section's fragment: the fragment tagged by the top
     * child back stack entry gives its section if it is a CODESBaseSectionFragment. The root
     * section is used instead when the root fragment is not added, when its child stack is empty
     * or unnamed, or when the top fragment is of another type.
     */
    public void updateVideoHeader(Section rootSection) {
        Timber.d("updateVideoHeader");
        FragmentManager childFragmentManager = Optional.ofNullable(rootSection)
                .map(Section::getTitle)
                .map(title -> getSupportFragmentManager().findFragmentByTag(title))
                .filter(fragment -> fragment.isAdded())
                .map(fragment -> fragment.getChildFragmentManager())
                .orElse(null);
        if (childFragmentManager == null) {
            updateSectionVideoHeader(rootSection);
            return;
        }
        String name = Optional.ofNullable(childFragmentManager)
                .filter(manager -> manager.getBackStackEntryCount() > 0)
                .map(manager -> manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1))
                .map(entry -> entry.getName())
                .orElse(null);
        if (TextUtils.isEmpty(name)) {
            updateSectionVideoHeader(rootSection);
            return;
        }
        Optional.ofNullable(name)
                .map(childFragmentManager::findFragmentByTag)
                .filter(fragment -> fragment instanceof CODESBaseSectionFragment)
                .map(fragment -> (CODESBaseSectionFragment)fragment)
                .map(CODESBaseSectionFragment::getSection)
                .ifPresentOrElse(this::updateSectionVideoHeader,
                        () -> { updateSectionVideoHeader(rootSection); });
    }

    /**
     * CODESViewUtils sizes the container for the section, and the header fragment gets the full
     * screen width and the new height. The shadow hides at height 0 or less. A taller header
     * resumes the linear player when needRestoreLinearVideo allows it, and a shorter one pauses
     * it. For example, 0 to 300 resumes, 300 to 0 pauses, and equal heights do neither.
     */
    private void updateSectionVideoHeader(@NonNull Section section) {
        Timber.d("updateSectionVideoHeader");
        if (videoHeaderContainerView != null && videoHeaderFragment != null) {
            int prevHeight = videoHeaderContainerView.getLayoutParams().height;
            CODESViewUtils.updateVideoHeader(section, videoHeaderContainerView, theme);
            int headerHeight = videoHeaderContainerView.getLayoutParams().height;
            int headerWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            videoHeaderFragment.updateSection(section, new Size(headerWidth, headerHeight));
            CODESViewUtils.setVisibility(videoHeaderShadow, headerHeight <= 0 ? View.GONE : View.VISIBLE);
            launchHeaderVideo(section);
            if (prevHeight < headerHeight && needRestoreLinearVideo()) {
                resumeLinearPlayer();
            } else if (prevHeight > headerHeight) {
                pauseLinearPlayer();
            }
        }
    }

    /**
     * The size is computed from the current root section and the theme, and is not read from the
     * container view.
     */
    public Size getHeaderVideoSize() {
        return CODESViewUtils.headerVideoSize(currentRootSection, theme);
    }

    /**
     * Loads messages for the section when MessageManager asks for them. A section with a link only
     * routes to that link. Any other section becomes current, the header is updated and covering
     * screens are popped. The previous section fragment is then hidden and the new one shown or
     * created, so switching sections keeps earlier section fragments added.
     */
    @Override
    public void onSectionSelected(Section rootSection, int currentPage) {
        Timber.d("onSectionSelected %s", rootSection);
        if (MessageManager.getInstance().shouldShowMessageForContext(rootSection.getSection())) {
            MessageManager.getInstance().loadMessages(rootSection.getSection());
        }
        // "-" is the tag used when no section was selected yet.
        String currentSectionName = currentRootSection != null ? currentRootSection.getTitle() : "-";
        Fragment currentSection = getSupportFragmentManager().findFragmentByTag(currentSectionName);
        Fragment childSection;
        FragmentTransaction transaction;
        if (TextUtils.isEmpty(rootSection.getLink())) {
            currentRootSection = rootSection;
            updateVideoHeader(rootSection);
            if (Common.isTV()) {
                // On TV the whole activity back stack is cleared. On other devices only the downloads,
                // assets and search screens are popped, in that order.
                getSupportFragmentManager().popBackStackImmediate(null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                popBackStackIfExist(MainRoutingListener.DOWNLOADS_TAG);
                popBackStackIfExist("BaseAssetsFragment");
                popBackStackIfExist("SearchFragment");
            }
            childSection = getSupportFragmentManager().findFragmentByTag(currentRootSection.getTitle());
            transaction = getSupportFragmentManager().beginTransaction();
            Timber.i("new section fragment loading: %s", currentRootSection.getTitle());
            if (currentSection != null) {
                Timber.i("hiding %s", currentSection);
                transaction.hide(currentSection);
            }
            // An existing pager section is moved to the requested page before it is shown.
            if (childSection != null) {
                Timber.i("showing %s", childSection);
                if (childSection instanceof BasePagerSectionFragment) {
                    ((BasePagerSectionFragment) childSection).setUpPage(currentPage);
                }
                transaction.show(childSection);
            } else {
                childSection = initFragmentForSection(currentRootSection, currentPage);
                Timber.i("creating and adding new fragment for section %1$s: %2$s", currentRootSection.getTitle(), childSection);
                transaction.add(R.id.content_layout, childSection, currentRootSection.getTitle());
            }
            transaction.commit();
        } else {
            RoutingManager.route(rootSection.getLink());
        }
    }

    /**
     * On TV this is always CODESTvSectionFragment. In portrait, when the section's item style is
     * columns or DEBUG_COLUMN is positive, the section key picks the user, post, search or pager
     * fragment. Every other case gets CODESSectionFragment.
     */
    private Fragment initFragmentForSection(@NonNull Section rootSection, int currentPage) {
        if (Common.isTV()) {
            return CODESTvSectionFragment.newInstance(rootSection);
        }
        if ((Common.DEBUG_COLUMN > 0 || "columns".equalsIgnoreCase(rootSection.getItemsStyle()))
                && !Common.isTV()
                && !Common.isLandscapeOrientation()) {
            switch (rootSection.getSection()) {
                case "user":
                    return UserProfileFragment.newInstance(rootSection, currentPage);
                case "post":
                    return CreateContentFragment.newInstance(rootSection);
                case "search":
                case "search_social":
                    return SearchSectionPageFragment.newInstance(rootSection, currentPage);
                default:
                    return CODESPagerSectionFragment.newInstance(rootSection, currentPage);
            }
        } else {
            return CODESSectionFragment.newInstance(rootSection);
        }
    }

    /**
     * Unlike clearChildrenInSection, this pop is asynchronous and only applies to a root fragment
     * that is added.
     */
    public void clearBackStackInCurrentSection() {
        if (currentRootSection != null && currentRootSection.getTitle() != null) {
            Fragment currentRootFragment = getSupportFragmentManager().findFragmentByTag(currentRootSection.getTitle());
            if (currentRootFragment != null && currentRootFragment.isAdded()) {
                currentRootFragment.getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    /**
     * Pops one entry of the current section's child stack, asynchronously.
     */
    public void popBackStackInCurrentSection() {
        if (currentRootSection != null && currentRootSection.getTitle() != null) {
            Fragment currentRootFragment = getSupportFragmentManager().findFragmentByTag(currentRootSection.getTitle());
            if (currentRootFragment != null) {
                currentRootFragment.getChildFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Counts the child entries of the current section, falling back to the activity's back stack
     * when there are none. With 0 child entries and 2 activity entries, the result is 2.
     */
    public int countChildInCurrentSection() {
        int childCount = 0;
        if (currentRootSection != null && currentRootSection.getTitle() != null) {
            Fragment currentRootFragment = getSupportFragmentManager().findFragmentByTag(currentRootSection.getTitle());
            if (currentRootFragment != null) {
                childCount = currentRootFragment.getChildFragmentManager().getBackStackEntryCount();
            }
        }
        if (childCount == 0) {
            childCount = getSupportFragmentManager().getBackStackEntryCount();

        }
        return childCount;
    }

    /**
     * Back is handled by the first step that applies, in this order. A TV at the root opens the
     * menu. Then an open drawer is closed. Then inline playback is cancelled, or a visible web
     * view handles back, or an open description panel closes, or search is popped. Then the
     * current section's child stack is popped. Only then does the default handling run.
     */
    @Override
    public void onBackPressed() {
        Timber.d("onBackPressed");
        // On TV at the root with no routing listener, this step is skipped and the drawer check
        // runs.
        if (Common.isTV() && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (mainRoutingListener != null) {
                mainRoutingListener.onRouteToMenu();
                return;
            }
        }
        if (appNavigation.tryCloseDrawer()) {
            return;
        }

        Fragment fragmentInMainLayout = getSupportFragmentManager().findFragmentById(R.id.rootLayout);
        // While a PlaybackFragment fills rootLayout, back only cancels it and nothing else runs.
        if (fragmentInMainLayout instanceof PlaybackFragment) {
            ((PlaybackFragment) fragmentInMainLayout).cancel();
        } else {
            Fragment webViewFragment = getSupportFragmentManager().findFragmentByTag("WebViewFragment");
            if (webViewFragment != null && webViewFragment.isVisible()) {
                ((WebViewFragment) webViewFragment).onBackPressed();
            } else if (closeDescription()) {
                return;
            } else if (popBackStackIfExist("SearchFragment")) {
                // Popping search may reveal a section with a different header, so the header is
                // recomputed.
                updateVideoHeader(currentRootSection);
            } else {
                if (currentRootSection != null && currentRootSection.getTitle() != null) {
                    Fragment rootFragment = getSupportFragmentManager().findFragmentByTag(currentRootSection.getTitle());
                    if (rootFragment != null && rootFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                        rootFragment.getChildFragmentManager().popBackStackImmediate();
                        updateVideoHeader(currentRootSection);
                        return;
                    }
                }
                super.onBackPressed();
                // After the default pop on TV, focus returns to the group list of the section
                // content, and the rows are told to refresh.
                if (Common.isTV()) {
                    Optional.of(getSupportFragmentManager())
                            .map(manager -> manager.findFragmentById(R.id.section_content))
                            .map(Fragment::getView)
                            .map(view -> view.<View>findViewById(R.id.listGroups))
                            .ifPresent(View::requestFocus);
                    EventBus.getDefault().post(new RowsDataUpdatedEvent());
                }
                // Once the activity stack is empty and a linear video exists, the header is
                // recomputed for the current section.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    if (currentLinearVideo != null) {
                        updateVideoHeader(currentRootSection);
                    }
                }
            }
        }
    }

    /**
     * Closes a description panel open on the screen on top: the last stacked screen, or else the
     * current section.
     */
    private boolean closeDescription() {
        // The top screen is the fragment tagged by the last back stack entry's name; with an empty
        // stack it is the current section's fragment.
        FragmentManager manager = getSupportFragmentManager();
        int count = manager.getBackStackEntryCount();
        Fragment top = manager.findFragmentByTag(count > 0 ? manager.getBackStackEntryAt(count - 1).getName()
                : currentRootSection != null ? currentRootSection.getTitle() : null);
        return top != null && closeDescription(top.getChildFragmentManager());
    }

    /**
     * Searches depth first. The first BaseDescriptionFragment found makes the manager that holds
     * it pop immediately, and the result is whether that pop removed anything.
     */
    private static boolean closeDescription(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof BaseDescriptionFragment) {
                return manager.popBackStackImmediate();
            }
            if (closeDescription(fragment.getChildFragmentManager())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A full selection is forced when there is no current section, when its fragment is gone, or
     * after a reset; an IllegalStateException raised there is ignored. Otherwise the section's
     * children are cleared or its page scrolls to the top, and then one activity back stack entry
     * is popped if there is one.
     */
    @Override
    public void onSectionReSelected(Section rootSection, int currentPage) {
        Timber.d("onSectionReSelected %s", rootSection);
        if (currentRootSection == null
                || getSupportFragmentManager().findFragmentByTag(currentRootSection.getTitle()) == null) {
            forceSelection = true;
        }
        if (forceSelection) {
            forceSelection = false;
            try {
                onSectionSelected(rootSection, currentPage);
            } catch (IllegalStateException e) {
                //nop
            }
        } else {
            onReSelectedSection();
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onDrawerOpened() {
        // Opening the drawer pauses the header player. Closing it resumes the player only when no
        // screen is stacked on top.
        pauseLinearPlayer();
    }

    @Override
    public void onDrawerClosed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            resumeLinearPlayer();
        }
    }

    /**
     * When countChildInCurrentSection reports entries, the section's child stack is cleared. This
     * does nothing when those entries were only activity entries. Otherwise, if the first child
     * fragment is a CODESPagerFragment, its page scrolls to the top or refreshes.
     */
    public void onReSelectedSection() {
        if (countChildInCurrentSection() > 0) {
            clearBackStackInCurrentSection();
        } else if (currentRootSection != null && currentRootSection.getTitle() != null) {
            Fragment currentRootFragment = getSupportFragmentManager().findFragmentByTag(currentRootSection.getTitle());
            if (currentRootFragment != null && !currentRootFragment.getChildFragmentManager().getFragments().isEmpty()) {
                Fragment childFragment = currentRootFragment.getChildFragmentManager().getFragments().get(0);
                if (childFragment instanceof CODESPagerFragment) {
                    ((CODESPagerFragment) childFragment).scrollCurrentPageToTopOrRefresh();
                }
            }
        }
    }

    /**
     * On TV, a menu screen already on top is popped before a new one is shown. Elsewhere the
     * drawer opens.
     */
    void openMenu() {
        if (Common.isTV()) {
            popBackStackIfExist("TVMenuFragment");
            show(new TVMenuFragment(), true, "TVMenuFragment");
        } else if (appNavigation != null) {
            appNavigation.openDrawer();
        }
    }

    /**
     * Stop and pause act only after a linear video has been opened in the header.
     */
    private void stopLinearPlayer() {
        if (currentLinearVideo != null && videoHeaderFragment != null) {
            videoHeaderFragment.stopVideo();
        }
    }

    private void pauseLinearPlayer() {
        if (currentLinearVideo != null && videoHeaderFragment != null) {
            videoHeaderFragment.pauseVideo();
        }
    }

    /**
     * Acts only when the linear player is enabled for the current section. From PAUSED it resumes.
     * From STOPPED it reopens currentLinearVideo through openVideo. Any other state only resets
     * the header state.
     */
    public void resumeLinearPlayer() {
        Timber.d("resumeLinearPlayer");
        if (videoHeaderFragment != null && currentLinearVideo != null
                && VideoServiceLiveData.instance()
                .isLinearPlayerEnabled(currentRootSection != null ? currentRootSection.getSection() : null)) {
            if (videoHeaderFragment.checkState(VideoHeaderFragment.State.PAUSED)) {
                videoHeaderFragment.resumeVideo();
            } else if (videoHeaderFragment.checkState(VideoHeaderFragment.State.STOPPED)) {
                openVideo(currentLinearVideo);
            } else {
                videoHeaderFragment.resetState();
            }
        }
    }

    /**
     * False only while a non-linear video is playing. Empty, non-video or linear content gives
     * true.
     */
    private boolean needRestoreLinearVideo() {
        return PlayingContentLiveData.instance().getItem()
                .filter(ObjectType.VIDEO::isTypeFor)
                .map(object -> (Video) object)
                .map(video -> video.checkVideoType("linear"))
                .orElse(true);
    }

    /**
     * Replaces on TV and adds elsewhere, always onto the back stack.
     */
    void addToContentLayout(Fragment fragment, String tag) {
        addToContentLayout(fragment, tag, Common.isTV(), true);
    }

    /**
     * When adding, the fragment gets no tag, so only the back stack entry carries the tag. For any
     * content placed here, the header's height is set to 0 and the shadow is hidden.
     */
    void addToContentLayout(Fragment fragment, String tag, boolean replace, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (replace) {
            transaction.replace(R.id.content_layout, fragment, tag);
        } else {
            transaction.add(R.id.content_layout, fragment);
        }

        if (addToBackStack) transaction.addToBackStack(tag);
        transaction.commit();
        videoHeaderContainerView.getLayoutParams().height = 0;
        CODESViewUtils.setVisibility(videoHeaderShadow, View.GONE);
    }

    /**
     * Runs the background animation through AnimateBgHelper, if it was created.
     */
    void easterEgg() {
        if (animBgHelper != null) {
            animBgHelper.easterEgg();
        }
    }

    //section Assets setUp
    public void openAssetFragment(CODESContentObject contentObject) {
        Timber.d("openAssetFragment %s", contentObject);
        if (contentObject instanceof Show) {
            App.getInstance().setCurrentShow((Show) contentObject);
            if (App.graph().connectSDKManager().isConnected()) {
                App.graph().connectSDKManager().sendTVCommand("show://" + App.getInstance().getCurrentShow().getId());
            }
        }
        if (!Common.isAllowedByParentControl(contentObject)) {
            DialogUtils.showParentalControlsAlert(this, 0);
            return;
        }
        BaseShowAssetsFragment fragment;
        if (Common.isLandscapeOrientation()) {
            fragment = ShowAssetsTabletFragment.newInstance(contentObject, true, false);
        } else if (assetsShowDetails) {
            fragment = ShowAssetsWithDetailsFragment.newInstance(contentObject, true, false);
        } else {
            fragment = ShowAssetsFragment.newInstance(contentObject, true, false);
        }

        popBackStackIfExist("BaseAssetsFragment");
        show(fragment, true, "BaseAssetsFragment");
    }

    @Override
    public void onWatchActionJump() {
        // The watch's jump action starts jumpVideo; the other watch actions do nothing here.
        jumpVideo(false);
    }

    @Override
    public void onWatchActionPause() {
    }

    @Override
    public void onWatchActionPlay() {
    }

    @Override
    public void onWatchActionExit() {
    }

    @Override
    public void onWatchActionRewind() {
    }

    @Override
    public void onWatchActionForward() {
    }

    @Override
    public void onWatchActionBackward() {
    }

    public RecordingPrepareHelper getRecordingPrepareHelper() {
        return recordingPrepareHelper;
    }

    /**
     * On TV only, the TV channel videos are refreshed when SharedPreffUtils reports that an update
     * is needed.
     */
    private void tryUpdateTVChannel() {
        Timber.d("try Update TV Channel");
        if (!Common.isTV()) {
            return;
        }
        if (SharedPreffUtils.needToUpdateTvChannel()) {
            FlavorStructureConfiguration.getTVChannelManager(getApplicationContext()).updateVideos();
        }
    }

    @Override
    public void onUpdateWatchVideoState() {
    }

    @Override
    public void onSectionUnSelected(Section section, int position) {
    }

    /**
     * Counts started activities across the whole app. When CODESMainActivity stops and the count
     * reaches zero, the app has left the foreground, and the flag stays set until reset. Example:
     * main starts (1), another activity starts (2), main stops (1), no flag; then the other
     * activity stops (0), but it is not main, so there is still no flag.
     */
    private static class LifeCycleCallback extends SimpleActivityLifeCycleCallback {

        private int counter = 0;
        private boolean wasInBackground = false;

        @Override
        public void onActivityStarted(Activity activity) {
            super.onActivityStarted(activity);
            counter++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            super.onActivityStopped(activity);
            counter--;
            // The main activity was the last started one, so the app went to background
            if (activity instanceof CODESMainActivity && counter == 0) {
                wasInBackground = true;
            }
        }

        void reset() {
            wasInBackground = false;
        }

        boolean wasInBackground() {
            return wasInBackground;
        }
    }


}
