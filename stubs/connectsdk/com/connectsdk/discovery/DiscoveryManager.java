// Stand-in for Connect SDK (com.connectsdk.discovery.DiscoveryManager). There is no network discovery:
// the TV devices are the comma-separated entries in the system property "connectsdk.devices" (none by default), each
// a name with its properties (see ConnectableDevice); a TV that went away is not found.
package com.connectsdk.discovery;

import android.content.Context;

import com.connectsdk.device.ConnectableDevice;

import java.util.LinkedHashMap;
import java.util.Map;

public class DiscoveryManager {

    public static final String DEVICES_PROPERTY = "connectsdk.devices";

    private static DiscoveryManager instance;

    private final Map<String, ConnectableDevice> devices = new LinkedHashMap<>();

    private DiscoveryManager() {
        for (String entry : System.getProperty(DEVICES_PROPERTY, "").split(",")) {
            if (!entry.trim().isEmpty()) {
                ConnectableDevice device = new ConnectableDevice(entry);
                devices.put(device.getFriendlyName(), device);
            }
        }
    }

    public static synchronized void init(Context context) {
        instance = new DiscoveryManager();
    }

    /** Null until {@link #init(Context)} has run. */
    public static synchronized DiscoveryManager getInstance() {
        return instance;
    }

    /** The devices found, by id, in the order given. */
    public Map<String, ConnectableDevice> getCompatibleDevices() {
        Map<String, ConnectableDevice> found = new LinkedHashMap<>(devices);
        found.values().removeIf(device -> !device.isReachable());
        return found;
    }
}
