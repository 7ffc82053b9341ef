package com.prinorix.entity.cues.ad;

/**
 * The ad of a VAST answer; its package names the ad service.
 */
public class AdVast extends Ad {

    public AdVast() {
    }

    /** The ad of a parsed VAST answer for the cue's VAST package. */
    public AdVast(String url, String width, String height, String duration, String clickUrl, VastPackage vastPackage) {
        super(url, width, height, duration, clickUrl, vastPackage);
    }

    @Override
    public VastPackage getFirstPackage() {
        return (VastPackage) super.getFirstPackage();
    }
}
