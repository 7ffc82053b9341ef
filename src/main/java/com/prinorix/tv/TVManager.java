package com.prinorix.tv;

import android.content.Context;
import android.os.Handler;

import com.prinorix.app.App;
import com.prinorix.radio.RadioHolder;
import com.prinorix.radio.StreamManager;
import com.prinorix.radio.TVStateObserver;

import timber.log.Timber;

/**
 * A stream played by the app's TV app on the connected TV: the commands go through ConnectSDKManager
 * ("play://<url>", "playpause", "seek://<ms>", "volume://<0..1>", "stop"); the state is kept here and
 * reported to the observer on the main thread, the position advancing every second while playing.
 */
public class TVManager implements StreamManager {

    private static final long TICK_MILLIS = 1000L;

    private final Handler handler;
    private TVStateObserver observer;
    private boolean sessionLaunched;
    private boolean playing;
    private long positionMillis;
    private float volume = 1f;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (playing) {
                positionMillis += TICK_MILLIS;
                if (observer != null) {
                    observer.onPositionChanged(positionMillis);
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
        send("play://" + url);
        sessionLaunched = true;
        positionMillis = 0;
        setPlaying(true);
        observer.updateInfoUI(false);
    }

    public void reconnectToStream(TVStateObserver observer) {
        this.observer = observer;
        observer.onRadioStateChanged(sessionLaunched ? playing ? TVStateObserver.STATE_PLAYING
                : TVStateObserver.STATE_PAUSED : TVStateObserver.STATE_STOPPED);
        if (sessionLaunched) {
            observer.onPositionChanged(positionMillis);
        }
        observer.onVolumeChanged(volume);
    }

    public void seekTo(int seconds) {
        positionMillis = seconds * 1000L;
        send("seek://" + positionMillis);
        if (observer != null) {
            observer.onPositionChanged(positionMillis);
        }
    }

    public boolean hasVolumeCapability() {
        return App.graph().connectSDKManager().isConnected();
    }

    public void setVolume(float volume) {
        this.volume = volume;
        send("volume://" + volume);
        if (observer != null) {
            observer.onVolumeChanged(volume);
        }
    }

    @Override
    public void toggleStream() {
        if (sessionLaunched) {
            send("playpause");
            setPlaying(!playing);
        }
    }

    @Override
    public void stopStream() {
        if (sessionLaunched) {
            send("stop");
        }
        sessionLaunched = false;
        setPlaying(false);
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
        stopStream();
        if (observer != null) {
            observer.clear();
            observer = null;
        }
        if (clearState) {
            RadioHolder.setCurrentEpisode(null);
        }
    }

    private void setPlaying(boolean playing) {
        this.playing = playing;
        handler.removeCallbacks(ticker);
        if (playing) {
            handler.postDelayed(ticker, TICK_MILLIS);
        }
        if (observer != null) {
            observer.onRadioStateChanged(playing ? TVStateObserver.STATE_PLAYING
                    : sessionLaunched ? TVStateObserver.STATE_PAUSED : TVStateObserver.STATE_STOPPED);
        }
    }

    private static void send(String command) {
        App.graph().connectSDKManager().sendTVCommand(command);
    }
}
