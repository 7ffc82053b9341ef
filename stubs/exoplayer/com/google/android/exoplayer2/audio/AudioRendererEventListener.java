// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.audio.AudioRendererEventListener): type only; the stand-in has no audio renderer events.
package com.google.android.exoplayer2.audio;

public interface AudioRendererEventListener {
}
