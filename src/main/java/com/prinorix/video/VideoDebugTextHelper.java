/*
 * start runs update at once, and each update rewrites the text and then reposts itself on the text
 * view's handler. stop removes the pending post, which ends the loop. The player, the view and the
 * title are fixed at construction.
 */
package com.prinorix.video;

import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.Locale;

/**
 * Writes the player's state and position into a text view once a second while started.
 */
public class VideoDebugTextHelper {
    private static final long REFRESH_MS = 1000;

    private final SimpleExoPlayer player;
    private final TextView textView;
    private final String title;
    /**
     * A single Runnable instance is kept so that removeCallbacks matches the one that was posted.
     */
    private final Runnable update = this::update;

    public VideoDebugTextHelper(SimpleExoPlayer player, TextView textView, String title) {
        this.player = player;
        this.textView = textView;
        this.title = title;
    }

    public void start() {
        update();
    }

    public void stop() {
        textView.removeCallbacks(update);
    }

    private void update() {
        textView.setText(String.format(Locale.ROOT, "%s\nplayWhenReady:%b state:%s position:%d/%d ms",
                title, player.getPlayWhenReady(), stateName(player.getPlaybackState()),
                player.getCurrentPosition(), player.getDuration()));
        // Removing the pending post before reposting keeps a single loop when start is called
        // while the loop is already running.
        textView.removeCallbacks(update);
        textView.postDelayed(update, REFRESH_MS);
    }

    private static String stateName(int state) {
        switch (state) {
            case Player.STATE_BUFFERING:
                return "buffering";
            case Player.STATE_READY:
                return "ready";
            case Player.STATE_ENDED:
                return "ended";
            default:
                // STATE_IDLE and any value not listed above both show as "idle".
                return "idle";
        }
    }
}
