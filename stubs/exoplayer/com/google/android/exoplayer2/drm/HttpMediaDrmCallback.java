// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.drm.HttpMediaDrmCallback): the license server address
// and the key request headers.
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.HashMap;
import java.util.Map;

public final class HttpMediaDrmCallback implements MediaDrmCallback {

    final String defaultLicenseUrl;
    final boolean forceDefaultLicenseUrl;
    final HttpDataSource.Factory dataSourceFactory;
    final Map<String, String> keyRequestProperties = new HashMap<>();

    public HttpMediaDrmCallback(String defaultLicenseUrl, boolean forceDefaultLicenseUrl, HttpDataSource.Factory dataSourceFactory) {
        this.defaultLicenseUrl = defaultLicenseUrl;
        this.forceDefaultLicenseUrl = forceDefaultLicenseUrl;
        this.dataSourceFactory = dataSourceFactory;
    }

    /**
     * Only records the header; unlike ExoPlayer, this stub sends no key requests to use it.
     */
    public void setKeyRequestProperty(String name, String value) {
        keyRequestProperties.put(name, value);
    }
}
