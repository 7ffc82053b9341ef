// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.upstream.DataSource): only what the project calls.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }
}
