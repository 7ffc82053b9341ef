/*
 * Application object for the process. onCreate measures the display, loads configuration into a
 * dependency graph reached through the static graph() and getInstance(), and sets the player user
 * agent, the RAM class and, on older API levels, the default HTTPS socket factory. Other code
 * reads shared session state here: the auth token and its expiry, which are cached in fields and
 * persisted through SharedPreffUtils, plus the current show, player-error details and the network
 * country. Login changes flow through setToken, getToken and updateUserInfo, which broadcast to
 * listeners and resend the token to a TV app that is playing. The static accessors work only after
 * onCreate has run.
 */
package com.prinorix.app;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;

import com.prinorix.AppUtil;
import com.prinorix.BuildConfig;
import com.prinorix.R;
import com.prinorix.app.di.Graph;
import com.prinorix.app.di.GraphImpl;
import com.prinorix.device.DeviceInfo;
import com.prinorix.entity.Show;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.network.ApiClientImpl;
import com.prinorix.network.request.DefaultRequestProvider;
import com.prinorix.network.request.modifier.RequestModifierFactory;
import com.prinorix.utils.SharedPreffUtils;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicBoolean;

import java8.util.stream.RefStreams;

import javax.net.ssl.HttpsURLConnection;

import org.cocos2dx.lib.Cocos2dxHelper;

import timber.log.Timber;

/**
 *
 * The App
 *
 */
public class App extends MultiDexApplication implements Cocos2dxHelper.Cocos2dxHelperListener, androidx.work.Configuration.Provider {

    /**
     * Action of the broadcast sent by refreshApp through LocalBroadcastManager, so only receivers
     * inside this process hear login changes.
     */
    public static final String ACTION_LOGIN_STATUS_CHANGED = "com.prinorix.app.action.action_login_status_changed";

    public boolean appWasOpened = false;
    private AppActivityLifecycleCallback appActivityLifecycleCallback;
    private BackgroundPlaybackLifeCycleCallback backgroundPlaybackLifeCycleCallback;
    private Point screenSize;
    private static App sInstance;
    /**
     * One-way flag set by markInitialization and never cleared in this class. AtomicBoolean makes
     * the value visible across threads without locking.
     */
    private final AtomicBoolean initialized = new AtomicBoolean();
    /**
     * Cached copy of the persisted token. getToken reloads it from preferences when it is empty.
     */
    private String authToken;
    /**
     * Expiry as Unix epoch seconds held in an int; 0 means no valid expiry.
     */
    private int expires;
    public String partnerOverride;
    /**
     * Size taken from DisplayMetrics at startup. Unlike screenSize, it skips the per-model and
     * physical-mode logic of getDisplaySize.
     */
    private Point deviceSize;
    private GraphImpl diGraph;
    private Show currentShow;
    private boolean jumpAllEnabled;

    /**
     * Null until onCreate assigns it, so any caller that runs before the application is created
     * gets null.
     */
    public static App getInstance() {
        return sInstance;
    }

    public String loginPromptFrom;

    /**
     * Details of the last player error, kept for later reporting. The getters below substitute
     * placeholders when a value is unset.
     */
    private String playerErrorUrl = null;
    private String playerErrorTimingString = null;
    private ExoPlaybackException playerErrorPlaybackException = null;

    /**
     * Set once by performRAMCheck during onCreate; it stays false until then.
     */
    public boolean isHighRAMDevice = false;
    /**
     * Filled in onCreate, so data-source factories should only be built after the application is
     * created.
     */
    private String userAgent;

    public String networkCountry = null;
    /**
     * The detected country is computed once and cached. A non-null Common.DEBUG_NETWORK_COUNTRY
     * then overrides it on every call, lower-cased, and replaces the cached value. For example, a
     * SIM country of "GB" gives "gb" unless the override is set.
     */
    public String getNetworkCountry() {
        if(networkCountry == null)
            networkCountry = getDeviceCountryCode();

        if(Common.DEBUG_NETWORK_COUNTRY != null)
            networkCountry = Common.DEBUG_NETWORK_COUNTRY.toLowerCase();

        return networkCountry;
    }

