/*
 * Runs the request executor and API client against the local server set up by
 * TestSupport.initializedApp. A configured home row is loaded page by page. Error statuses come
 * back as a DataRequestException thrown from getData. Episode search is followed by a next-content
 * call. Every call is asynchronous: the helpers catch the callback's container in an
 * AtomicReference, and TestSupport.await drives the main looper until it is set.
 */
package com.prinorix.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.prinorix.TestSupport;
import com.prinorix.app.App;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.Video;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.NetworkRequest;
import com.prinorix.manager.configuration.Row;
import com.prinorix.network.content.DataContent;
import com.prinorix.network.exception.DataRequestException;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestExecutorTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.initializedApp();
    }

    /**
     * Only the start index is set on the parameters; the page size is not chosen here, and the
     * pages checked below hold 20 items.
     */
    private ContentResponseContainer<CODESObject> load(NetworkRequest request, int startIndex) throws Exception {
        AtomicReference<ContentResponseContainer<CODESObject>> result = new AtomicReference<>();
        App.graph().requestExecutor().loadDataAsync(request,
                new RequestExecutor.DataRequestParameters().setStartIndex(startIndex), result::set);
        return TestSupport.await(result);
    }

    /**
     * Takes the home row whose endpoint matches, so the request goes out exactly as configured,
     * with its method and parameters; get() throws if the home section is missing.
     */
    private static Row configuredRow(String endpoint) {
        for (Row row : ConfigurationManager.getSection("home").get().getItems()) {
            if (endpoint.equals(row.getEndpoint())) return row;
        }
        throw new AssertionError("no row for " + endpoint);
    }

    @Test
    public void configuredRowLoadsPageByPage() throws Exception {
        Row row = configuredRow("videos");
        DataContent<CODESObject> first = load(row, 0).getData();
        // 33 results at 20 per page: the page from index 0 holds 20 objects, and the page from
        // index 20 holds the last 13, starting at v21.
        assertEquals(33, first.getTotalResults());
        assertEquals(20, first.getObjects().size());
        assertTrue(first.getObjects().get(0) instanceof Video);

        DataContent<CODESObject> second = load(row, 20).getData();
        assertEquals(13, second.getObjects().size());
        assertEquals("v21", ((Video) second.getObjects().get(0)).getId());
    }

    @Test
    public void unknownEndpointAndBadRequestArriveAsErrors() throws Exception {
        // The failed container still arrives through the callback; only reading getData throws,
        // which is where the status code is read.
        try {
            // An endpoint the server does not know gives 404.
            load(request("nothing-here"), 0).getData();
            fail();
        } catch (DataRequestException e) {
            assertEquals(404, e.getStatusCode());
        }
        try {
            // A negative start index is rejected with 400.
            load(configuredRow("videos"), -1).getData();
            fail();
        } catch (DataRequestException e) {
            assertEquals(400, e.getStatusCode());
        }
    }

    @Test
    public void searchFindsEpisodeAndNextGivesTheFollowingOne() throws Exception {
        AtomicReference<ContentResponseContainer<Video>> found = new AtomicReference<>();
        App.graph().apiClient().searchEpisode("LANTERN", "episode", 0, found::set);
        Video lantern = TestSupport.await(found).getData().getObjects().get(0);
        assertEquals("v3", lantern.getId());

        AtomicReference<ContentResponseContainer<CODESContentObject>> next = new AtomicReference<>();
        // Asks for the content after v3, with the null arguments left unset; the answer's first
        // object is v4.
        App.graph().apiClient().getNextContent(lantern, "0", null, null, next::set);
        assertEquals("v4", TestSupport.await(next).getData().getObjects().get(0).getId());
    }

    /**
     * An inline GET request with no parameters, to reach any endpoint by name.
     */
    private static NetworkRequest request(String endpoint) {
        return new NetworkRequest() {
            public String getEndpoint() { return endpoint; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getParameters() { return null; }
            public Map<String, String> getExtendedParameters() { return null; }
        };
    }
}
