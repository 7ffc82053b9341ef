/*
 * Holds an image's url, width and height from the plist; each getter returns the raw value, null
 * when the key is absent, and the inherited isValid is always true, so an image without a url is
 * still kept.
 */
package com.prinorix.manager.configuration;

import com.prinorix.manager.configuration.plist.PListField;

import java.io.Serializable;

/**
 * An image shown with a row: its URL and size.
 */
public class RowImage extends BaseConfigEntity implements Serializable {

    @PListField("url")
    private String url;

    @PListField("width")
    private Integer width;

    @PListField("height")
    private Integer height;

    public String getUrl() {
        return url;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }
}
