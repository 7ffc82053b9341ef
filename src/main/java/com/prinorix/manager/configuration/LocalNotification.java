package com.prinorix.manager.configuration;

import com.prinorix.manager.configuration.plist.PListField;

/**
 * A notification the app posts itself: on or off, and its text.
 */
public class LocalNotification extends BaseConfigEntity {

    @PListField("enabled")
    private Boolean enabled;

    @PListField("message")
    private String message;

    public boolean isEnabled() {
        return enabled != null && enabled;
    }

    public String getMessage() {
        return message;
    }
}
