/*
 * Checks the App that Robolectric creates for each test. Some things are ready right after start:
 * the shipped configuration and the managers the object graph serves. Others only appear once
 * AppInitializer runs. The tests also cover the expiry rule of the stored token and what logout
 * wipes. Tests that need the full graph go through TestSupport.initializedApp, which first resets
 * the once-per-process guard.
 */
package com.prinorix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.prinorix.TestSupport;
import com.prinorix.entity.CODESObjectTypeAdapterFactory;
import com.prinorix.entity.Video;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.Network;
import com.prinorix.storage.LocalContentManager;
import com.prinorix.utils.SharedPreffUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startLoadsTheShippedConfigurationAndServesTheGraph() {
        App app = App.getInstance();
        assertFalse(ConfigurationManager.getSections().isEmpty());
        // The shipped configuration's base URL is the local port 8089 where TestSupport starts its
        // server.
        assertEquals("http://127.0.0.1:8089/api/", ConfigurationManager.getNetwork().map(Network::getBaseUrl).orElse(null));
        assertTrue(ConfigurationManager.getConstants().map(Constants::isFavoritesEnabled).orElse(false));
        assertTrue(ConfigurationManager.getTheme().isPresent());
        // getSection misses all_shows while findSection finds it, so the two lookups search
        // different sets of sections; the test pins that difference.
        assertFalse(ConfigurationManager.getSection("all_shows").isPresent());
        assertEquals("All Shows", ConfigurationManager.findSection("all_shows").get().getTitle());
        assertEquals("us", app.getNetworkCountry());
        assertNotNull(app.buildDataSourceFactory(null));
        // Two calls returning the same object show that the graph hands out one
        // ConfigurationManager, not a new one per call.
        assertSame(App.graph().configurationManager(), App.graph().configurationManager());
        assertNotNull(App.graph().analyticsManager());
        assertNotNull(App.graph().imageManager());
        assertTrue(app.shouldJumpAll());
        // Start alone does not initialize; isInitialized stays false until AppInitializer runs.
        assertFalse(app.isInitialized());
    }

    @Test
    public void initializationFillsTheGraphOncePerProcess() throws Exception {
        App app = App.getInstance();
        // The request executor is one of the parts only initialization creates, so it is null
        // before it.
        assertNull(App.graph().requestExecutor());
        TestSupport.initializedApp();
        assertTrue(app.isInitialized());
        assertNotNull(App.graph().apiClient());
        assertNotNull(App.graph().connectivityMonitor());
        assertNotNull(App.graph().downloadsManager());
        assertNotNull(App.graph().localContentManager());
        assertNotNull(VideoFileUtils.sAppDir);
        Object executor = App.graph().requestExecutor();
        // A second initializeApplication is a no-op once the guard is set, so the executor from
        // the first run is still the same object.
        new AppInitializer(app).initializeApplication();
        assertSame(executor, App.graph().requestExecutor());
    }

    @Test
    public void tokenHoldsUntilItExpires() {
        App app = App.getInstance();
        // A negative lifetime makes the token expired at once, 3600 keeps it, and 0 keeps it as
        // well, so 0 is not treated as an immediate expiry.
        app.setToken("t0", -10);
        assertNull(app.getToken());
        app.setToken("t1", 3600);
        assertEquals("t1", app.getToken());
        app.setToken("t1", 0);
        assertEquals("t1", app.getToken());
    }

    @Test
    public void logoutClearsTheSession() throws Exception {
        App app = TestSupport.initializedApp();
        app.setToken("t1", 3600);
        // Builds up a session before logout: a token, a saved password and a favorite made from
        // minimal JSON that holds only a type and an id.
        SharedPreffUtils.setUserPassword("secret");
        LocalContentManager local = App.graph().localContentManager();
        Video video = CODESObjectTypeAdapterFactory.GSON.fromJson("{\"type\":\"video\",\"id\":\"v1\"}", Video.class);
        local.addFavorite(video);

        app.logout();

        // Logout clears all four: the token, the saved password (to an empty string, not null),
        // the logged-in state and the favorites.
        assertNull(app.getToken());
        assertEquals("", SharedPreffUtils.getUserPassword());
        assertFalse(UserInfoLiveData.isLoggedIn());
        assertFalse(local.isFavorite("v1"));
    }
}
