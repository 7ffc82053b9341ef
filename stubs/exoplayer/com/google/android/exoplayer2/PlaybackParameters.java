// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.PlaybackParameters): type only; the stand-in plays at normal speed.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
