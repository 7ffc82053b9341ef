// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.upstream.HttpDataSource): only what the project calls.
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource extends DataSource {

    interface Factory extends DataSource.Factory {
        @Override
        HttpDataSource createDataSource();
    }
}
