/*
 * Robolectric tests for the favourites, recently watched and playlists kept by
 * LocalContentManager. Results are checked through its load methods and also directly in an
 * ObjectStorage opened on a new DatabaseHelper. setUp sets up the app and takes the favourites row
 * from the "home" section. loadFavorites turns the callback-based load into one awaited page
 * chosen by start index and count.
 */
package com.prinorix.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prinorix.TestSupport;
import com.prinorix.app.App;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.CODESObjectTypeAdapterFactory;
import com.prinorix.entity.Video;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Row;
import com.prinorix.network.ContentResponseContainer;
import com.prinorix.network.RequestExecutor;
import com.prinorix.network.content.DataContent;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalContentManagerTest {
    private LocalContentManager local;
    private Row favorites;

    @Before
    public void setUp() throws Exception {
        TestSupport.initializedApp();
        local = App.graph().localContentManager();
        // If several rows contain favourites the last one wins. If none do, favorites stays null
        // and null is what the loads receive.
        for (Row row : ConfigurationManager.getSection("home").get().getItems()) {
            if (row.containsFavorites()) favorites = row;
        }
    }

    private static Video video(String id) {
        // The id is pasted into the JSON unescaped, so callers pass plain ids without quotes or
        // backslashes.
        return CODESObjectTypeAdapterFactory.GSON.fromJson("{\"type\":\"video\",\"id\":\"" + id + "\",\"name\":\"Video " + id + "\"}", Video.class);
    }

    private DataContent<CODESObject> loadFavorites(int startIndex, int count) throws Exception {
        AtomicReference<ContentResponseContainer<CODESObject>> result = new AtomicReference<>();
        // The callback result is parked in an AtomicReference that TestSupport.await reads.
        local.loadFavorites(favorites, new RequestExecutor.DataRequestParameters().setStartIndex(startIndex).setCount(count), result::set);
        return TestSupport.await(result).getData();
    }

    @Test
    public void favoritesAreKeptAndLoadedAsARow() throws Exception {
        local.addFavorite(video("a"));
        local.addFavorite(video("b"));
        local.addFavorite(video("c"));
        // After "b" is deleted from a, b and c, two favourites remain.
        local.deleteFavorite("b");

        DataContent<CODESObject> page = loadFavorites(0, 1);
        // The total counts the whole row (2), while the page holds only the requested count (1).
        assertEquals(2, page.getTotalResults());
        assertEquals(1, page.getObjects().size());
        // A second page starting at index 1 returns the other favourite.
        assertEquals(1, loadFavorites(1, 1).getObjects().size());
        // A separately opened ObjectStorage finds "c", which shows that favourites reach the
        // database store.
        assertTrue(new ObjectStorage(new DatabaseHelper(App.getInstance())).isInList(ObjectStorage.LIST_FAVORITES, "c"));

        local.clearFavorites();
        // A 20-item request after clearing reports a total of 0.
        assertEquals(0, loadFavorites(0, 20).getTotalResults());
    }

    @Test
    public void recentlyWatchedIsKeptUntilCleared() {
        ObjectStorage storage = new ObjectStorage(new DatabaseHelper(App.getInstance()));
        local.addToRecentlyWatched(video("r1"));
        // A show is added by id alone and still lands in the recent list.
        local.addShowToRecentlyWatched("s1");
        assertTrue(storage.isInList(ObjectStorage.LIST_RECENT, "r1"));
        assertTrue(storage.isInList(ObjectStorage.LIST_RECENT, "s1"));
        // The stored video keeps its name, so load returns the full object and not only its id.
        assertEquals("Video r1", ((CODESContentObject) storage.load("r1").get()).getName());

        local.clearLocalRecentlyWatched();
        assertFalse(storage.isInList(ObjectStorage.LIST_RECENT, "r1"));
    }

    @Test
    public void playlistsLoadAsAnEmptyRow() throws Exception {
        AtomicReference<ContentResponseContainer<CODESObject>> result = new AtomicReference<>();
        // Playlists are loaded with the favourites row and default parameters, and the row comes
        // back empty.
        local.loadPlaylists(favorites, new RequestExecutor.DataRequestParameters(), result::set);
        assertEquals(0, TestSupport.await(result).getData().getTotalResults());
    }
}
