// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.drm.UnsupportedDrmException): the DRM scheme cannot be used.
package com.google.android.exoplayer2.drm;

public final class UnsupportedDrmException extends Exception {

    public UnsupportedDrmException(String message) {
        super(message);
    }
}
