/*
 * Holds one license URL, read from the JSON key "widevine".
 */
package com.prinorix.entity;

import java.io.Serializable;

public class LicenseUrls implements Serializable {
    private String widevine;

    public String getWidevine() {
        return widevine;
    }
}
