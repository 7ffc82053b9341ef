// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.ExoPlaybackException): only what the project calls.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
}
