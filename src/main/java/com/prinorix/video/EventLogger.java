/*
 * Each overridden callback writes one debug line stamped by getSessionTimeString, which gives the
 * seconds since this logger was constructed. onTracksChanged ignores the arrays it is passed and
 * reads the track selector's current mapping instead. onPlayerError is the only callback that
 * changes shared state: it stores the exception and its session time on the App singleton.
 */
package com.prinorix.video;

import android.os.SystemClock;

import com.prinorix.app.App;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.DefaultDrmSessionEventListener;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.Locale;

import timber.log.Timber;

/**
 * Logs the player's events; a player error is also kept in App (with the session time) for the
 * error report.
 */
public class EventLogger implements Player.EventListener, AudioRendererEventListener, VideoRendererEventListener,
        MetadataOutput, MediaSourceEventListener, ExtractorMediaSource.EventListener, DefaultDrmSessionEventListener {

    private final DefaultTrackSelector trackSelector;
    /**
     * Read from the monotonic clock since boot, the same one getSessionTimeString reads, so
     * wall-clock changes do not affect the stamps.
     */
    private final long startTimeMs = SystemClock.elapsedRealtime();

    public EventLogger(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Timber.d("state [%s, %b, %d]", getSessionTimeString(), playWhenReady, playbackState);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        Timber.d("timelineChanged [%s, windows=%d, reason=%d]", getSessionTimeString(), timeline.getWindowCount(), reason);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // The mapping comes from the selector, not from the arguments; while the selector has none
        // it returns null and nothing is logged.
        MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        if (info == null) return;
        // Renderer indexes 0, 1 and 2 are visited, and only the first format of each track group
        // is printed, so a group holding several formats gives a single line.
        for (int renderer = 0; renderer < 3; renderer++) {
            TrackGroupArray groups = info.getTrackGroups(renderer);
            for (int i = 0; i < groups.length; i++) {
                Timber.d("tracks [renderer %d, group %d: %s]", renderer, i, groups.get(i).getFormat(0));
            }
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        Timber.e(e, "playerFailed [%s]", getSessionTimeString());
        // The exception and the time are set separately, and getSessionTimeString is called again,
        // so the stored time can be a fraction later than the logged one.
        App.getInstance().setPlayerErrorPlaybackException(e);
        App.getInstance().setPlayerErrorTimingString(getSessionTimeString());
    }

    @Override
    public void onLoadError(IOException error) {
        Timber.e(error, "loadError [%s]", getSessionTimeString());
    }

    private String getSessionTimeString() {
        // The elapsed milliseconds are divided by 1000 and printed with two decimals, e.g. 1500 ms
        // gives "1.50"; Locale.ROOT keeps the decimal point a dot in every locale.
        return String.format(Locale.ROOT, "%.2f", (SystemClock.elapsedRealtime() - startTimeMs) / 1000f);
    }
}
