/*
 * Declares the accessors the app uses to reach its shared managers and services. GraphImpl
 * implements it, creating most members lazily and returning the networking and storage objects
 * that AppInitializer stores.
 */
package com.prinorix.app.di;

import com.prinorix.analytics.FacebookManager;
import com.prinorix.analytics.FlurryAnalyticsManager;
import com.prinorix.analytics.IDFAManager;
import com.prinorix.analytics.KochavaManager;
import com.prinorix.analytics.MATManager;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.ContentManager;
import com.prinorix.network.ApiClient;
import com.prinorix.network.RequestExecutor;
import com.prinorix.network.connection.ConnectivityMonitor;
import com.prinorix.storage.DownloadsManager;
import com.prinorix.storage.LocalContentManager;
import com.prinorix.tv.ConnectSDKManager;
import com.prinorix.ui.manager.ImageManager;
import com.prinorix.utils.FontManager;

public interface Graph {

    FlurryAnalyticsManager analyticsManager();
    KochavaManager kochavaManager();
    IDFAManager idfaManager();
    FacebookManager facebookManager();
    MATManager matManager();
    ImageManager imageManager();
    ConnectSDKManager connectSDKManager();
    FontManager fontManager();

    /**
     * In GraphImpl the request executor, API client, connectivity monitor, local content manager
     * and downloads manager have no default, so they are null until AppInitializer stores them.
     */
    RequestExecutor requestExecutor();
    ConfigurationManager configurationManager();
    ContentManager contentManager();
    ApiClient apiClient();
    ConnectivityMonitor connectivityMonitor();
    LocalContentManager localContentManager();
    DownloadsManager downloadsManager();

}
