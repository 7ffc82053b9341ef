package com.prinorix.entity;

import java.io.Serializable;

/**
 * An origin country of a video (JSON object in "originCountry").
 */
public class CountryItem implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
}
