// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.drm.FrameworkMediaDrm): holds the DRM scheme; the
// stand-in player plays clear media only, so no platform MediaDrm is opened.
package com.google.android.exoplayer2.drm;

import java.util.UUID;

public final class FrameworkMediaDrm implements ExoMediaDrm<FrameworkMediaCrypto> {

    final UUID uuid;

    private FrameworkMediaDrm(UUID uuid) {
        this.uuid = uuid;
    }

    public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        if (uuid == null) throw new UnsupportedDrmException("No DRM scheme");
        return new FrameworkMediaDrm(uuid);
    }
}
