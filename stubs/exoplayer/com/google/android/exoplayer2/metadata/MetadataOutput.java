// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.metadata.MetadataOutput): type only; the stand-in reads no metadata.
package com.google.android.exoplayer2.metadata;

public interface MetadataOutput {
}
