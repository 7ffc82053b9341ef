// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.upstream.BandwidthMeter): type only.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
