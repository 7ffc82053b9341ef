/*
 * The constructor builds every child in code and stacks them in order: loading ring, pause
 * overlay, interaction bar, close button, and the full-size controls on top. setPlayer attaches
 * this view's own player listener, which drives the ring and the overlay. It also starts a
 * self-reposting timeline runnable on this view, which removeMessages or another setPlayer call
 * stops. Play and pause commands go through the controls view, whose play and pause callbacks come
 * back here to hide or show the overlay. The VR callbacks only update the stored orientation.
 */
package com.prinorix.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.prinorix.R;
import com.prinorix.entity.Video;
import com.prinorix.entity.cues.Interaction;
import com.prinorix.playback.VideoSizeFormat;
import com.prinorix.playback.player.AbstractPlaybackControl;
import com.prinorix.playback.player.PlaybackControlView;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.List;

/**
 * The video surface with a loading ring, a pause overlay, a close button, the buttons of
 * interactive cues and the playback controls, which a tap shows or hides. It reports the playback
 * position to the timeline listener twice a second.
 */
public class PlayerView extends FrameLayout implements VRSensor.VRDeviceListener, AbstractPlaybackControl.PlaybackPlayPauseListener {
    private static final long TIMELINE_PERIOD_MS = 500;

    public interface PlayerTimelineListener {
        void onPlayerTimelineChanged(long position);
    }

    public interface PlaybackHomeActionListener {
        void onActionHome();
    }

    public interface OnInteractionClickListener {
        void onInteractionClick(Interaction interaction);
    }

    private final ProgressBar loadingView;
    private final ImageView pauseOverlay;
    private final LinearLayout interactionLayout;
    private final PlaybackControlView controls;
    private SimpleExoPlayer player;
    private PlaybackHomeActionListener homeActionListener;
    private PlayerTimelineListener timelineListener;
    /**
     * Starts as INLINE and changes only through updateVideoSizeFormat, which passes the same value
     * to the controls.
     */
    private int videoSizeFormat = VideoSizeFormat.INLINE;
    /**
     * Set by showPauseOverlayOnLoad and never cleared in this class, so once set it applies to
     * every later ready-and-paused state.
     */
    private boolean pauseOverlayOnLoad;
    /** Azimuth, pitch and roll of the device, for 360° videos. */
    private final float[] orientation = new float[3];

    private final Runnable timelineUpdate = new Runnable() {
        @Override
        public void run() {
            // Reports only while the player is ready, so nothing goes out while idle, buffering or
            // ended; the runnable reposts itself either way and keeps running until its callbacks
            // are removed.
            if (player != null && timelineListener != null && player.getPlaybackState() == Player.STATE_READY) {
                timelineListener.onPlayerTimelineChanged(player.getCurrentPosition());
            }
            postDelayed(this, TIMELINE_PERIOD_MS);
        }
    };

