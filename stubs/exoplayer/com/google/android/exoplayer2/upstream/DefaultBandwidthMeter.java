// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.upstream.DefaultBandwidthMeter): type only so far.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements BandwidthMeter {
}
