// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.upstream.DefaultDataSource): made by its factory.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * Only keeps its arguments; ExoPlayer's reads data.
 */
public class DefaultDataSource implements DataSource {

    final Context context;
    final DefaultBandwidthMeter listener;
    final DataSource baseDataSource;

    DefaultDataSource(Context context, DefaultBandwidthMeter listener, DataSource baseDataSource) {
        this.context = context;
        this.listener = listener;
        this.baseDataSource = baseDataSource;
    }
}
