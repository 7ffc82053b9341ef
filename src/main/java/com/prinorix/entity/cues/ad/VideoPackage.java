/*
 * Video ad package that Cue.Deserializer builds for "vid" and "op_vid" cues, the ad child types
 * other than "static" and "vast". AdOpVideo casts its packages to this class.
 */
package com.prinorix.entity.cues.ad;

/**
 * A video ad; the teaser presents it on a choice screen.
 */
public class VideoPackage extends AdPackage {
    private String url;
    private String width;
    private String height;
    private String duration;
    private String clickUrl;
    /**
     * Null when the JSON has no teaser. A choice screen takes its title and image from it.
     */
    private Teaser teaser;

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

    public Teaser getTeaser() {
        return teaser;
    }
}
