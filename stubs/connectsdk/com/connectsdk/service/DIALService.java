// Stand-in for Connect SDK (com.connectsdk.service.DIALService): the DIAL app registry the project uses.
package com.connectsdk.service;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class DIALService {

    private static final Set<String> registeredApps = new CopyOnWriteArraySet<>();

    /** Registers the id of an app that DIAL devices may launch. */
    public static void registerApp(String appId) {
        registeredApps.add(appId);
    }

    public static boolean isAppRegistered(String appId) {
        return registeredApps.contains(appId);
    }
}
