/*
 * Base FrameLayout for player control overlays. It declares the listener interfaces through which
 * controls report user actions and the abstract operations subclasses implement. It also provides
 * shared progress scheduling. scheduleUpdatingProgress posts updateProgressAction, which calls the
 * subclass's updateProgress, with a delay aligned to the playback position, and only while the
 * player is neither idle nor ended. resizeMode is kept here for getResizeMode and can be written
 * by subclasses.
 */
package com.prinorix.playback.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.prinorix.entity.Video;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public abstract class AbstractPlaybackControl extends FrameLayout {

    /**
     * Spacing between progress refreshes, in milliseconds.
     */
    private static final int DEFAULT_DELAY_MS = 500;

    /// default seek dispatcher
    public static final SeekDispatcher DEFAULT_SEEK_DISPATCHER =
            (player, windowIndex, positionMs) -> {
                if (player != null) {
                    player.seekTo(windowIndex, positionMs);
                }
                return true;
            };


    protected int resizeMode = 0;

    /**
     * Listener to be notified when the visibility of the playback control view changes.
     */
    public interface VisibilityListener {
        /**
         * Called when the visibility changes.
         *
         * @param visibility The new visibility. Either {@link View#VISIBLE} or {@link View#GONE}.
         */
        void onVisibilityChange(int visibility);
    }

    /**
     * Lets a caller replace how seeks reach the player; the boolean tells whether the seek was
     * dispatched.
     */
    public interface SeekDispatcher {
        /**
         * Dispatches a seek to the given position in the given window.
         *
         * @param player The player to seek.
         * @param windowIndex The index of the window.
         * @param positionMs The seek position in the specified window, or {@link C#TIME_UNSET} to
         *     seek to the window's default position.
         * @return True if the seek was dispatched. False otherwise.
         */
        boolean dispatchSeek(ExoPlayer player, int windowIndex, long positionMs);
    }

    /**
     * Implemented by the host of the controls: it supplies the context, track selector and caption
     * or audio availability, and receives each control action.
     */
    public interface PlaybackControlsListener {
        Context getListenerContext();
        void onActionError(ExoPlaybackException error);
        void onActionHome();
        void onActionJump();
        void onActionPreviousVideo();
        void onActionNextVideo();
        void onActionPause();
        void onActionVideoReady();
        void onActionVideoComplete();
        void onActionPlay();
        void onMinimizeButtonPressed();
        void onZoomPressed();
        boolean getHasClosedCaptions();
        void onClosedCaptionsChanged(String language);
        boolean getHasMultiAudio();
        void onAudioTrackChanged(String language);
        DefaultTrackSelector getTrackSelector();
    }

    public interface PlaybackPlayPauseListener {
        void onActionPlay();
        void onActionPause();
    }

    public interface PlaybackAspectListener {
        void onActionAspect(int resizeMode);
    }

    public interface PlaybackResetOrientationListener {
        void onActionResetOrientation();
    }

    public AbstractPlaybackControl(Context context) {
        super(context);
    }

    public AbstractPlaybackControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractPlaybackControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AbstractPlaybackControl(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public abstract void hide();
    public abstract void show();

    public abstract void hideAfterTimeout();

    public abstract void initFocus();

    public abstract void setResetOrientationListener(PlaybackResetOrientationListener listener);

    public abstract boolean isVisible();
    public abstract boolean isPlayerPrepared();

    public abstract void setPlayer(ExoPlayer player, Video video);

    public abstract void setSeekDispatcher(SeekDispatcher seekDispatcher);

    public abstract void updateSizeFormat(int resizeMode);
    public int getResizeMode() {
        return resizeMode;
    }

    public abstract void setControlsListener(PlaybackControlsListener listener);
    public abstract PlaybackControlsListener getPlaybackControlsListener();

    public abstract void setPlayPauseListener(PlaybackPlayPauseListener listener);
    public abstract void setAspectListener(PlaybackAspectListener listener);

    public abstract void setVisibilityListener(VisibilityListener listener);
    public abstract Player.EventListener getEventListener();

    public abstract void rewind();
    public abstract void play();
    public abstract void pause();

    public abstract boolean dispatchMediaKeyEvent(KeyEvent event);
    public abstract boolean attemptToChangeAspect(boolean byKey);

    /**
     * One Runnable instance held in a final field, so every post uses the same reference, which is
     * what removeCallbacks needs to cancel a pending update.
     */
    protected final Runnable updateProgressAction = this::updateProgress;

    protected abstract void updateProgress();

    protected void scheduleUpdatingProgress(long position, Player player) {
        // A null player counts as idle, so nothing is scheduled.
        int playbackState = player == null? Player.STATE_IDLE : player.getPlaybackState();
        if (playbackState != Player.STATE_IDLE
                && playbackState != Player.STATE_ENDED) {
            long delayMs;
            // While actually playing, the delay lands on the next multiple of 500 ms of position:
            // at 1230 ms, 500 - 230 = 270 ms.
            if (player.getPlayWhenReady() && playbackState == Player.STATE_READY) {
                delayMs = DEFAULT_DELAY_MS - (position % DEFAULT_DELAY_MS);
                // A delay under 100 ms (500 / 5) skips to the following boundary: at 1450 ms, 50
                // becomes 550 ms.
                if (delayMs < DEFAULT_DELAY_MS / 5) {
                    delayMs += DEFAULT_DELAY_MS;
                }
            } else {
                // When paused or buffering, position does not track time, so a flat 500 ms is
                // used.
                delayMs = DEFAULT_DELAY_MS;
            }
            postDelayed(updateProgressAction, delayMs);
        }
    }
}
