/*
 * Drives an on-screen control bar for an ExoPlayer: presses go either to the player (play, pause,
 * seek) or out to the controls listener, and the player's state changes come back through one
 * event listener that redraws the play icon, the seek bar and the times. The view starts hidden.
 * show refreshes the optional buttons and the mute state, then arms a single delayed hideAction,
 * and each press or seek-bar release re-arms it. setPlayer must be called before the controls can
 * act on playback, and bound buttons do nothing until a controls listener is set. The prepared
 * flag is shared by the event listener and isPlayerPrepared, and it is cleared for each new
 * player.
 */
package com.prinorix.playback.player;

import android.app.AlertDialog;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.entity.Video;
import com.prinorix.utils.SharedPreffUtils;
import com.prinorix.utils.StringUtils;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * The controls over the video: play/pause, a seek bar with position and duration, rewind, previous,
 * next, jump, the captions and audio choices, mute, zoom, minimize and home. They show on a tap and
 * hide after a timeout; the player's readiness, end and errors go to the controls listener.
 */
public class PlaybackControlView extends AbstractPlaybackControl {
    /**
     * Delay in milliseconds from the latest show, press or seek-bar release until hideAction runs.
     * Each re-arm cancels the previous one, so the controls hide 3 s after the latest of these.
     */
    private static final long HIDE_TIMEOUT_MS = 3000;
    /** Renderer indices of the track selector, as VideoHelper uses them: 1 audio, 2 text. */
    private static final int RENDERER_AUDIO = 1;
    private static final int RENDERER_TEXT = 2;

    private final ImageButton playButton;
    private final SeekBar seekBar;
    private final TextView positionView;
    private final TextView durationView;
    private final CompoundButton muteButton;
    /**
     * Held in one field so that removeCallbacks is given the same object that postDelayed queued,
     * and can therefore cancel it.
     */
    private final Runnable hideAction = this::hide;
    private ExoPlayer player;
    /**
     * Set when the current player first reaches STATE_READY, so onActionVideoReady fires once per
     * setPlayer, which resets it to false.
     */
    private boolean prepared;
    /**
     * Starts as the base class default; every seek from the bar or from rewind goes through it.
     */
    private SeekDispatcher seekDispatcher = DEFAULT_SEEK_DISPATCHER;
    private PlaybackControlsListener controlsListener;
    private PlaybackPlayPauseListener playPauseListener;
    private PlaybackAspectListener aspectListener;
    private VisibilityListener visibilityListener;

