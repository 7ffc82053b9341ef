// Stand-in for Connect SDK (com.connectsdk.device.ConnectableDevice): a TV that the app connects to, launches a
// DIAL-registered app on and sends text messages to that app. The TV is one entry of "connectsdk.devices":
// "<name>[;novolume][;app=<API base URL>]": ";novolume" for a TV without volume control, ";app=" when the project's
// TV app (TVApp) is installed on it. Its media player reads the HLS playlist at the URL (the duration is the sum of
// the #EXTINF of its first variant), advances on the main looper's clock while playing, pauses, seeks and ends.
// setReachable(false) is the TV going away. Listeners hear play states, the TV app's replies and the disconnect on
// the main thread.
package com.connectsdk.device;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.connectsdk.service.DIALService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConnectableDevice {

    public enum PlayState { IDLE, BUFFERING, PLAYING, PAUSED, FINISHED }

    public interface Listener {
        default void onPlayStateChanged(PlayState state) {
        }

        default void onMessage(String message) {
        }

        default void onDisconnected() {
        }
    }

    private static final Pattern VARIANT = Pattern.compile("#EXT-X-STREAM-INF[^\n]*\n\\s*([^#\\s]\\S*)");
    private static final Pattern EXTINF = Pattern.compile("#EXTINF:([0-9.]+)");

    final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<Listener> listeners = new CopyOnWriteArraySet<>();
    private final String friendlyName;
    private final boolean volumeControl;
    private final TVApp tvApp;
    private boolean connected;
    private boolean reachable = true;
    private String runningAppId;
    private PlayState state = PlayState.IDLE;
    private long positionMs;
    private long playingSinceMs;
    private long durationMs;
    private float volume = 1f;
    private int mediaId;
    private final Runnable end = () -> {
        positionMs = durationMs;
        setState(PlayState.FINISHED);
    };

    public ConnectableDevice(String entry) {
        String[] parts = entry.split(";");
        friendlyName = parts[0].trim();
        boolean volume = true;
        String api = null;
        for (String part : parts) {
            if (part.trim().equals("novolume")) volume = false;
            if (part.trim().startsWith("app=")) api = part.trim().substring(4);
        }
        volumeControl = volume;
        tvApp = api == null ? null : new TVApp(this, api);
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public synchronized void connect() {
        connected = reachable;
    }

    public synchronized void disconnect() {
        connected = false;
        runningAppId = null;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public boolean isReachable() {
        return reachable;
    }

    /** False: the TV goes away (its connection drops and its player stops); true: it can be found again. */
    public void setReachable(boolean reachable) {
        this.reachable = reachable;
        if (!reachable) {
            disconnect();
            handler.removeCallbacks(end);
            state = PlayState.IDLE;
            for (Listener listener : listeners) listener.onDisconnected();
        }
    }

    /** Starts an app registered with DIAL; false when not connected, not registered or not on this TV. */
    public synchronized boolean launchApp(String appId) {
        if (!connected || !DIALService.isAppRegistered(appId) || tvApp == null) {
            return false;
        }
        runningAppId = appId;
        return true;
    }

    public synchronized boolean isAppRunning(String appId) {
        return connected && appId != null && appId.equals(runningAppId);
    }

    /** Delivers a message to the running app; false when no app runs. */
    public boolean sendMessage(String message) {
        if (runningAppId == null) {
            return false;
        }
        tvApp.onMessage(message);
        return true;
    }

    /** The TV app shows an ad for this long. */
    public void showAd(long ms) {
        if (tvApp != null) tvApp.showAd(ms);
    }

    void reply(String message) {
        handler.post(() -> {
            for (Listener listener : listeners) listener.onMessage(message);
        });
    }

    /** Plays an HLS stream from its start; other types leave the player idle. */
    public void playMedia(String url, String mimeType) {
        int id = ++mediaId;
        handler.removeCallbacks(end);
        positionMs = 0;
        setState(PlayState.BUFFERING);
        new Thread(() -> {
            long duration = -1;
            try {
                if (mimeType.endsWith("mpegurl")) duration = readDurationMs(url);
            } catch (IOException e) {
                duration = -1;
            }
            long loaded = duration;
            handler.post(() -> {
                if (id != mediaId || state != PlayState.BUFFERING) return;
                durationMs = Math.max(loaded, 0);
                if (loaded >= 0) runFromPosition();
                setState(loaded < 0 ? PlayState.IDLE : PlayState.PLAYING);
            });
        }).start();
    }

    public void play() {
        if (state == PlayState.PAUSED) {
            runFromPosition();
            setState(PlayState.PLAYING);
        }
    }

    public void pause() {
        if (state == PlayState.PLAYING) {
            positionMs = getPosition();
            handler.removeCallbacks(end);
            setState(PlayState.PAUSED);
        }
    }

    public void stop() {
        ++mediaId;
        handler.removeCallbacks(end);
        setState(PlayState.IDLE);
    }

    public void seek(long ms) {
        if (state == PlayState.PLAYING || state == PlayState.PAUSED) {
            positionMs = Math.max(0, Math.min(ms, durationMs));
            if (state == PlayState.PLAYING) runFromPosition();
        }
    }

    private void runFromPosition() {
        playingSinceMs = SystemClock.uptimeMillis();
        handler.removeCallbacks(end);
        handler.postDelayed(end, durationMs - positionMs);
    }

    public long getPosition() {
        return state == PlayState.PLAYING
                ? Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - playingSinceMs) : positionMs;
    }

    public long getDuration() {
        return durationMs;
    }

    public PlayState getPlayState() {
        return state;
    }

    public boolean hasVolumeControl() {
        return volumeControl;
    }

    public void setVolume(float volume) {
        if (volumeControl) this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    private void setState(PlayState state) {
        this.state = state;
        for (Listener listener : listeners) listener.onPlayStateChanged(state);
    }

    private static long readDurationMs(String url) throws IOException {
        String playlist = read(url);
        if (!playlist.startsWith("#EXTM3U")) throw new IOException("Not an HLS playlist: " + url);
        Matcher variant = VARIANT.matcher(playlist);
        if (variant.find()) playlist = read(URI.create(url).resolve(variant.group(1)).toString());
        double seconds = 0;
        Matcher extinf = EXTINF.matcher(playlist);
        while (extinf.find()) seconds += Double.parseDouble(extinf.group(1));
        return Math.round(seconds * 1000);
    }

    static String read(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
