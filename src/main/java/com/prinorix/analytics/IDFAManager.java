/*
 * Two-step contract: request the device advertising identifier, then read it.
 */
package com.prinorix.analytics;

public interface IDFAManager {
    void requestDeviceIDFA();
    String getDeviceIDFA();
}
