// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.drm.DefaultDrmSessionManager): holds the DRM setup; the
// stand-in player plays clear media only.
package com.google.android.exoplayer2.drm;

import android.os.Handler;

import java.util.HashMap;
import java.util.UUID;

/**
 * Only stores its arguments and opens no DRM sessions, unlike ExoPlayer, whose manager acquires
 * and releases them.
 */
public class DefaultDrmSessionManager<T extends ExoMediaCrypto> implements DrmSessionManager<T> {

    final UUID uuid;
    final ExoMediaDrm<T> mediaDrm;
    final MediaDrmCallback callback;
    final HashMap<String, String> optionalKeyRequestParameters;
    final Handler eventHandler;
    final DefaultDrmSessionEventListener eventListener;

    public DefaultDrmSessionManager(UUID uuid, ExoMediaDrm<T> mediaDrm, MediaDrmCallback callback,
                                    HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler,
                                    DefaultDrmSessionEventListener eventListener) {
        this.uuid = uuid;
        this.mediaDrm = mediaDrm;
        this.callback = callback;
        this.optionalKeyRequestParameters = optionalKeyRequestParameters;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }
}
