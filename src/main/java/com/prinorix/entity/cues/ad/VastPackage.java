package com.prinorix.entity.cues.ad;

/**
 * An ad served through VAST by the named service.
 */
public class VastPackage extends AdPackage {
    private String service;

    public String getService() {
        return service;
    }
}