    /**
     * Kept in a field so that setPlayer can remove from the old player the same instance it added.
     */
    private final Player.EventListener eventListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // The ring shows only while buffering; any other state hides it.
            loadingView.setVisibility(playbackState == Player.STATE_BUFFERING ? VISIBLE : GONE);
            // The overlay shows only when the player is ready, not set to play, and the flag is
            // on; every other state hides it, even if onActionPause showed it earlier.
            pauseOverlay.setVisibility(playbackState == Player.STATE_READY && !playWhenReady && pauseOverlayOnLoad ? VISIBLE : GONE);
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // An error hides the ring at once, so it does not stay visible after a failed load.
            loadingView.setVisibility(GONE);
        }
    };

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);

        loadingView = new ProgressBar(context);
        loadingView.setVisibility(GONE);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        pauseOverlay = new ImageView(context);
        pauseOverlay.setImageResource(R.drawable.play_button);
        pauseOverlay.setVisibility(GONE);
        addView(pauseOverlay, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        interactionLayout = new LinearLayout(context);
        interactionLayout.setGravity(Gravity.CENTER);
        addView(interactionLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        ImageView closeButton = new ImageView(context);
        closeButton.setImageResource(R.drawable.exit_button_left);
        closeButton.setOnClickListener(v -> {
            // The close button does nothing until setHomeActionListener supplies a listener.
            if (homeActionListener != null) homeActionListener.onActionHome();
        });
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));

        // Added last, so the controls draw above the other children and fill the frame.
        controls = new PlaybackControlView(context);
        controls.setPlayPauseListener(this);
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> {
            // A tap on the frame flips the controls between shown and hidden.
            if (controls.isVisible()) controls.hide();
            else controls.show();
        });
    }

    /**
     * Shows the player (null for none); the video is the one it plays.
     */
    public void setPlayer(SimpleExoPlayer player, Video video) {
        // The listener is detached from the old player first, so that player stops driving this
        // view's ring and overlay.
        if (this.player != null) this.player.removeListener(eventListener);
        this.player = player;
        controls.setPlayer(player, video);
        // Removing the runnable before posting it keeps a single timeline loop when setPlayer is
        // called repeatedly; with a null player the loop stays stopped.
        removeCallbacks(timelineUpdate);
        if (player != null) {
            player.addListener(eventListener);
            // The first report runs on the next main-thread pass, and each run schedules the next
            // one 500 ms later.
            post(timelineUpdate);
        }
    }

    public boolean isPlayerPrepared() {
        return controls.isPlayerPrepared();
    }

    /** The next time the video is ready while paused, the pause overlay shows. */
    public void showPauseOverlayOnLoad() {
        pauseOverlayOnLoad = true;
    }

    public void showLoadingLayout() {
        loadingView.setVisibility(VISIBLE);
    }

    /** Stops the posted updates. */
    public void removeMessages() {
        // Timeline reports stay stopped until setPlayer is called again with a non-null player.
        removeCallbacks(timelineUpdate);
    }

    public void setControlsListener(AbstractPlaybackControl.PlaybackControlsListener listener) {
        controls.setControlsListener(listener);
    }

    public void setHomeActionListener(PlaybackHomeActionListener listener) {
        homeActionListener = listener;
    }

    public void setPlayerTimelineListener(PlayerTimelineListener listener) {
        timelineListener = listener;
    }

    public void updateVideoSizeFormat(int videoSizeFormat) {
        this.videoSizeFormat = videoSizeFormat;
        controls.updateSizeFormat(videoSizeFormat);
    }

    public int getVideoSizeFormat() {
        return videoSizeFormat;
    }

    public void play() {
        controls.play();
    }

    public void pause() {
        controls.pause();
    }

    public void rewind() {
        controls.rewind();
    }

    @Override
    public void onActionPlay() {
        // The controls report play and pause here, so the overlay follows the buttons as well as
        // the player state.
        pauseOverlay.setVisibility(GONE);
    }

    @Override
    public void onActionPause() {
        pauseOverlay.setVisibility(VISIBLE);
    }

    /**
     * Shows one button per interaction; a tap hands the interaction to the listener.
     */
    public void setUpInteractionLayout(List<Interaction> interactions, OnInteractionClickListener listener) {
        // The old buttons are removed first, so each call replaces the whole set.
        interactionLayout.removeAllViews();
        for (Interaction interaction : interactions) {
            Button button = new Button(getContext());
            button.setText(interaction.getTitle());
            // Each lambda captures its own loop variable, so a button reports the interaction it
            // was made for.
            button.setOnClickListener(v -> listener.onInteractionClick(interaction));
            interactionLayout.addView(button);
        }
        // An empty list hides the bar, so it takes no space.
        interactionLayout.setVisibility(interactions.isEmpty() ? GONE : VISIBLE);
    }

    @Override
    public void onOrientationUpdated(float azimuth, float pitch, float roll) {
        // All three values are overwritten; shiftCameraPosition adds to them and
        // onResetOrientation sets them back to zero.
        orientation[0] = azimuth;
        orientation[1] = pitch;
        orientation[2] = roll;
    }

    @Override
    public void shiftCameraPosition(float x, float y, float z) {
        // Offsets add to the last stored values, e.g. an azimuth of 10 shifted by 5 gives 15,
        // until the next onOrientationUpdated replaces them.
        orientation[0] += x;
        orientation[1] += y;
        orientation[2] += z;
    }

    @Override
    public void onResetOrientation() {
        orientation[0] = 0;
        orientation[1] = 0;
        orientation[2] = 0;
    }
}
