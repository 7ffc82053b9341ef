// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.DefaultLoadControl): type only; the stand-in buffers nothing.
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
}
