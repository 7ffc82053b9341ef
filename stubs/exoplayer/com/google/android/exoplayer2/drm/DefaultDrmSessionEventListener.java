// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.drm.DefaultDrmSessionEventListener): type only; the stand-in opens no DRM sessions.
package com.google.android.exoplayer2.drm;

public interface DefaultDrmSessionEventListener {
}
