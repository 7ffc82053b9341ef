package com.prinorix.manager.routing.custom;

import java.io.Serializable;

/**
 * A route to the rendition screen (record://&lt;video id&gt;): the source video's id and, once it
 * is downloaded, the path of its file; it travels to RenditionActivity in an Intent.
 */
public class RecordObject implements Serializable {
    private final String videoId;
    private String path;

    public RecordObject(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
