/*
 * Keeps the favorites, recently watched and playlist lists in ObjectStorage and pages them back to
 * callers. Each add stores the object's JSON before recording its id. Each change posts the
 * matching EventBus event so that screens can reload. The two loaders read one page from storage
 * and hand it to the callback on the main thread. Storage is read and written on the calling
 * thread; only the callback is moved.
 */
package com.prinorix.storage;

import android.os.Handler;
import android.os.Looper;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.Video;
import com.prinorix.event.FavoritesUpdatedEvent;
import com.prinorix.event.PlaylistUpdatedEvent;
import com.prinorix.event.RecentsUpdatedEvent;
import com.prinorix.manager.configuration.Row;
import com.prinorix.network.ContentResponseContainer;
import com.prinorix.network.RequestExecutor;
import com.prinorix.network.content.DataContent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import java8.util.function.Consumer;

public class LocalContentManagerImpl implements LocalContentManager {
    private final ObjectStorage storage;
    /**
     * Bound to the main looper, so that loadList delivers its page there whichever thread calls
     * it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public LocalContentManagerImpl(ObjectStorage storage) {
        this.storage = storage;
    }

    @Override
    public void addFavorite(CODESContentObject object) {
        // Saved first because ObjectStorage lists and counts only ids that have a stored object,
        // so an id added without one would not show.
        storage.save(object);
        storage.addToList(ObjectStorage.LIST_FAVORITES, object.getId());
        EventBus.getDefault().post(new FavoritesUpdatedEvent());
    }

    @Override
    public void deleteFavorite(String id) {
        // Only the id leaves the list; the saved object stays in storage.
        storage.removeFromList(ObjectStorage.LIST_FAVORITES, id);
        EventBus.getDefault().post(new FavoritesUpdatedEvent());
    }

    @Override
    public boolean isFavorite(String id) {
        return storage.isInList(ObjectStorage.LIST_FAVORITES, id);
    }

    @Override
    public void clearFavorites() {
        storage.clearList(ObjectStorage.LIST_FAVORITES);
        EventBus.getDefault().post(new FavoritesUpdatedEvent());
    }

    @Override
    public void addToRecentlyWatched(Video video) {
        storage.save(video);
        storage.addToList(ObjectStorage.LIST_RECENT, video.getId());
        EventBus.getDefault().post(new RecentsUpdatedEvent());
    }

    /**
     * Only the id is recorded; the list shows it once the object itself is stored.
     */
    @Override
    public void addShowToRecentlyWatched(String showId) {
        storage.addToList(ObjectStorage.LIST_RECENT, showId);
        EventBus.getDefault().post(new RecentsUpdatedEvent());
    }

    @Override
    public void clearLocalRecentlyWatched() {
        storage.clearList(ObjectStorage.LIST_RECENT);
        EventBus.getDefault().post(new RecentsUpdatedEvent());
    }

    @Override
    public void addToPlaylist(CODESContentObject object) {
        storage.save(object);
        storage.addToList(ObjectStorage.LIST_PLAYLISTS, object.getId());
        EventBus.getDefault().post(new PlaylistUpdatedEvent(true));
    }

    @Override
    public void removeFromPlaylist(String id) {
        storage.removeFromList(ObjectStorage.LIST_PLAYLISTS, id);
        EventBus.getDefault().post(new PlaylistUpdatedEvent(true));
    }

    @Override
    public boolean isInPlaylist(String id) {
        return storage.isInList(ObjectStorage.LIST_PLAYLISTS, id);
    }

    @Override
    public void clearPlaylists() {
        storage.clearList(ObjectStorage.LIST_PLAYLISTS);
        EventBus.getDefault().post(new PlaylistUpdatedEvent(true));
    }

    @Override
    public void loadFavorites(Row row, RequestExecutor.DataRequestParameters parameters,
                              Consumer<ContentResponseContainer<CODESObject>> callback) {
        loadList(ObjectStorage.LIST_FAVORITES, parameters, callback);
    }

    @Override
    public void loadPlaylists(Row row, RequestExecutor.DataRequestParameters parameters,
                              Consumer<ContentResponseContainer<CODESObject>> callback) {
        loadList(ObjectStorage.LIST_PLAYLISTS, parameters, callback);
    }

    private void loadList(String list, RequestExecutor.DataRequestParameters parameters,
                          Consumer<ContentResponseContainer<CODESObject>> callback) {
        // Copied into a new list because, in Java generics, a List of CODESContentObject is not a
        // List of CODESObject.
        final List<CODESObject> objects = new ArrayList<>(
                storage.loadList(list, parameters.getStartIndex(), parameters.getCount()));
        // The page carries the total of listed ids with a stored object, and its start; for start
        // 20, count 10 and 35 stored, it holds items 21 to 30 of 35, newest first.
        final DataContent<CODESObject> page = new DataContent<>(objects, storage.countList(list), parameters.getStartIndex());
        // Posted rather than called directly, so the callback always runs later on the main
        // thread, even when loadList itself runs there.
        mainHandler.post(() -> callback.accept(new ContentResponseContainer<>(page)));
    }
}
