// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.upstream.DefaultHttpDataSource): made by its factory.
package com.google.android.exoplayer2.upstream;

/**
 * Only keeps its arguments; ExoPlayer's sends HTTP requests.
 */
public class DefaultHttpDataSource implements HttpDataSource {

    final String userAgent;
    final DefaultBandwidthMeter listener;

    DefaultHttpDataSource(String userAgent, DefaultBandwidthMeter listener) {
        this.userAgent = userAgent;
        this.listener = listener;
    }
}
