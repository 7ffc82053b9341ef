/*
 * WatchNextManager whose constructor discards its Context and whose update and remove calls ignore
 * the given context and video, so no Watch Next entry ever changes.
 */
package com.prinorix.stub;

import android.content.Context;

import com.prinorix.entity.Video;
import com.prinorix.notifications.WatchNextManager;

public class WatchNextUtilsStub implements WatchNextManager {

    public WatchNextUtilsStub(Context context) {
    }

    @Override
    public void updateWatchNext(Context context, Video video) {
        // stub
    }

    @Override
    public void removeFromWatchNext(Context context, Video video) {
        // stub
    }
}
