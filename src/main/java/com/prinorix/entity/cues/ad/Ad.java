/*
 * Cue.Deserializer reads an ad's own fields from JSON and fills its packages separately.
 * Subclasses such as AdVast use the protected constructor to build an ad with its single package
 * already in place.
 */
package com.prinorix.entity.cues.ad;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An ad of a cue. Width and height are integer text, the duration is seconds as decimal text.
 */
public class Ad implements Serializable {
    private String url;
    private String width;
    private String height;
    private String duration;
    private String clickUrl;
    /**
     * Protected so subclasses can read it. It may stay null until getPackages runs, so other code
     * should go through that getter.
     */
    protected List<AdPackage> packages;

    public Ad() {
    }

    protected Ad(String url, String width, String height, String duration, String clickUrl, AdPackage adPackage) {
        this.url = url;
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.clickUrl = clickUrl;
        getPackages().add(adPackage);
    }

    /**
     * getPackages runs first and creates the list if needed, so packages.get(0) never sees a null
     * list. An empty list gives null.
     */
    public AdPackage getFirstPackage() {
        return getPackages().isEmpty() ? null : packages.get(0);
    }

    public List<AdPackage> getPackages() {
        if (packages == null) packages = new ArrayList<>();
        return packages;
    }

    public String getUrl() {
        return url;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public String getDuration() {
        return duration;
    }

    public String getClickUrl() {
        return clickUrl;
    }
}
