package com.prinorix.entity.cues;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prinorix.entity.VAST;
import com.prinorix.entity.cues.ad.Ad;
import com.prinorix.entity.cues.ad.AdOpVideo;
import com.prinorix.entity.cues.ad.AdVast;
import com.prinorix.entity.cues.ad.StaticPackage;
import com.prinorix.entity.cues.ad.VastPackage;
import com.prinorix.entity.cues.ad.VideoPackage;

import java.io.Serializable;
import java.lang.reflect.Type;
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

    public void setVastAds(List<VAST> vastAds) {
        this.vastAds = vastAds;
    }

    /**
     * Reads the packages as the child type has them: an ad ("op_vid": the choice of two, "vast": a
     * VAST ad) holding its static, video or VAST packages; the packages of other cues are interactions.
     */
    public static class Deserializer implements JsonDeserializer<Cue> {
        private static final Gson GSON = new Gson();

        @Override
        public Cue deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonObject object = json.getAsJsonObject().deepCopy();
            JsonElement packages = object.remove("packages");
            Cue cue = GSON.fromJson(object, Cue.class);
            if (packages == null || !packages.isJsonArray()) return cue;
            String type = String.valueOf(cue.childType);
            boolean ad = type.equals("static") || type.equals("vid") || type.equals("op_vid") || type.equals("vast");
            for (JsonElement element : packages.getAsJsonArray()) {
                if (!ad) {
                    cue.getPackages().add(GSON.fromJson(element, Interaction.class));
                    continue;
                }
                JsonObject adObject = element.getAsJsonObject().deepCopy();
                JsonElement adPackages = adObject.remove("packages");
                Ad cueAd = GSON.fromJson(adObject, type.equals("op_vid") ? AdOpVideo.class : type.equals("vast") ? AdVast.class : Ad.class);
                if (adPackages != null && adPackages.isJsonArray()) {
                    for (JsonElement adPackage : adPackages.getAsJsonArray()) {
                        cueAd.getPackages().add(GSON.fromJson(adPackage,
                                type.equals("static") ? StaticPackage.class : type.equals("vast") ? VastPackage.class : VideoPackage.class));
                    }
                }
                cue.getPackages().add(cueAd);
            }
            return cue;
        }
    }
}
