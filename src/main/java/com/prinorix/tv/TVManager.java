/*
 * Drives media playback on the TV that ConnectSDKManager reports as connected, and listens to that
 * device for its play states. startStream must come first: it takes the device, registers this
 * listener and sets sessionLaunched. toggleStream, stopStream and the position and volume replayed
 * by reconnectToStream act only while that flag holds. onPlayStateChanged maps each device state
 * to an observer state and starts or stops the position ticker. It ends the session on completion,
 * stop or disconnect.
 */
package com.prinorix.tv;

import android.content.Context;
import android.os.Handler;

import com.prinorix.app.App;
import com.prinorix.event.GlobalRadioButtonEvent;
import com.prinorix.radio.RadioHolder;
import com.prinorix.radio.StreamManager;
import com.prinorix.radio.TVStateObserver;
import com.connectsdk.device.ConnectableDevice;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * A stream played by the connected TV's media player. The TV's play states reach the observer on the main thread,
 * and its position is read every second while it plays; a stream that starts shows the global radio button, one
 * that stops, ends or loses its TV hides it.
 */
public class TVManager implements StreamManager, ConnectableDevice.Listener {

    private static final long TICK_MILLIS = 1000L;

    private final Handler handler;
    private TVStateObserver observer;
    private ConnectableDevice device;
    /**
     * True from a startStream that found a device until a completed or stopped state arrives.
     */
    private boolean sessionLaunched;
    private boolean playing;
    /**
     * The last state sent to the observer, kept for reconnectToStream to replay; it starts as
     * stopped.
     */
    private int state = TVStateObserver.STATE_STOPPED;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // The ticker reposts itself only while playing and a device is set, so it stops on its
            // own once either changes.
            if (playing && device != null) {
                if (observer != null) {
                    observer.onPositionChanged(device.getPosition());
                }
                handler.postDelayed(this, TICK_MILLIS);
            }
        }
    };

    public TVManager(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public void startStream(String url, String mimeType, String title, String description, String imageUrl,
                            TVStateObserver observer) {
        Timber.d("startStream %s %s", url, mimeType);
        this.observer = observer;
        // getDevice returns null unless a TV is connected; then nothing plays and only the
        // observer is updated.
        device = App.graph().connectSDKManager().getDevice();
        if (device != null) {
            device.addListener(this);
            sessionLaunched = true;
            device.playMedia(url, mimeType);
            EventBus.getDefault().post(new GlobalRadioButtonEvent(true));
        }
        observer.updateInfoUI(false);
    }

    public void reconnectToStream(TVStateObserver observer) {
        this.observer = observer;
        if (sessionLaunched) {
            // A new observer gets the last position, volume and state at once instead of waiting
            // for the next change.
            observer.onPositionChanged(device.getPosition());
            observer.onVolumeChanged(device.getVolume());
        }
        observer.onRadioStateChanged(state);
    }

    public void seekTo(int seconds) {
        ConnectableDevice tv = App.graph().connectSDKManager().getDevice();
        if (tv != null) {
            // Seconds become milliseconds, so 90 becomes 90000; the TV connected now is used, not
            // the one from startStream.
            tv.seek(seconds * 1000L);
        }
    }

    public boolean hasVolumeCapability() {
        ConnectableDevice tv = App.graph().connectSDKManager().getDevice();
        return tv != null && tv.hasVolumeControl();
    }

    /** Only a TV with volume control takes it. */
    public void setVolume(float volume) {
        ConnectableDevice tv = App.graph().connectSDKManager().getDevice();
        if (tv != null && tv.hasVolumeControl()) {
            tv.setVolume(volume);
            if (observer != null) {
                // The observer gets the volume the TV reports back, not the requested value.
                observer.onVolumeChanged(tv.getVolume());
            }
        }
    }

    @Override
    public void toggleStream() {
        if (sessionLaunched && playing) {
            device.pause();
        } else if (sessionLaunched) {
            device.play();
        }
    }

    @Override
    public void stopStream() {
        if (sessionLaunched) {
            device.stop();
        }
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public boolean isSessionLaunched() {
        return sessionLaunched;
    }

    @Override
    public String getGlobalRadioIconImage() {
        return RadioHolder.getCurrentEpisode() != null ? RadioHolder.getCurrentEpisode().getThumbnailUrl() : null;
    }

    @Override
    public void dispose(boolean clearState) {
        // The observer is cleared right after the stop request, so a later state from the TV
        // reaches no observer.
        stopStream();
        if (observer != null) {
            observer.clear();
            observer = null;
        }
        if (clearState) {
            RadioHolder.setCurrentEpisode(null);
        }
    }

    @Override
    public void onPlayStateChanged(ConnectableDevice.PlayState playState) {
        if (!sessionLaunched) {
            return;
        }
        playing = playState == ConnectableDevice.PlayState.PLAYING;
        // Removing first keeps at most one ticker pending, so repeated PLAYING states do not tick
        // faster.
        handler.removeCallbacks(ticker);
        if (playing) {
            handler.postDelayed(ticker, TICK_MILLIS);
        }
        switch (playState) {
            case PLAYING: state = TVStateObserver.STATE_PLAYING; break;
            case PAUSED: state = TVStateObserver.STATE_PAUSED; break;
            case BUFFERING: state = TVStateObserver.STATE_BUFFERING; break;
            case FINISHED: state = TVStateObserver.STATE_COMPLETED; break;
            // Any other play state, IDLE included, counts as stopped.
            default: state = TVStateObserver.STATE_STOPPED; break;
        }
        if (state == TVStateObserver.STATE_COMPLETED || state == TVStateObserver.STATE_STOPPED) {
            sessionLaunched = false;
            EventBus.getDefault().post(new GlobalRadioButtonEvent(false));
        }
        if (observer != null) {
            observer.onRadioStateChanged(state);
        }
    }

    @Override
    public void onDisconnected() {
        // A lost TV is treated as IDLE, which maps to stopped and so ends the session and hides
        // the radio button.
        onPlayStateChanged(ConnectableDevice.PlayState.IDLE);
    }
}
