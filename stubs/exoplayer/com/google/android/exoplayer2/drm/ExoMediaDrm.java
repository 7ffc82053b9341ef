// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.drm.ExoMediaDrm): type only.
package com.google.android.exoplayer2.drm;

public interface ExoMediaDrm<T extends ExoMediaCrypto> {
}
