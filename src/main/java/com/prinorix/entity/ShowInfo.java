/*
 * Season and episode numbers, kept as the strings read from the JSON and never parsed to integers.
 */
package com.prinorix.entity;

import java.io.Serializable;

public class ShowInfo implements Serializable {
    private String seasonNum;
    private String episodeNum;

    public String getSeasonNum() {
        return seasonNum;
    }

    public String getEpisodeNum() {
        return episodeNum;
    }
}
