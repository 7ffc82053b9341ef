// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.ExoPlayerFactory): makes the stand-in player.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

/**
 * newSimpleInstance uses only the track selector, while ExoPlayer also builds the player from the
 * other arguments.
 */
public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, RenderersFactory renderersFactory,
                                                    TrackSelector trackSelector, LoadControl loadControl) {
        return new SimpleExoPlayer(trackSelector);
    }
}
