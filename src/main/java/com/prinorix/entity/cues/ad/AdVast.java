package com.prinorix.entity.cues.ad;

/**
 * The ad of a VAST answer; its package names the ad service.
 */
public class AdVast extends Ad {

    @Override
    public VastPackage getFirstPackage() {
        return (VastPackage) super.getFirstPackage();
    }
}
