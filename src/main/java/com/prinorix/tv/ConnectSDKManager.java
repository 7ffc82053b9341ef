package com.prinorix.tv;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.radio.TVStateObserver;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;

import org.json.JSONException;
import org.json.JSONObject;

import java8.util.stream.StreamSupport;

import timber.log.Timber;

/**
 * The second-screen link to a TV: the first TV the discovery finds is connected, the app's TV app
 * (the name registered with DIAL) is launched on it and commands such as "show://<id>" are sent to it; its replies
 * go to the observer. A TV that goes away is dropped, and the next use looks for a TV again.
 */
public class ConnectSDKManager implements ConnectableDevice.Listener {

    private ConnectableDevice device;
    private TVStateObserver observer;

    /**
     * @return The TV, connected on first use; null while discovery has not run or found nothing
     */
    private synchronized ConnectableDevice device() {
        if (device == null && DiscoveryManager.getInstance() != null) {
            device = StreamSupport.stream(DiscoveryManager.getInstance().getCompatibleDevices().values())
                    .findFirst()
                    .orElse(null);
            if (device != null) {
                device.addListener(this);
                device.connect();
                device.launchApp(tvAppName());
                Timber.i("connected to %s", device.getFriendlyName());
            }
        }
        return device;
    }

    public boolean isConnected() {
        return device() != null && device.isConnected();
    }

    /**
     * @return The connected TV, or null
     */
    public ConnectableDevice getDevice() {
        return isConnected() ? device : null;
    }

    /** The TV app's replies go to this observer from now on. */
    public void setTVStateObserver(TVStateObserver observer) {
        this.observer = observer;
    }

    public void removeTVStateObserver(TVStateObserver observer) {
        if (this.observer == observer) this.observer = null;
    }

    @Override
    public void onMessage(String message) {
        try {
            if (observer != null) observer.setRemoteContent(new JSONObject(message));
        } catch (JSONException e) {
            Timber.w(e, "TV app message: %s", message);
        }
    }

    @Override
    public synchronized void onDisconnected() {
        Timber.i("TV gone");
        device = null;
    }

    /**
     * @return Whether the app's TV app runs on the connected TV
     */
    public boolean isPlayingOnTVApp() {
        return isConnected() && device.isAppRunning(tvAppName());
    }

    public void sendTVCommand(String command) {
        if (!isConnected() || !device.sendMessage(command)) {
            Timber.w("TV command not sent: %s", command);
        }
    }

    /**
     * Drops the connection; the TV stays disconnected until the app restarts.
     */
    public synchronized void disconnect() {
        if (device() != null) {
            device.disconnect();
        }
    }

    private static String tvAppName() {
        return App.getInstance().getString(R.string.connect_sdk_app_name);
    }
}
