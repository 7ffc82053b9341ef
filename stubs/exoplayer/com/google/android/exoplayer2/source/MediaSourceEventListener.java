// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.source.MediaSourceEventListener): type only; load
// failures reach the player's onPlayerError.
package com.google.android.exoplayer2.source;

public interface MediaSourceEventListener {
}
