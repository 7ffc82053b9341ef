/*
 * Holds the fields shared by every content entity, which Gson fills from backend JSON by field
 * name. The getters smooth over missing values: list getters create an empty list on first call,
 * getCategory turns null into an empty string, and getThumbnailFormat falls back to a default
 * format name. Favorite and playlist state are not fields; each call looks them up in the local
 * content manager by getPrimaryId(). The subclasses shown add getType() and sometimes a few fields
 * of their own.
 */
package com.prinorix.entity;

import android.text.TextUtils;

import com.prinorix.app.App;
import com.prinorix.entity.cues.Cue;
import com.prinorix.manager.thumbnail.ThumbnailFormat;
import com.prinorix.manager.thumbnail.ThumbnailFormatFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import java8.util.Optional;

/**
 * Base of all content entities. Field names are the JSON keys of the backend; subclasses must not
 * reuse them.
 */
public abstract class CODESContentObject extends CODESObject {
    private String id;
    private String name;
    private String description;
    private String brief;
    private String parentId;
    private String parentName;
    private String thumbnailUrl;
    private String widescreenThumbnailUrl;
    private boolean premium;
    private boolean ageRestricted;
    private String category;
    private boolean support4K;
    private List<CODESObject> packages;
    private String thumbnailFormat;
    private boolean approved;
    private boolean hasCues;
    private List<Cue> cues;
    private int contentIndex;
    private long lastWatchedMillis;
    private boolean fromLaunchParameters;
    private List<CODESContentObject> associations;
    private String associationType;
    private int children;
    private String bannerUrl;
    private Watched watched;

    public String getId() {
        return id;
    }

    /**
     * Returns the same id as getId. isFavorite and isAddedToPlaylist key their lookups on this
     * method, so a subclass that overrides it changes which id those use.
     */
    public String getPrimaryId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getBrief() {
        return brief;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so an empty brief also falls back to the
     * description, which may itself be null.
     */
    public String getBriefOrDescription() {
        return TextUtils.isEmpty(brief) ? description : brief;
    }

    public String getParentId() {
        return parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getWidescreenThumbnailUrl() {
        return widescreenThumbnailUrl;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean getAgeRestricted() {
        return ageRestricted;
    }

    public String getCategory() {
        return category != null ? category : "";
    }

    public boolean isSupport4K() {
        return support4K;
    }

    public List<CODESObject> getPackages() {
        // Created on first call and kept, so an item a caller adds to the returned list is still
        // there on the next call. The same holds for cues and associations.
        if (packages == null) packages = new ArrayList<>();
        return packages;
    }

    public ThumbnailFormat getThumbnailFormat() {
        // A null format name becomes ThumbnailFormatFactory.DEFAULT_FORMAT before the factory
        // builds the format on each call.
        return ThumbnailFormatFactory.create(thumbnailFormat != null ? thumbnailFormat : ThumbnailFormatFactory.DEFAULT_FORMAT);
    }

    public boolean isApproved() {
        return approved;
    }

    public boolean hasCues() {
        return hasCues;
    }

    /**
     * @return The cues (ads, interactive elements) of this object
     */
    public List<Cue> getCues() {
        if (cues == null) cues = new ArrayList<>();
        return cues;
    }

    public int getContentIndex() {
        return contentIndex;
    }

    /**
     * @return Whether this object is among the favorites stored on the device.
     */
    public boolean isFavorite() {
        // Goes through App.graph() on every call. The result reflects what is stored on the
        // device, not anything read from the JSON.
        return App.graph().localContentManager().isFavorite(getPrimaryId());
    }

    public long getLastWatchedMillis() {
        return lastWatchedMillis;
    }

    public void setLastWatchedMillis(long lastWatchedMillis) {
        this.lastWatchedMillis = lastWatchedMillis;
    }

    public long getLastWatchedSec() {
        // Truncates toward zero; for example, 1999 ms gives 1 s.
        return TimeUnit.MILLISECONDS.toSeconds(lastWatchedMillis);
    }

    public boolean isFromLaunchParameters() {
        return fromLaunchParameters;
    }

    public List<CODESContentObject> getAssociations() {
        if (associations == null) associations = new ArrayList<>();
        return associations;
    }

    public String getAssociationType() {
        return associationType;
    }

    /**
     * @return The number of child objects, e.g. the episodes of a show.
     */
    public int getChildren() {
        return children;
    }

    public Optional<Watched> getWatched() {
        // The "watched" object may be absent from the JSON, so callers get an empty Optional
        // instead of null.
        return Optional.ofNullable(watched);
    }

    /**
     * @return Whether this object is in a playlist of the user, as kept on the device.
     */
    public boolean isAddedToPlaylist() {
        // Like isFavorite, this reads device state through App.graph() each time rather than a
        // stored field.
        return App.graph().localContentManager().isInPlaylist(getPrimaryId());
    }
}