    /**
     * Tries each source in order and returns the first two-letter code, lower-cased. On non-TV
     * devices it checks the SIM country, then the CDMA home operator's country or the network
     * country. After that it uses the country of the first configured locale, and otherwise "us".
     * For example, when SIM and network report nothing usable, an en_CA locale returns "ca".
     */
    private String getDeviceCountryCode() {
        
        if(!Common.isTV()) {
            TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if(tm != null) {
                String ccode = tm.getSimCountryIso();
                if(ccode != null && ccode.length() == 2) {
                    return ccode.toLowerCase();
                }

                // For CDMA phones the code comes from the home operator's numeric system property
                // instead of the network country ISO.
                ccode = (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) ? App.getCDMACountryIso() : tm.getNetworkCountryIso();

                if(ccode != null && ccode.length() == 2) {
                    return ccode.toLowerCase();
                }
            }
        }
        String ccode;
        // API 24 added a locale list, whose first entry is the primary locale. Older versions
        // expose a single locale field.
        if(Build.VERSION.SDK_INT >= 24) {
            ccode = getApplicationContext().getResources().getConfiguration().getLocales().get(0).getCountry();
        } else {
            ccode = getApplicationContext().getResources().getConfiguration().locale.getCountry();
        }

        if(ccode != null && ccode.length() == 2) {
            return ccode.toLowerCase();
        }

        return "us";

    }

    /**
     * Reads the hidden android.os.SystemProperties class through reflection, takes the first three
     * digits of the home operator value and maps them. A caught reflection failure, a value
     * shorter than three characters or an unmapped code all yield null. For example, a value
     * starting with 310 maps to "US".
     */
    private static String getCDMACountryIso() {
        try {
            final Class SystemProperties = Class.forName("android.os.SystemProperties");
            final Method get = SystemProperties.getMethod("get", String.class);
            final String operator = (String) get.invoke(SystemProperties, "ro.cdma.home.operator.numeric");
            return (operator != null && operator.length() >= 3)
                    ? iso3166_mcc_to_ccode(Integer.parseInt(operator.substring(0, 3)))
                    : null;
        } catch (final IllegalAccessException
                | InvocationTargetException
                | NoSuchMethodException
                | ClassNotFoundException
                | StringIndexOutOfBoundsException
                | NullPointerException ignore) {
            return null;
        }

    }

    /**
     * Fixed lookup from a few mobile country codes to upper-case two-letter codes; any code not
     * listed returns null. Several codes share one result, for example 310, 311, 312 and 316 all
     * give "US".
     */
    private static String iso3166_mcc_to_ccode(final int mcc) {
        switch (mcc)
        {
            case 204: return "NL";
            case 232: return "AT";
            case 255: return "UA";
            case 310:
            case 311:
            case 312:
            case 316: return "US";
            case 330: return "PR";
            case 414: return "MM";
            case 450: return "KR";
            case 455: return "MO";
            case 460: return "CN";
            case 247: return "LV";
            case 634: return "SD";
            case 434: return "UZ";
            case 619: return "SL";
            case 283: return "AM";
            case 262: return "DE";
        }
        return null;
    }

    public Point getDeviceSize()
    {
        return deviceSize;
    }


    /**
     * Throws NullPointerException if called before onCreate sets sInstance.
     */
    public static Graph graph(){
        return getInstance().diGraph;
    }

    public App() {

    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Registered first, before any activity is created, and kept in fields for the getters
        // below.
        registerActivityLifecycleCallbacks(appActivityLifecycleCallback = new AppActivityLifecycleCallback());
        registerActivityLifecycleCallbacks(backgroundPlaybackLifeCycleCallback = new BackgroundPlaybackLifeCycleCallback());

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        deviceSize = new Point();
        deviceSize.x = metrics.widthPixels;
        deviceSize.y = metrics.heightPixels;

        // Can differ from deviceSize on devices matched by the model checks in getDisplaySize, or
        // where it reports a physical display mode.
        screenSize = getDisplaySize(wm.getDefaultDisplay());

        AppUtil.onCreate(this);

        // Must be set before the IDFA request and performRAMCheck below, both of which go through
        // getInstance().
        sInstance = this;

        diGraph = new GraphImpl();

        // Loaded before ConfigurationManager.getConstants() is read two lines later.
        diGraph.configurationManager().loadConfiguration(this);

        Timber.tag("Device").d( "Network Country:  " + getNetworkCountry());
        AppUtil.onConstantsLoaded(this, ConfigurationManager.getConstants());

        // Any RuntimeException while building the agent falls back to a fixed generic string.
        try {
            userAgent = Util.getUserAgent(this, "CODESVideoPlayer");
        } catch (RuntimeException ignore) {
            userAgent = "Dalvik/1.4.0 (Linux; U; Android Unknown Version; Unknown Device)";
        }

        jumpAllEnabled = true;
        loginPromptFrom = "Lock";
        graph().idfaManager().requestDeviceIDFA();
        performRAMCheck();
        initSSLSocketFactory();
    }

