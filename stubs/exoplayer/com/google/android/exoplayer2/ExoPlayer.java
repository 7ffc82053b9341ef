// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.ExoPlayer): only what the project calls.
package com.google.android.exoplayer2;

public interface ExoPlayer extends Player {
}
