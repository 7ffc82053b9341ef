package com.prinorix.manager.configuration;

import com.prinorix.manager.configuration.plist.PListField;

/**
 * Free-to-play settings: the seconds until free viewing is available again after a video, and the
 * reminder notification shown then.
 */
public class FreeToPlay extends BaseConfigEntity {

    @PListField("seconds_to_wait")
    private Integer secondsToWait;

    @PListField("local_notification")
    private LocalNotification localNotification;

    public Integer getSecondsToWait() {
        return secondsToWait;
    }

    public LocalNotification getLocalNotification() {
        return localNotification;
    }
}
