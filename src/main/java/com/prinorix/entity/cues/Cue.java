package com.prinorix.entity.cues;

import com.prinorix.entity.VAST;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A point of a video where something shows: ads before, at a time of, or after the video, or
 * interactive elements over it. The child type names the kind of ad ("static", "vid", "vast",
 * "op_vid"); the packages are its ads (Ad) or interactions (Interaction).
 */
public class Cue implements Serializable {
    public static final String ROLL_PRE = "preroll";
    public static final String ROLL_MID = "midroll";
    public static final String ROLL_POST = "postroll";
    public static final String ROLL_LOOP = "loop";

    private String childType;
    private String rollType;
    /** Seconds into the video, for a mid-roll. */
    private double time;
    private List<Serializable> packages;
    private List<VAST> vastAds;

    public String getChildType() {
        return childType;
    }

    public String getRollType() {
        return rollType;
    }

    public long getTimeMillis() {
        return Math.round(time * 1000);
    }

    public List<Serializable> getPackages() {
        if (packages == null) packages = new ArrayList<>();
        return packages;
    }

    public List<VAST> getVastAds() {
        return vastAds;
    }
}
