/*
 * Static factories for the watch-next and TV-channel managers of this build. Each call wraps the
 * given context in a new stub-package instance, and nothing is cached.
 */
package com.prinorix;

import android.content.Context;

import com.prinorix.notifications.TvChannelManager;
import com.prinorix.notifications.WatchNextManager;
import com.prinorix.stub.TvChannelManagerStub;
import com.prinorix.stub.WatchNextUtilsStub;

public class FlavorStructureConfiguration {
    public static WatchNextManager getWatchNextUtils(Context context){
        return new WatchNextUtilsStub(context);
    }

    public static TvChannelManager getTVChannelManager(Context context){
        return new TvChannelManagerStub(context);
    }
}
