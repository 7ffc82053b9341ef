/*
 * Streams one audio URL through a MediaPlayer that is created on the first toggle and prepared
 * asynchronously; playback starts only when preparation ends. The prepared flag gates pause and
 * resume, so a toggle during preparation is ignored. stopStream releases the player, and the next
 * toggle builds a new one. Notification actions reach this manager as local broadcasts only
 * between registerServiceReceiver and unregisterServiceReceiver.
 */
package com.prinorix.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import timber.log.Timber;

/**
 * Plays a radio stream (an audio URL) with the platform MediaPlayer. While its receiver is registered,
 * the buttons of the playback notification control it.
 */
public class RadioManager implements StreamManager {

    private final String streamUrl;
    private final String imageUrl;
    private MediaPlayer player;
    private boolean prepared;
    private boolean receiverRegistered;

    private final BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Stop always releases the player. Play and pause toggle only when the state differs,
            // so a repeated play while playing does nothing.
            if (NotificationBroadcastReceiver.ACTION_STOP.equals(action)) {
                stopStream();
            } else if (NotificationBroadcastReceiver.ACTION_PLAY.equals(action) && !isPlaying()
                    || NotificationBroadcastReceiver.ACTION_PAUSE.equals(action) && isPlaying()) {
                toggleStream();
            }
        }
    };

    public RadioManager(String streamUrl, String imageUrl) {
        this.streamUrl = streamUrl;
        this.imageUrl = imageUrl;
    }

    @Override
    public void toggleStream() {
        if (player == null) {
            startStream();
        } else if (prepared) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
        }
    }

    private void startStream() {
        Timber.d("startStream %s", streamUrl);
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        // Playback starts only here, after prepareAsync completes.
        player.setOnPreparedListener(mp -> {
            prepared = true;
            mp.start();
        });
        // Returning true marks the error handled, so MediaPlayer does not go on to call a
        // completion listener. The player is released.
        player.setOnErrorListener((mp, what, extra) -> {
            Timber.w("radio error %d %d", what, extra);
            stopStream();
            return true;
        });
        try {
            player.setDataSource(streamUrl);
            player.prepareAsync();
        } catch (Exception e) {
            Timber.e(e);
            stopStream();
        }
    }

    @Override
    public void stopStream() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Cleared even when there is no player, so the next start waits for its own preparation.
        prepared = false;
    }

    @Override
    public boolean isPlaying() {
        // Checks player and prepared first, so the result is false until preparation ends.
        return player != null && prepared && player.isPlaying();
    }

    @Override
    public boolean isSessionLaunched() {
        // True from the first toggle until stopStream, including while the player is still
        // preparing.
        return player != null;
    }

    @Override
    public String getGlobalRadioIconImage() {
        return imageUrl;
    }

    @Override
    public void dispose(boolean clearState) {
        stopStream();
        if (clearState) {
            // Forgets the episode kept in RadioHolder; the manager stored there is left as is.
            RadioHolder.setCurrentEpisode(null);
        }
    }

    public void registerServiceReceiver(Context context) {
        // The flag stops the receiver from being registered twice and makes unregister a no-op
        // when the receiver is not registered.
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(NotificationBroadcastReceiver.ACTION_PLAY);
            filter.addAction(NotificationBroadcastReceiver.ACTION_PAUSE);
            filter.addAction(NotificationBroadcastReceiver.ACTION_STOP);
            LocalBroadcastManager.getInstance(context).registerReceiver(serviceReceiver, filter);
            receiverRegistered = true;
        }
    }

    public void unregisterServiceReceiver(Context context) {
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(serviceReceiver);
            receiverRegistered = false;
        }
    }
}
