/*
 * Image ad package that Cue.Deserializer builds for cues of child type "static". Every field is
 * kept as the text the JSON gives, with no parsing here.
 */
package com.prinorix.entity.cues.ad;

/**
 * An image ad shown for its duration.
 */
public class StaticPackage extends AdPackage {
    private String url;
    private String width;
    private String height;
    private String duration;
    private String clickUrl;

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
