package com.prinorix.entity.cues.ad;

import java.io.Serializable;

/**
 * The content of an ad; the pingback key identifies it in ad events.
 */
public class AdPackage implements Serializable {
    private String pingBackKey;

    public String getPingBackKey() {
        return pingBackKey;
    }
}