    private final Player.EventListener eventListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // The icon follows playWhenReady rather than the playback state, so it shows pause
            // while the player buffers with play requested.
            playButton.setImageResource(playWhenReady ? R.drawable.pause_button : R.drawable.play_button);
            updateProgress();
            // Later READY states, such as after a seek rebuffers, do not repeat
            // onActionVideoReady, because prepared stays true until setPlayer.
            if (playbackState == Player.STATE_READY && !prepared) {
                prepared = true;
                controlsListener.onActionVideoReady();
            } else if (playbackState == Player.STATE_ENDED) {
                controlsListener.onActionVideoComplete();
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            controlsListener.onActionError(error);
        }
    };

    public PlaybackControlView(Context context) {
        super(context);
        inflate(context, R.layout.view_playback_controls, this);
        playButton = findViewById(R.id.controls_play);
        seekBar = findViewById(R.id.controls_seek);
        positionView = findViewById(R.id.controls_position);
        durationView = findViewById(R.id.controls_duration);
        muteButton = findViewById(R.id.controls_mute);
        // Toggles by playWhenReady. With no player the else branch calls play, which returns at
        // once.
        bind(R.id.controls_play, () -> {
            if (player != null && player.getPlayWhenReady()) pause();
            else play();
        });
        bind(R.id.controls_rewind, this::rewind);
        bind(R.id.controls_previous, () -> controlsListener.onActionPreviousVideo());
        bind(R.id.controls_next, () -> controlsListener.onActionNextVideo());
        bind(R.id.controls_jump, () -> controlsListener.onActionJump());
        bind(R.id.controls_home, () -> controlsListener.onActionHome());
        bind(R.id.controls_captions, () -> chooseTrack(RENDERER_TEXT));
        bind(R.id.controls_audio, () -> chooseTrack(RENDERER_AUDIO));
        // CompoundButton toggles before its click listener runs, so isChecked is already the new
        // state: a checked (muted) button stores sound enabled as false.
        bind(R.id.controls_mute, () -> SharedPreffUtils.saveMenuPrefs(SharedPreffUtils.KEY_SOUND_ENABLED, !muteButton.isChecked()));
        bind(R.id.controls_zoom, () -> controlsListener.onZoomPressed());
        bind(R.id.controls_minimize, () -> controlsListener.onMinimizeButtonPressed());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek. The setProgress in updateProgress also fires this
                // callback, with fromUser false, and must not seek back. Progress is a position in
                // milliseconds because the bar's max is the duration in ms.
                if (fromUser && player != null) seekDispatcher.dispatchSeek(player, player.getCurrentWindowIndex(), progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // While a finger is on the bar the pending hide is cancelled, so the controls stay
                // up during the drag; release re-arms it.
                removeCallbacks(hideAction);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                hideAfterTimeout();
            }
        });
        // Hidden until show is called.
        setVisibility(GONE);
    }

    /** A press acts once the controls have a listener, and keeps them shown a while longer. */
    private void bind(int id, Runnable action) {
        // Presses are ignored until a controls listener is set, since the previous, next, jump,
        // home, zoom, minimize and track actions call it directly. The hide timer is re-armed
        // either way.
        findViewById(id).setOnClickListener(v -> {
            if (controlsListener != null) action.run();
            hideAfterTimeout();
        });
    }

    /** Offers the languages of the renderer's track groups; captions can also be turned off. */
    private void chooseTrack(int renderer) {
        // Nothing is offered until the selector has mapped track info, which is null before tracks
        // are selected for the current media.
        DefaultTrackSelector selector = controlsListener.getTrackSelector();
        if (selector == null || selector.getCurrentMappedTrackInfo() == null) return;
        TrackGroupArray groups = selector.getCurrentMappedTrackInfo().getTrackGroups(renderer);
        List<String> languages = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < groups.length; i++) {
            // Each group is labeled by the language of its first format. The two lists stay
            // index-aligned, so the dialog's which picks the matching language.
            languages.add(groups.get(i).getFormat(0).language);
            names.add(StringUtils.getLanguageName(languages.get(i)));
        }
        if (renderer == RENDERER_TEXT) {
            // For captions a null language is appended last as the off choice. With groups en and
            // fr the languages are en, fr, null, and choosing item 2 passes null.
            languages.add(null);
            names.add(getContext().getString(R.string.controls_captions_off));
        }
        new AlertDialog.Builder(getContext()).setItems(names.toArray(new String[0]), (dialog, which) -> {
            if (renderer == RENDERER_TEXT) controlsListener.onClosedCaptionsChanged(languages.get(which));
            else controlsListener.onAudioTrackChanged(languages.get(which));
        }).show();
    }

    @Override
    public void hide() {
        // Cancels any pending hide so an old timer cannot later hide controls shown again.
        removeCallbacks(hideAction);
        setVisibility(GONE);
        if (visibilityListener != null) visibilityListener.onVisibilityChange(GONE);
    }

    /** Shows the captions and audio choices only where the video has them. */
    @Override
    public void show() {
        if (controlsListener != null) {
            findViewById(R.id.controls_captions).setVisibility(controlsListener.getHasClosedCaptions() ? VISIBLE : GONE);
            findViewById(R.id.controls_audio).setVisibility(controlsListener.getHasMultiAudio() ? VISIBLE : GONE);
        }
        // Mute is checked when sound is disabled; sound counts as enabled when nothing is stored.
        muteButton.setChecked(!SharedPreffUtils.getMenuPrefs(SharedPreffUtils.KEY_SOUND_ENABLED, true));
        setVisibility(VISIBLE);
        if (visibilityListener != null) visibilityListener.onVisibilityChange(VISIBLE);
        // Refreshes the bar and times at once rather than waiting for the next scheduled update.
        updateProgress();
        hideAfterTimeout();
    }

    @Override
    public void hideAfterTimeout() {
        removeCallbacks(hideAction);
        // Removing first keeps a single pending hide, so the controls hide HIDE_TIMEOUT_MS after
        // the latest call.
        postDelayed(hideAction, HIDE_TIMEOUT_MS);
    }

    @Override
    public void initFocus() {
        playButton.requestFocus();
    }

    /** 360° videos reset their orientation by themselves (VRSensor); the controls offer no reset. */
    @Override
    public void setResetOrientationListener(PlaybackResetOrientationListener listener) {
    }

    @Override
    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public boolean isPlayerPrepared() {
        return prepared;
    }

    @Override
    public void setPlayer(ExoPlayer player, Video video) {
        // Detaches from the old player first so its events no longer reach this view.
        if (this.player != null) this.player.removeListener(eventListener);
        this.player = player;
        // Restarts per player so the new player's first READY triggers onActionVideoReady.
        prepared = false;
        if (player != null) player.addListener(eventListener);
        updateProgress();
    }

    @Override
    public void setSeekDispatcher(SeekDispatcher seekDispatcher) {
        this.seekDispatcher = seekDispatcher;
    }

    @Override
    public void updateSizeFormat(int resizeMode) {
        // Only stored here; attemptToChangeAspect passes it to the aspect listener.
        this.resizeMode = resizeMode;
    }

    @Override
    public void setControlsListener(PlaybackControlsListener listener) {
        controlsListener = listener;
    }

    @Override
    public PlaybackControlsListener getPlaybackControlsListener() {
        return controlsListener;
    }

    @Override
    public void setPlayPauseListener(PlaybackPlayPauseListener listener) {
        playPauseListener = listener;
    }

    @Override
    public void setAspectListener(PlaybackAspectListener listener) {
        aspectListener = listener;
    }

    @Override
    public void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    @Override
    public Player.EventListener getEventListener() {
        return eventListener;
    }

    @Override
    public void rewind() {
        // Seeks to position 0 of the current window rather than stepping back a fixed amount.
        if (player != null) seekDispatcher.dispatchSeek(player, player.getCurrentWindowIndex(), 0);
    }

    @Override
    public void play() {
        if (player == null) return;
        player.setPlayWhenReady(true);
        // Both listeners are told after playWhenReady is set, each only if present.
        if (controlsListener != null) controlsListener.onActionPlay();
        if (playPauseListener != null) playPauseListener.onActionPlay();
    }

    @Override
    public void pause() {
        if (player == null) return;
        player.setPlayWhenReady(false);
        if (controlsListener != null) controlsListener.onActionPause();
        if (playPauseListener != null) playPauseListener.onActionPause();
    }

    @Override
    public boolean dispatchMediaKeyEvent(KeyEvent event) {
        // Only the down event of the play/pause media key is handled. Its up event and all other
        // keys return false and are left to other handlers.
        if (event.getAction() != KeyEvent.ACTION_DOWN || event.getKeyCode() != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) return false;
        // Goes through the play button's bound action, so the key toggles like a press and re-arms
        // the hide timer, but does nothing until a controls listener is set.
        playButton.performClick();
        return true;
    }

    @Override
    public boolean attemptToChangeAspect(boolean byKey) {
        if (aspectListener == null) return false;
        // Whatever byKey is, the current resize mode goes to the aspect listener and true is
        // returned; false only when no listener is set.
        aspectListener.onActionAspect(resizeMode);
        return true;
    }

    @Override
    protected void updateProgress() {
        // Cancels any pending scheduled refresh first, so repeated calls keep a single update
        // chain.
        removeCallbacks(updateProgressAction);
        if (player == null) return;
        // ExoPlayer reports a negative duration while it is unknown. Clamping to 0 gives an empty
        // bar and a 0:00 duration.
        long duration = Math.max(0, player.getDuration());
        long position = player.getCurrentPosition();
        // The bar counts milliseconds: a 90000 ms video gets max 90000. The int cast holds
        // positions up to about 24.8 days.
        seekBar.setMax((int) duration);
        seekBar.setProgress((int) position);
        // formatElapsedTime takes seconds, so 90500 ms becomes 90 and shows 1:30.
        positionView.setText(DateUtils.formatElapsedTime(position / 1000));
        durationView.setText(DateUtils.formatElapsedTime(duration / 1000));
        // Hands the position and the player to the base class, which schedules the next
        // updateProgressAction.
        scheduleUpdatingProgress(position, player);
    }
}
