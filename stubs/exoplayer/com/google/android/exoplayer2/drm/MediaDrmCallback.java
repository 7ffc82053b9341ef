// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.drm.MediaDrmCallback): type only.
package com.google.android.exoplayer2.drm;

public interface MediaDrmCallback {
}
