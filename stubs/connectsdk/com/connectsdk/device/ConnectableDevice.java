// Stand-in for Connect SDK (com.connectsdk.device.ConnectableDevice): a TV that the app connects to,
// launches a DIAL-registered app on and sends text messages to that app.
package com.connectsdk.device;

import com.connectsdk.service.DIALService;

import java.util.ArrayList;
import java.util.List;

public class ConnectableDevice {

    private final String friendlyName;
    private boolean connected;
    private String runningAppId;
    private final List<String> messages = new ArrayList<>();

    public ConnectableDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public synchronized void connect() {
        connected = true;
    }

    public synchronized void disconnect() {
        connected = false;
        runningAppId = null;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    /** Starts an app registered with DIAL; false when not connected or the app is not registered. */
    public synchronized boolean launchApp(String appId) {
        if (!connected || !DIALService.isAppRegistered(appId)) {
            return false;
        }
        runningAppId = appId;
        return true;
    }

    public synchronized boolean isAppRunning(String appId) {
        return connected && appId != null && appId.equals(runningAppId);
    }

    /** Delivers a message to the running app; false when no app runs. */
    public synchronized boolean sendMessage(String message) {
        if (runningAppId == null) {
            return false;
        }
        messages.add(message);
        return true;
    }
}
