/*
 * Checks the listener that reacts to authentication events on the default EventBus. Real login and
 * register calls go through the graph's API client to the local server, and the UserInfo they
 * return is posted in an event. The test then reads back the App token, the login state and the
 * saved password. A later InitialConfigurationLoadedEvent decides whether the session stays: after
 * a real sign-in it is kept, and with a stale token it is dropped. The asserts right after each
 * post rely on the listener being called on the posting thread.
 */
package com.prinorix.event.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prinorix.TestSupport;
import com.prinorix.app.App;
import com.prinorix.entity.UserInfo;
import com.prinorix.event.InitialConfigurationLoadedEvent;
import com.prinorix.event.UserAuthenticatedEvent;
import com.prinorix.event.UserRegisteredEvent;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.network.ResponseContainer;
import com.prinorix.network.content.InitialConfigurationContent;
import com.prinorix.utils.SharedPreffUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationEventListenerTest {
    private App app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.initializedApp();
        // The user info is held in static state that outlives the previous test's App, so it is
        // cleared before each test.
        UserInfoLiveData.updateUserInfo(null);
    }

    /**
     * The request word picks the endpoint: "login" calls authenticate and any other value calls
     * register. The answer comes back through the callback, and TestSupport.await idles the main
     * looper until it arrives or 15 s pass.
     */
    private UserInfo call(String request, Map<String, String> form) throws Exception {
        AtomicReference<ResponseContainer<UserInfo>> result = new AtomicReference<>();
        if (request.equals("login")) App.graph().apiClient().authenticate(form, result::set);
        else App.graph().apiClient().register(form, result::set);
        return TestSupport.await(result).getData();
    }

    private InitialConfigurationContent loadInitialConfiguration() throws Exception {
        AtomicReference<ResponseContainer<InitialConfigurationContent>> result = new AtomicReference<>();
        App.graph().apiClient().loadInitialConfiguration(result::set);
        return TestSupport.await(result).getData();
    }

    @Test
    public void signingInStoresTheSessionAndTheStartUpKeepsIt() throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("username", "alice");
        form.put("password", "alice-pass1");
        UserInfo user = call("login", form);
        // The event carries the typed password so the listener can store it, which the password
        // assertion below checks.
        EventBus.getDefault().post(new UserAuthenticatedEvent("alice", "alice-pass1", user));

        assertEquals(user.getAuthToken(), app.getToken());
        assertTrue(UserInfoLiveData.isLoggedIn());
        assertEquals("alice-pass1", SharedPreffUtils.getUserPassword());

        // The start-up configuration, loaded while signed in, leaves the token and the login state
        // as they were.
        EventBus.getDefault().post(new InitialConfigurationLoadedEvent(loadInitialConfiguration()));
        assertTrue(UserInfoLiveData.isLoggedIn());
        assertEquals(user.getAuthToken(), app.getToken());
    }

    @Test
    public void registeringStoresTheSession() throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("username", "carol");
        form.put("password", "carol-pass");
        form.put("email", "carol@example.com");
        form.put("screenname", "Carol");
        UserInfo user = call("register", form);
        EventBus.getDefault().post(new UserRegisteredEvent("carol", "carol-pass", user));

        assertEquals(user.getAuthToken(), app.getToken());
        assertTrue(UserInfoLiveData.isLoggedIn());
    }

    @Test
    public void startUpWithoutAUserSignsOut() throws Exception {
        // Sets up a signed-in state with a token the server never issued; the start-up event that
        // follows signs out, clearing both the live data and the token.
        app.setToken("stale", 3600);
        UserInfoLiveData.updateUserInfo(new UserInfo());
        InitialConfigurationContent content = loadInitialConfiguration();
        EventBus.getDefault().post(new InitialConfigurationLoadedEvent(content));

        assertFalse(UserInfoLiveData.isLoggedIn());
        assertNull(app.getToken());
    }
}
