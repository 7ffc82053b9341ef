/*
 * Checks that RoutingManager keeps a static stack of routes. While the attached listener is a
 * plain BaseRoutingListener, routes are pushed rather than acted on. Once the main listener
 * attaches, each performRoute pops the latest route and calls its handler. Links with an unknown
 * scheme, an empty link, and any link after detach are refused.
 */
package com.prinorix.manager.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prinorix.manager.routing.custom.CommentsObject;
import com.prinorix.entity.social.Post;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoutingManagerTest {
    private final List<String> performed = new ArrayList<>();

    @Before
    public void setUp() {
        // The stack is static and outlives a test, so it is emptied before each one.
        RoutingManager.clearStack();
    }

    /** Stands for the main screen's listener, which acts on the routes. */
    private final BaseRoutingListener main = new BaseRoutingListener() {
        @Override
        public void onRouteToVideo(String id) {
            performed.add("video " + id);
        }

        @Override
        public void onRouteToLogin() {
            performed.add("login");
        }

        @Override
        public void onRouteToComments(Post post) {
            performed.add("comments");
        }
    };

    @Test
    public void routesRecordedByAnotherScreenArePerformedLatestFirstByTheMainScreen() {
        // A plain BaseRoutingListener attached with null records routes instead of performing
        // them; the three routes below are only pushed.
        new BaseRoutingListener().attach(null);
        assertTrue(RoutingManager.route("video://v7"));
        assertTrue(RoutingManager.route("nav://login"));
        new BaseRoutingListener().onRouteToComments(new Post());
        assertEquals(3, RoutingManager.getStackRouting().size());
        assertTrue(RoutingManager.getStackRouting().peek() instanceof CommentsObject);

        main.attach(null);
        // Three pops, one per recorded route, in last-in-first-out order: comments first, then
        // login, then video v7.
        RoutingManager.performRoute();
        RoutingManager.performRoute();
        RoutingManager.performRoute();
        assertEquals(List.of("comments", "login", "video v7"), performed);
        assertTrue(RoutingManager.isEmptyStack());
    }

    @Test
    public void unknownOrUnheardLinksAreNotRouted() {
        assertFalse(RoutingManager.route("nothing://here"));
        assertFalse(RoutingManager.route(""));
        // With no listener attached, even a known video link is refused and nothing is performed.
        main.detach();
        assertFalse(RoutingManager.route("video://v7"));
        assertTrue(performed.isEmpty());
    }
}
