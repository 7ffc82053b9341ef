/*
 * Maps each JSON "type" string to the entity class built for it, and each entity's getType()
 * returns its own constant. The same table therefore drives both reading and writing in
 * CODESObjectTypeAdapterFactory.
 */
package com.prinorix.entity;

import com.prinorix.entity.social.CODESCategory;
import com.prinorix.entity.social.Comment;
import com.prinorix.entity.social.HashTag;
import com.prinorix.entity.social.Image;
import com.prinorix.entity.social.Link;
import com.prinorix.entity.social.Post;

public enum ObjectType {
    VIDEO("video", Video.class),
    SHOW("show", Show.class),
    AUDIO("audio", Audio.class),
    COLLECTION("collection", Collection.class),
    PLAYLIST("playlist", CODESPlaylist.class),
    POST("post", Post.class),
    COMMENT("comment", Comment.class),
    USER("user", UserInfo.class),
    BOOK("book", Book.class),
    GAME("game", Game.class),
    STATION("station", RadioStation.class),
    CATEGORY("category", CODESCategory.class),
    HASHTAG("hashtag", HashTag.class),
    IMAGE("image", Image.class),
    LINK("link", Link.class);

    private final String typename;
    private final Class<? extends CODESObject> objectClass;

    ObjectType(String typename, Class<? extends CODESObject> objectClass) {
        this.typename = typename;
        this.objectClass = objectClass;
    }

    public String getTypename() {
        return typename;
    }

    public Class<? extends CODESObject> getObjectClass() {
        return objectClass;
    }

    public boolean isTypeFor(CODESObject object) {
        // False for null, so callers need not check first.
        return object != null && object.getType() == this;
    }

    /**
     * @return The type with this typename, or null for an unknown one.
     */
    public static ObjectType fromTypename(String typename) {
        // Scans all fifteen constants in order. equals is called on the constant's name, so a null
        // argument gives null rather than an exception. Matching is case sensitive, so "Video"
        // counts as unknown.
        for (ObjectType type : values()) {
            if (type.typename.equals(typename)) return type;
        }
        return null;
    }
}
