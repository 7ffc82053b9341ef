package com.prinorix.tv;

import com.prinorix.R;
import com.prinorix.app.App;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;

import java8.util.stream.StreamSupport;

import timber.log.Timber;

/**
 * The second-screen link to a TV: the first TV the discovery finds is connected, the app's TV app
 * (the name registered with DIAL) is launched on it and commands such as "show://<id>" are sent to it.
 */
public class ConnectSDKManager {

    private ConnectableDevice device;

    /**
     * @return The TV, connected on first use; null while discovery has not run or found nothing
     */
    private synchronized ConnectableDevice device() {
        if (device == null && DiscoveryManager.getInstance() != null) {
            device = StreamSupport.stream(DiscoveryManager.getInstance().getCompatibleDevices().values())
                    .findFirst()
                    .orElse(null);
            if (device != null) {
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
