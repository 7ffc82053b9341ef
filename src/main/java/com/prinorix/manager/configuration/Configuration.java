/*
 * Holds the refresh interval and the named requests from the configuration entry; both are null
 * when absent, and getRequests returns the stored map itself rather than a copy.
 */
package com.prinorix.manager.configuration;

import com.prinorix.manager.configuration.plist.PListField;

import java.util.Map;

/**
 * The "configuration" entry: refresh interval and the named backend requests.
 */
public class Configuration extends BaseConfigEntity {

    @PListField("refresh_interval")
    private Integer refreshInterval;

    @PListField(value = "requests", mapOf = Request.class)
    private Map<String, Request> requests;

    public Integer getRefreshInterval() {
        return refreshInterval;
    }

    public Map<String, Request> getRequests() {
        return requests;
    }
}
