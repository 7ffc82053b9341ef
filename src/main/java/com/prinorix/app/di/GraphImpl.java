/*
 * Keeps one instance of each shared manager and hands it out through the Graph accessors. A
 * FlavorAnalyticsConfiguration builds the analytics managers on first use. The image, Connect SDK,
 * font, configuration and content managers come from their constructors on first use. The
 * networking and storage objects arrive only through setters called during app start-up. Global
 * listeners are also registered here with the default EventBus.
 */
package com.prinorix.app.di;

import com.prinorix.FlavorAnalyticsConfiguration;
import com.prinorix.analytics.FacebookManager;
import com.prinorix.analytics.FlurryAnalyticsManager;
import com.prinorix.analytics.IDFAManager;
import com.prinorix.analytics.KochavaManager;
import com.prinorix.analytics.MATManager;
import com.prinorix.app.App;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.ContentManager;
import com.prinorix.network.ApiClient;
import com.prinorix.network.RequestExecutor;
import com.prinorix.network.connection.ConnectivityMonitor;
import com.prinorix.storage.DownloadsManager;
import com.prinorix.storage.LocalContentManager;
import com.prinorix.tv.ConnectSDKManager;
import com.prinorix.ui.manager.GlideManagerImpl;
import com.prinorix.ui.manager.ImageManager;
import com.prinorix.utils.FontManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GraphImpl implements Graph {

    private FlurryAnalyticsManager analyticsManager;
    private KochavaManager kochavaManager;
    private IDFAManager iDFAManager;
    private FacebookManager facebookManager;
    private MATManager matManager;
    /**
     * Volatile because imageManager() uses double-checked locking; without it another thread could
     * see a partly built instance.
     */
    private volatile ImageManager imageManager;
    private ConnectSDKManager connectSDKManager;
    private FontManager fontManager;
    private ConfigurationManager configManager;
    private ContentManager contentManager;
    private DownloadsManager downloadsManager;
    private LocalContentManager localContentManager;
    private ConnectivityMonitor connMonitor;

    private RequestExecutor requestExecutor;
    private ApiClient apiClient;
    /**
     * Keeps every listener passed in, repeats included.
     */
    private final List<Object> globalListeners = new ArrayList<>();

    /**
     * The list always grows, but EventBus registration is skipped when the listener is already
     * registered, so adding the same object twice leaves one subscription.
     */
    public void addGlobalListener(final Object listener) {
        globalListeners.add(listener);
        if (!EventBus.getDefault().isRegistered(listener)) {
            EventBus.getDefault().register(listener);
        }
    }

    @Override
    public FlurryAnalyticsManager analyticsManager() {
        // Created on first call from the flavor-specific configuration with the application from
        // App.getInstance(), then cached, so later calls return the same object.
        if (analyticsManager == null) {
            analyticsManager = flavorAnalyticsConfiguration.createAnalyticsManager(App.getInstance());
        }
        return analyticsManager;
    }

    @Override
    public KochavaManager kochavaManager() {
        if (kochavaManager == null) {
            kochavaManager = flavorAnalyticsConfiguration.createKochavaManager(App.getInstance());
        }
        return kochavaManager;
    }

    @Override
    public IDFAManager idfaManager() {
        if (iDFAManager == null) {
            iDFAManager = flavorAnalyticsConfiguration.createIDFAManager(App.getInstance());
        }
        return iDFAManager;
    }

    @Override
    public FacebookManager facebookManager() {
        if (facebookManager == null) {
            facebookManager = flavorAnalyticsConfiguration.createFacebookManager(App.getInstance());
        }
        return facebookManager;
    }

    @Override
    public MATManager matManager() {
        if (matManager == null) {
            matManager = flavorAnalyticsConfiguration.createMATManager(App.getInstance());
        }
        return matManager;
    }

    @Override
    public ImageManager imageManager() {
        if (imageManager == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating a GlideManagerImpl; the lock is the ImageManager class object.
            synchronized (ImageManager.class) {
                if (imageManager == null) {
                    imageManager = new GlideManagerImpl();
                }
            }
        }
        return imageManager;
    }

    @Override
    public ConnectSDKManager connectSDKManager() {
        if (connectSDKManager == null) {
            connectSDKManager = new ConnectSDKManager();
        }
        return connectSDKManager;
    }

    @Override
    public FontManager fontManager() {
        if (fontManager == null) {
            fontManager = new FontManager();
        }
        return fontManager;
    }

    @Override
    public ConfigurationManager configurationManager() {
        if (configManager == null) {
            configManager = new ConfigurationManager();
        }
        return configManager;
    }

    @Override
    public ContentManager contentManager() {
        if (contentManager == null) {
            contentManager = new ContentManager();
        }
        return contentManager;
    }

    /**
     * Returns null until setRequestExecutor is called, which AppInitializer.initNetworking does
     * before building the API client.
     */
    @Override
    public RequestExecutor requestExecutor() {
        return requestExecutor;
    }

    public void setRequestExecutor(final RequestExecutor requestExecutor) {
        this.requestExecutor = requestExecutor;
    }

    @Override
    public ApiClient apiClient() {
        return apiClient;
    }

    public void setApiClient(final ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    @Override
    public DownloadsManager downloadsManager() {
        // Null until setDownloadsManager runs in AppInitializer's storage step.
        return downloadsManager;
    }

    public void setDownloadsManager(final DownloadsManager downloadsManager) {
        this.downloadsManager = downloadsManager;
    }

    @Override
    public LocalContentManager localContentManager() {
        return localContentManager;
    }

    @Override
    public ConnectivityMonitor connectivityMonitor() {
        return connMonitor;
    }

    public void setConnectivityMonitor(final ConnectivityMonitor connMonitor) {
        this.connMonitor = connMonitor;
    }

    public void setLocalContentManager(final LocalContentManager localContentManager) {
        this.localContentManager = localContentManager;
    }

    /**
     * Declared last, but field initializers run before the constructor body, so it is ready before
     * any getter can run.
     */
    private final FlavorAnalyticsConfiguration flavorAnalyticsConfiguration =
            new FlavorAnalyticsConfiguration();
}
