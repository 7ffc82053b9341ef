// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.drm.ExoMediaCrypto): type only.
package com.google.android.exoplayer2.drm;

public interface ExoMediaCrypto {
}
