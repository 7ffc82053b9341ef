/*
 * Wraps an ExoPlayer in a view that offers the MediaPlayer-style calls a video-view user expects.
 * setVideoURI builds and prepares a fresh player for an HLS source, replacing any earlier one;
 * start and pause toggle play-when-ready; player events become one onPrepared call per source and
 * an onError call on any failure. The player is released on a new source and when the view leaves
 * its window, after which the getters fall back to idle values.
 */
package com.prinorix.ui.view.adsvideo;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.prinorix.app.App;

/**
 * Plays a video ad (an HLS stream) through the player the app plays its videos with, answering the
 * VideoView calls of the ad screen: times in milliseconds, a duration of -1 while unknown. The ad
 * screen reads the position from its own thread.
 */
public class AdsVideoView extends FrameLayout implements Player.EventListener {
    /**
     * Volatile so a position read from another thread sees the current player, or null after
     * release.
     */
    private volatile SimpleExoPlayer player;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    /**
     * Reset for each new source so onPrepared fires once per source, not on every return to ready
     * after buffering.
     */
    private boolean prepared;
    /**
     * Set by suspend and consumed by resume.
     */
    private boolean playOnResume;

    public AdsVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    /** No controls show over an ad. */
    public void setMediaController(MediaController controller) {
    }

    public void setVideoURI(Uri uri) {
        // Releases the previous player first, so at most one player exists per view.
        release();
        prepared = false;
        SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(getContext(), new DefaultRenderersFactory(getContext(), null),
                new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(null)), new DefaultLoadControl());
        player.addListener(this);
        // The two true flags reset the position and state, so playback starts from the beginning
        // of the new source.
        player.prepare(new HlsMediaSource.Factory(App.getInstance().buildDataSourceFactory(null)).createMediaSource(uri), true, true);
        this.player = player;
    }

    public void start() {
        if (player != null) player.setPlayWhenReady(true);
    }

    public void pause() {
        if (player != null) player.setPlayWhenReady(false);
    }

    public boolean isPlaying() {
        // Copied to a local so a concurrent release cannot null it between the check and the call.
        SimpleExoPlayer player = this.player;
        return player != null && player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY;
    }

    public int getCurrentPosition() {
        SimpleExoPlayer player = this.player;
        return player == null ? 0 : (int) player.getCurrentPosition();
    }

    public int getDuration() {
        SimpleExoPlayer player = this.player;
        // ExoPlayer reports an unknown duration as TIME_UNSET; callers get -1 instead.
        return player == null || player.getDuration() == C.TIME_UNSET ? -1 : (int) player.getDuration();
    }

    /** Pauses while the screen is away; resume() plays on if it was playing. */
    public void suspend() {
        playOnResume = isPlaying();
        pause();
    }

    public void resume() {
        if (playOnResume) start();
        playOnResume = false;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_READY && !prepared) {
            prepared = true;
            // No MediaPlayer exists, so the listener gets null for it.
            if (onPreparedListener != null) onPreparedListener.onPrepared(null);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Every player error is reported as MEDIA_ERROR_UNKNOWN with extra 0.
        if (onErrorListener != null) onErrorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    private void release() {
        if (player != null) player.release();
        player = null;
    }
}
