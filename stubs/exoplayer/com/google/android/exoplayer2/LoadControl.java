// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.LoadControl): type only.
package com.google.android.exoplayer2;

public interface LoadControl {
}
