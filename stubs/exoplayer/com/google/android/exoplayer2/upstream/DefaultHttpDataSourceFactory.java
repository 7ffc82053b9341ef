// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory).
package com.google.android.exoplayer2.upstream;

/**
 * Each call makes a new source, without ExoPlayer's timeouts.
 */
public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    final String userAgent;
    final DefaultBandwidthMeter listener;

    /** The listener may be null. */
    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter listener) {
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public HttpDataSource createDataSource() {
        return new DefaultHttpDataSource(userAgent, listener);
    }
}
