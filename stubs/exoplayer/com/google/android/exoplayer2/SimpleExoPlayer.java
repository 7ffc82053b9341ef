// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.SimpleExoPlayer): a plain player that decodes nothing.
// prepare loads the media description (an HLS playlist: duration = sum of #EXTINF, renditions = track groups) on a
// background thread; the position advances on the main looper while ready and playing; the end gives STATE_ENDED;
// a failing source gives onPlayerError with TYPE_SOURCE. Listeners are called on the main thread.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * setVolume only stores the value, unlike ExoPlayer, which sets the volume of its audio output,
 * and the metadata renderer always gets no track groups here. The end is found by a 100 ms tick on
 * the main looper, not by the renderers finishing. A RuntimeException while loading becomes a
 * TYPE_SOURCE error, where ExoPlayer reports TYPE_UNEXPECTED. seekTo calls onSeekProcessed at
 * once, where ExoPlayer calls it after the playback thread has handled the seek.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private static final long TICK_MS = 100;
    private static final int[] RENDERER_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT, C.TRACK_TYPE_METADATA};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TrackSelector trackSelector;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Object> debugListeners = new ArrayList<>();
    private final Runnable tick = this::onTick;

    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long positionMs;
    private long positionRealtimeMs;
    private long durationMs = C.TIME_UNSET;
    private boolean isDynamic;
    private Timeline timeline = Timeline.EMPTY;
    private float volume = 1f;
    /** Numbers the prepare calls so a load that finishes after another prepare or release is dropped. */
    private int loadId;

    SimpleExoPlayer(TrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /** Kept only: the stand-in renders nothing, so renderer debug events never come. */
    public void addAudioDebugListener(AudioRendererEventListener listener) {
        debugListeners.add(listener);
    }

    public void addVideoDebugListener(VideoRendererEventListener listener) {
        debugListeners.add(listener);
    }

    public void addMetadataOutput(MetadataOutput output) {
        debugListeners.add(output);
    }

    /**
     * Loads the media of the source; the player buffers until it is known, then is ready at the
     * (possibly sought) position.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        final int id = ++loadId;
        syncPosition();
        if (resetPosition) positionMs = 0;
        if (resetState) {
            durationMs = C.TIME_UNSET;
            timeline = Timeline.EMPTY;
        }
        setState(STATE_BUFFERING);
        new Thread(() -> {
            MediaSource.Media media = null;
            IOException error = null;
            try {
                media = mediaSource.load();
            } catch (IOException e) {
                error = e;
            } catch (RuntimeException e) {
                error = new IOException(e);
            }
            final MediaSource.Media loaded = media;
            final IOException failure = error;
            handler.post(() -> {
                if (id == loadId) onLoaded(loaded, failure);
            });
        }, "ExoPlayerStandIn-load").start();
    }

    private void onLoaded(MediaSource.Media media, IOException error) {
        if (error != null) {
            setState(STATE_IDLE);
            ExoPlaybackException exception = ExoPlaybackException.createForSource(error);
            for (EventListener listener : listeners) listener.onPlayerError(exception);
            return;
        }
        durationMs = media.durationMs;
        isDynamic = media.isDynamic;
        positionMs = clamp(positionMs);
        final boolean seekable = durationMs != C.TIME_UNSET;
        final boolean dynamic = isDynamic;
        timeline = new Timeline() {
            @Override
            public int getWindowCount() {
                return 1;
            }

            @Override
            public Window getWindow(int windowIndex, Window window) {
                if (windowIndex != 0) throw new IndexOutOfBoundsException("Window " + windowIndex);
                window.isSeekable = seekable;
                window.isDynamic = dynamic;
                return window;
            }
        };
        for (EventListener listener : listeners) listener.onTimelineChanged(timeline, null, TIMELINE_CHANGE_REASON_PREPARED);

        TrackGroupArray[] rendererGroups = {media.video, media.audio, media.text, TrackGroupArray.EMPTY};
        TrackSelectionArray selections = trackSelector.selectTracks(RENDERER_TYPES, rendererGroups);
        List<TrackGroup> all = new ArrayList<>();
        for (TrackGroupArray groups : rendererGroups) {
            for (int i = 0; i < groups.length; i++) all.add(groups.get(i));
        }
        TrackGroupArray allGroups = new TrackGroupArray(all.toArray(new TrackGroup[0]));
        for (EventListener listener : listeners) listener.onTracksChanged(allGroups, selections);

        setState(STATE_READY);
        checkEnded();
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        syncPosition();
        this.playWhenReady = playWhenReady;
        for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
        scheduleTick();
    }

    public void seekTo(long positionMs) {
        seekTo(0, positionMs);
    }

    public void seekToDefaultPosition(int windowIndex) {
        seekTo(windowIndex, C.TIME_UNSET);
    }

    /** TIME_UNSET seeks to the default position: the start, or the live edge of a dynamic window. */
    @Override
    public void seekTo(int windowIndex, long positionMs) {
        syncPosition();
        long target = positionMs != C.TIME_UNSET ? positionMs : isDynamic && durationMs != C.TIME_UNSET ? durationMs : 0;
        this.positionMs = clamp(Math.max(0, target));
        if (state == STATE_ENDED && (durationMs == C.TIME_UNSET || this.positionMs < durationMs)) {
            setState(STATE_READY);
        }
        for (EventListener listener : listeners) listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        for (EventListener listener : listeners) listener.onSeekProcessed();
        scheduleTick();
        checkEnded();
    }

    public long getCurrentPosition() {
        long position = positionMs;
        if (isAdvancing()) position += SystemClock.elapsedRealtime() - positionRealtimeMs;
        return clamp(position);
    }

    public long getContentPosition() {
        return getCurrentPosition();
    }

    public long getDuration() {
        return durationMs;
    }

    public int getCurrentWindowIndex() {
        return 0;
    }

    public Timeline getCurrentTimeline() {
        return timeline;
    }

    public int getRendererCount() {
        return RENDERER_TYPES.length;
    }

    public int getRendererType(int index) {
        return RENDERER_TYPES[index];
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    /** Stops the player for good; no listener is called afterwards. */
    public void release() {
        loadId++;
        handler.removeCallbacks(tick);
        listeners.clear();
        debugListeners.clear();
        state = STATE_IDLE;
    }

    private boolean isAdvancing() {
        return state == STATE_READY && playWhenReady;
    }

    /** Folds the time played since the last call into positionMs. */
    private void syncPosition() {
        positionMs = getCurrentPosition();
        positionRealtimeMs = SystemClock.elapsedRealtime();
    }

    private long clamp(long position) {
        return durationMs != C.TIME_UNSET && !isDynamic ? Math.min(position, durationMs) : position;
    }

    private void setState(int newState) {
        if (state == newState) return;
        syncPosition();
        state = newState;
        for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
        scheduleTick();
    }

    private void scheduleTick() {
        handler.removeCallbacks(tick);
        if (isAdvancing()) handler.postDelayed(tick, TICK_MS);
    }

    private void onTick() {
        syncPosition();
        if (!checkEnded()) scheduleTick();
    }

    /** A fixed-length window ends when the position reaches its duration. */
    private boolean checkEnded() {
        if (state == STATE_READY && !isDynamic && durationMs != C.TIME_UNSET && getCurrentPosition() >= durationMs) {
            setState(STATE_ENDED);
            return true;
        }
        return false;
    }
}
