/*
 * TvChannelManager with no effect: the Context is not kept, and updateVideos and removeVideo
 * return without doing anything or logging.
 */
package com.prinorix.stub;

import android.content.Context;

import com.prinorix.notifications.TvChannelManager;

public class TvChannelManagerStub implements TvChannelManager {

    public TvChannelManagerStub(Context context) {
    }

    @Override
    public void updateVideos() {
        // stub
    }

    @Override
    public void removeVideo(String id) {
        // stub
    }
}
