// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.video.VideoRendererEventListener): type only; the stand-in has no video renderer events.
package com.google.android.exoplayer2.video;

public interface VideoRendererEventListener {
}