    public AppActivityLifecycleCallback getAppActivityLifecycleCallback() {
        return appActivityLifecycleCallback;
    }

    public BackgroundPlaybackLifeCycleCallback getBackgroundPlaybackLifeCycleCallback() {
        return backgroundPlaybackLifeCycleCallback;
    }

    /**
     * WorkManager is initialized by the app on its first use (its library's start-up provider is not merged).
     */
    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        return new androidx.work.Configuration.Builder().build();
    }

    public Point getScreenSize() {
        return screenSize;
    }

    public boolean isInitialized() {
        return initialized.get();
    }

    /**
     * Nothing in this class resets the flag, so isInitialized stays true for the rest of the
     * process.
     */
    public void markInitialization() {
        initialized.set(true);
    }

    public GraphImpl getInternalGraph() {
        return diGraph;
    }

    public Show getCurrentShow() {
        return currentShow;
    }

    public void setCurrentShow(Show currentShow) {
        this.currentShow = currentShow;
    }

    /**
     * Shares one bandwidth meter with the HTTP factory below. DefaultDataSourceFactory handles
     * local URIs itself and sends http(s) URIs to the HTTP factory.
     */
    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(this, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
    }

    /** Returns a {@link HttpDataSource.Factory}. */
    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // Uses the userAgent set in onCreate.
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }

    /**
     * Applies only from API 16 through API 21, that is, below LOLLIPOP_MR1. The custom factory
     * then becomes the default for every HttpsURLConnection in the process. If creating it throws,
     * the stack trace is printed and the platform default stays.
     */
    private void initSSLSocketFactory() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                HttpsURLConnection.setDefaultSSLSocketFactory(new CODESSSLSocketFactory());

            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the token first, so the broadcasts from updateUserInfo report the logged-out state.
     * It then clears user info, the stored password and the analytics user, then local data
     * (downloads, recently watched, favourites, playlists) and the network cache. A system-wide
     * broadcast notifies radio settings, and a TV app that is playing gets an anonymous token.
     */
    public void logout() {
        // An expiry of 0 seconds sets the expiry to now, and the null token makes getToken return
        // null from then on.
        setToken(null, 0);
        updateUserInfo();
        UserInfoLiveData.updateUserInfo(null);
        SharedPreffUtils.setUserPassword(null);
        graph().analyticsManager().setUserId(null);
        graph().analyticsManager().logEvent(R.string.event_logged_out);
        graph().downloadsManager().removeAllDownloads();
        graph().localContentManager().clearLocalRecentlyWatched();
        graph().localContentManager().clearFavorites();
        graph().localContentManager().clearPlaylists();
        graph().requestExecutor().clearNetworkCache();
        sendBroadcast(new Intent("com.prinorix.radio.RadioSettings.LOGOUT"));
        if (graph().connectSDKManager().isPlayingOnTVApp())
            graph().connectSDKManager().sendTVCommand("token://anonymous/Android");
    }

    /**
     * Local broadcast, delivered only within this process.
     */
    public void refreshApp() {
        LocalBroadcastManager.getInstance(App.this).sendBroadcast(new Intent(ACTION_LOGIN_STATUS_CHANGED));
    }

    /**
     * Returns the token only while it has a positive expiry that is not in the past; an expiry
     * equal to the current second still counts. When the cached expiry has passed, it is reread
     * from preferences and reset to 0 if missing or also past. For example, at now = 1000 with a
     * cached 900 and a stored "1500", expires becomes 1500 and the token is returned. With a
     * stored "800" it becomes 0 and null is returned.
     */
    public String getToken() {
        int now = (int)(System.currentTimeMillis() / 1000L);
        if (expires < now) {
            String stored = SharedPreffUtils.getTokenExpire();
            if (TextUtils.isEmpty(stored))
                expires = 0;
            else
                expires = Integer.valueOf(stored);
            if (expires < now)
                expires = 0;
        }
        // Loaded lazily from preferences, for example after process start or after logout.
        if (TextUtils.isEmpty(authToken))
            authToken = SharedPreffUtils.getToken();
        if (expires > 0 && !TextUtils.isEmpty(authToken))
            return authToken;
        else
            return null;
    }

    /**
     * Notifies in-process listeners, then resends the current token, which may be null, to the TV
     * app when one is playing.
     */
    public void updateUserInfo() {
        refreshApp();
        sendBroadcastForUpdateLoginBtn();
        if (graph().connectSDKManager().isPlayingOnTVApp())
            graph().connectSDKManager().sendTVCommand("token://" + getToken() + "/Android");
    }

    public void sendBroadcastForUpdateLoginBtn() {
        Intent intent = new Intent("update-login-btn");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * A repeated non-empty token with expiresInSeconds of 0 is ignored and keeps the earlier
     * expiry. Otherwise the expiry is now plus the given seconds, for example now = 1000 and 3600
     * gives 4600. Both values go to preferences as well as the cache.
     */
    public void setToken(String token, int expiresInSeconds) {
        if (!TextUtils.isEmpty(token) && token.equals(authToken) && 0 == expiresInSeconds)
            return;
        int expiresAt = (int)((System.currentTimeMillis() / 1000L) + expiresInSeconds);
        authToken = token;
        expires = expiresAt;
        SharedPreffUtils.setToken(token);
        SharedPreffUtils.setTokenExpire(expiresAt);
    }

    /**
     * Compares the configured cap with the device's maximum supported resolution and logs the
     * result. For example, 720 against a maximum of 1080 logs "Restricted to 720p", while a cap of
     * 1080 or more logs "Approved".
     */
    public void setMaxVideoResolution(int maxVideoResolution) {
        if(maxVideoResolution < new DeviceInfo(App.this).getMaxSupportedResolution()) {
            Timber.tag("Device").d("Restricted to " + maxVideoResolution + "p by Configuration");
        } else {
            Timber.tag("Device").d("Approved to " + maxVideoResolution + "p by Configuration");
        }
    }

    public boolean shouldJumpAll() {
        return jumpAllEnabled;
    }

    public void setShouldJumpAll(boolean shouldJumpAll)  {
        jumpAllEnabled = shouldJumpAll;
    }

    /**
     * Rebuilds the API client from the request executor, the request list of the loaded
     * configuration and device info. Every known request modifier is registered before the client
     * is published to the graph, so no caller sees a client without them. Configuration must be
     * loaded first.
     */
    public void updateAPIClient() {
        ApiClientImpl apiClient = new ApiClientImpl(
                diGraph.requestExecutor(),
                new DefaultRequestProvider(graph().configurationManager().getConfig().getConfiguration().getRequests()),
                new DeviceInfo(this));

        RefStreams.of(RequestModifierFactory.createKnownRequestModifiers())
                .forEach(apiClient::registerRequestModifier);

        diGraph.setApiClient(apiClient);
    }

    /**
     * Runs during onCreate after sInstance is set, because it gets its context through
     * getInstance().
     */
    private void performRAMCheck() {
        try {
            Context context = App.getInstance().getApplicationContext();
            ActivityManager.MemoryInfo mi;
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            mi = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(mi);
            // Divides by 2^30, so the value is in GiB. For example,
            // 2147483648 bytes gives 2.0, which counts as high RAM. Any failure counts as low RAM.
            double totalGiB = (double)mi.totalMem / 1073741824;
            // The threshold is 1.5 GiB, so a device reporting 1073741824 bytes gives 1.0 and
            // counts as low RAM.
            if(totalGiB >= 1.5)
                isHighRAMDevice = true;
            else
                isHighRAMDevice = false;
        } catch (Exception e) {
            isHighRAMDevice = false;
        }
    }


    /**
     * Computes the size fresh on each call and requires width of at least 3840 and height of at
     * least 2160. A portrait reading of 2160 by 3840 therefore returns false.
     */
    public boolean isUHD() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = App.getInstance().getDisplaySize(display);
        Timber.tag("DEVICE").d("WIDTH: " + size.x + " HEIGHT: " + size.y);
        return size.x >= 3840 && size.y >= 2160;
    }

    /**
     * Checks model-specific sources before the platform. On Shield models it reads the
     * sys.display-size property, so "3840x2160" gives width 3840 and height 2160; an empty value
     * or one without exactly two parts falls through. BRAVIA models with the qfhd panel feature,
     * or with "4K" in the model name, get a fixed 3840 by 2160. Everything else uses the newest
     * Display API available at the running API level.
     */
    public Point getDisplaySize(Display display) {
        Point size = new Point();
        String deviceModel = Build.MODEL.toLowerCase();
        if (deviceModel.contains("shield")) {
            String nvPropVal = getPropValueString("sys.display-size");
            if (!nvPropVal.isEmpty()) {
                String[] displaySize = nvPropVal.split("x");
                if (displaySize.length == 2) {
                    size.x = Integer.parseInt(displaySize[0]);
                    size.y = Integer.parseInt(displaySize[1]);
                    return size;
                }
            }
        }

        if (Build.MODEL != null && Build.MODEL.startsWith("BRAVIA") && this.getPackageManager().hasSystemFeature("com.sony.dtv.hardware.panel.qfhd")) {
            size.x = 3840;
            size.y = 2160;
            return size;
        } else if (Build.MODEL != null && Build.MODEL.contains("BRAVIA") && Build.MODEL.contains("4K")) {
            size.x = 3840;
            size.y = 2160;
            return size;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.getDisplaySizeV23(display, size);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                this.getDisplaySizeV17(display, size);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.getDisplaySizeV16(display, size);
            } else {
                getDisplaySizeV9(display, size);
            }

            return size;
        }
    }

    /**
     * Fallback below API 16 that uses the older width and height getters.
     */
    private void getDisplaySizeV9(Display display, Point size) {
        size.x = display.getWidth();
        size.y = display.getHeight();
    }

    /**
     * getSize reports the area available to the app, which can exclude system decorations.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void getDisplaySizeV16(Display display, Point size) {
        display.getSize(size);
    }

    /**
     * getRealSize reports the full display without subtracting decorations.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void getDisplaySizeV17(Display display, Point size) {
        display.getRealSize(size);
    }

    /**
     * Reports the physical size of the first supported mode rather than the window size. A null
     * display defaults to 1920 by 1080, and an empty mode list leaves the size at 0 by 0.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void getDisplaySizeV23(Display display, Point size) {
        if(display == null) {
            size.x = 1920;
            size.y = 1080;
        } else {
            Display.Mode[] nativeModes = display.getSupportedModes();
            if (nativeModes.length > 0) {
                Display.Mode mode = nativeModes[0];
                size.x = mode.getPhysicalWidth();
                size.y = mode.getPhysicalHeight();
            }
        }
    }

    /**
     * Reads a system property by reflection on the hidden SystemProperties class. Any exception is
     * logged and the empty string is returned, which getDisplaySize treats as absent.
     */
    protected String getPropValueString(String prop) {
        String value = "";

        try {
            Class c;
            c = Class.forName("android.os.SystemProperties");
            Method mtd = c.getMethod("get", String.class);
            value = (String)mtd.invoke(c, prop);
        } catch (Exception e) {
            Timber.tag("NvGetProp").e(e.getMessage());
        }

        return value;
    }


    public void setPlayerErrorUrl(String url) {
        playerErrorUrl = url;
    }

    /**
     * These getters substitute "Unknown URL" and "-1" when nothing was recorded, so neither
     * returns null. The exception getter can still return null.
     */
    public String getPlayerErrorUrl() {
        if(playerErrorUrl == null)
            return "Unknown URL";
        else return playerErrorUrl;
    }

    public void setPlayerErrorTimingString(String timingString) {
        playerErrorTimingString = timingString;
    }

    public String getPlayerErrorTimingString() {
        if(playerErrorTimingString == null)
            return "-1";
        else return playerErrorTimingString;
    }

    public void setPlayerErrorPlaybackException(ExoPlaybackException e) {
        playerErrorPlaybackException = e;
    }

    public ExoPlaybackException getPlayerErrorPlaybackException() {
        return playerErrorPlaybackException;
    }

    public static String getAppVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    @Override
    public void runOnGLThread(Runnable runnable) {

    }

    @Override
    public void showDialog(String s, String s1) {

    }
}
