/*
 * Playlist content entity, built for the JSON type "playlist" through ObjectType.PLAYLIST.
 */
package com.prinorix.entity;

public class CODESPlaylist extends CODESContentObject {
    @Override
    public ObjectType getType() {
        return ObjectType.PLAYLIST;
    }
}
