package com.prinorix.entity.cues.ad;

import java.io.Serializable;

/**
 * Title and image of a video ad on a choice screen.
 */
public class Teaser implements Serializable {
    private String title;
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
