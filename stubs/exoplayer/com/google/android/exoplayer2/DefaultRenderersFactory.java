// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.DefaultRenderersFactory): the stand-in player has the
// renderers video, audio, text and metadata, in that order; nothing is decoded.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;

public class DefaultRenderersFactory implements RenderersFactory {

    final Context context;
    final DrmSessionManager<FrameworkMediaCrypto> drmSessionManager;

    /** The DRM session manager may be null. */
    public DefaultRenderersFactory(Context context, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager) {
        this.context = context;
        this.drmSessionManager = drmSessionManager;
    }
}
