// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.drm.DrmSessionManager): type only.
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager<T extends ExoMediaCrypto> {
}
