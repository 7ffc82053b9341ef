package com.prinorix.manager.configuration;

import com.prinorix.manager.configuration.plist.PListField;

/**
 * Free-to-play settings: the reminder notification shown when free viewing is available again.
 */
public class FreeToPlay extends BaseConfigEntity {

    @PListField("local_notification")
    private LocalNotification localNotification;

    public LocalNotification getLocalNotification() {
        return localNotification;
    }
}
