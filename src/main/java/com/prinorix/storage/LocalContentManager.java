package com.prinorix.storage;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.Video;
import com.prinorix.manager.configuration.Row;
import com.prinorix.network.ContentResponseContainer;
import com.prinorix.network.RequestExecutor;

import java8.util.function.Consumer;

/**
 * Favorites, recently watched and playlists kept on the device.
 */
public interface LocalContentManager {

    void addFavorite(CODESContentObject object);

    void deleteFavorite(String id);

    boolean isFavorite(String id);

    void clearFavorites();

    void addToRecentlyWatched(Video video);

    void addShowToRecentlyWatched(String showId);

    void clearLocalRecentlyWatched();

    /**
     * Keeps the object as one that is in a playlist of the user; loadPlaylists lists these.
     */
    void addToPlaylist(CODESContentObject object);

    void removeFromPlaylist(String id);

    boolean isInPlaylist(String id);

    void clearPlaylists();

    /**
     * Delivers one page of the favorites, later on the main thread.
     */
    void loadFavorites(Row row, RequestExecutor.DataRequestParameters parameters,
                       Consumer<ContentResponseContainer<CODESObject>> callback);

    /**
     * Delivers one page of the playlists, later on the main thread.
     */
    void loadPlaylists(Row row, RequestExecutor.DataRequestParameters parameters,
                       Consumer<ContentResponseContainer<CODESObject>> callback);
}
