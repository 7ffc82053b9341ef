/*
 * Runs configured requests on a pool of worker threads and passes each result to a callback on the
 * main thread. A request's configured parameters are merged with the caller's. They go into the
 * URL for GET and into a form body otherwise, and are sent with the caller's headers, a bearer
 * token when the app has one, and cookies kept across calls. A 2xx answer is parsed as JSON and
 * then by the caller's parser. Other statuses, I/O failures and unreadable answers become a
 * DataRequestException.
 */
package com.prinorix.network;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.prinorix.app.App;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.CODESObjectTypeAdapterFactory;
import com.prinorix.manager.configuration.Network;
import com.prinorix.manager.configuration.NetworkRequest;
import com.prinorix.manager.configuration.Row;
import com.prinorix.network.content.DataContent;
import com.prinorix.network.exception.DataRequestException;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import java8.util.function.BiConsumer;
import java8.util.function.Consumer;
import java8.util.function.Function;

import timber.log.Timber;

/**
 * Sends configured requests to the backend (network base URL + endpoint) on background threads
 * and delivers the parsed answer on the main thread. Successful GET answers are cached in memory
 * until {@link #clearNetworkCache()}, which also runs every minutesBetweenCookieClear minutes
 * (0 = never) and clears the cookies too.
 */
public class RequestExecutor {
    /**
     * Names of the paging parameters that loadDataAsync always adds; a page holds DEFAULT_COUNT
     * items unless the caller sets another count.
     */
    public static final String PARAM_START = "start";
    public static final String PARAM_COUNT = "count";
    public static final int DEFAULT_COUNT = 20;

    /**
     * Applied separately to connecting and to reading, so each can fail on its own with an I/O
     * error.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private final Network network;
    private final long clearIntervalMillis;
    private final Handler mainHandler;
    /**
     * Four daemon workers, so at most four requests are in flight and the rest wait in the queue;
     * daemon threads do not keep the process alive.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "request-executor");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Maps a method-plus-URL key to the raw answer body; it is concurrent because all workers read
     * and write it.
     */
    private final Map<String, String> cache = new ConcurrentHashMap<>();
    private final CookieManager cookieManager = new CookieManager();
    /**
     * Read by the workers to decide on a periodic clear and written by clearNetworkCache, hence
     * volatile; it starts at construction, so the first clear comes one interval later.
     */
    private volatile long lastClearMillis = System.currentTimeMillis();

    public RequestExecutor(Context context, Network network, int minutesBetweenCookieClear) {
        this.network = network;
        // Negative minutes are clamped to 0, which turns the periodic clear off; e.g. 30 minutes
        // gives 1,800,000 ms.
        this.clearIntervalMillis = TimeUnit.MINUTES.toMillis(Math.max(0, minutesBetweenCookieClear));
        this.mainHandler = new Handler(context.getMainLooper());
    }

    public Gson getGson() {
        return CODESObjectTypeAdapterFactory.GSON;
    }

    public void clearNetworkCache() {
        cache.clear();
        cookieManager.getCookieStore().removeAll();
        lastClearMillis = System.currentTimeMillis();
    }

    /**
     * Loads one page of a list of objects, e.g. the content of a row.
     */
    public <T> void loadDataAsync(NetworkRequest request, DataRequestParameters parameters,
                                  Consumer<ContentResponseContainer<T>> callback) {
        loadDataAsync(request, parameters, CODESObject.class, callback);
    }

    /**
     * Loads one page of a list whose items are of the given type.
     */
    public <T> void loadDataAsync(NetworkRequest request, DataRequestParameters parameters, Type itemType,
                                  Consumer<ContentResponseContainer<T>> callback) {
        // E.g. an item type of Video gives DataContent<Video>, which the shared Gson parses the
        // whole answer into.
        final Type pageType = TypeToken.getParameterized(DataContent.class, itemType).getType();
        // A Row configured with notSaveInCache turns caching off even when the caller allows it.
        final boolean allowCaching = parameters.isAllowCaching()
                && !(request instanceof Row && ((Row) request).notSaveInCache());
        // Copied so the paging keys stay out of the caller's map. They are put last and override
        // any start or count set by the caller or the configured request, e.g. start index 40
        // sends start=40&count=20.
        final Map<String, String> params = new LinkedHashMap<>(parameters.getParameters());
        params.put(PARAM_START, String.valueOf(parameters.getStartIndex()));
        params.put(PARAM_COUNT, String.valueOf(parameters.getCount()));
        this.<DataContent<T>>execute(request, params, parameters.getHeaders(), allowCaching,
                json -> getGson().fromJson(json, pageType),
                (data, error) -> callback.accept(error == null
                        ? new ContentResponseContainer<>(data) : new ContentResponseContainer<>(error)));
    }

    /**
     * Sends a request whose answer the parser turns into the data of the container.
     */
    public <T> void loadAsync(NetworkRequest request, DataRequestParameters parameters,
                              Function<JsonElement, T> parser, Consumer<ResponseContainer<T>> callback) {
        execute(request, parameters.getParameters(), parameters.getHeaders(), parameters.isAllowCaching(), parser,
                (data, error) -> callback.accept(error == null
                        ? new ResponseContainer<>(data) : new ResponseContainer<>(error)));
    }

    private <T> void execute(NetworkRequest request, Map<String, String> extraParameters, Map<String, String> headers,
                             boolean allowCaching, Function<JsonElement, T> parser,
                             BiConsumer<T, DataRequestException> done) {
        // Configured parameters go in first and the caller's on top, so a shared key takes the
        // caller's value but keeps its configured position in the query.
        final Map<String, String> parameters = new LinkedHashMap<>();
        if (request.getParameters() != null) parameters.putAll(request.getParameters());
        parameters.putAll(extraParameters);
        // Both maps are copied before queuing, so changes the caller makes afterwards cannot reach
        // the worker.
        final Map<String, String> requestHeaders = new HashMap<>(headers);
        executor.execute(() -> {
            T data = null;
            DataRequestException error = null;
            try {
                // The parser runs on the worker thread; a RuntimeException from it or from Gson
                // becomes an error with code -1 instead of escaping the task.
                data = parser.apply(fetch(request, parameters, requestHeaders, allowCaching));
            } catch (DataRequestException e) {
                error = e;
            } catch (RuntimeException e) {
                Timber.w(e, "unreadable answer for %s", request.getEndpoint());
                error = new DataRequestException(-1, "Invalid answer: " + e.getMessage());
            }
            final T result = data;
            final DataRequestException failure = error;
            // Posted to the main looper, so every callback runs on the main thread, on success or
            // failure; on success the data is null if the parser returned null.
            mainHandler.post(() -> done.accept(result, failure));
        });
    }

    private JsonElement fetch(NetworkRequest request, Map<String, String> parameters, Map<String, String> headers,
                              boolean allowCaching) throws DataRequestException {
        // An empty configured method means GET, and case is normalised, so "post" and "POST"
        // behave the same.
        final String method = TextUtils.isEmpty(request.getMethod()) ? "GET" : request.getMethod().toUpperCase();
        final String query = encode(parameters);
        final boolean isGet = "GET".equals(method);
        String url = buildUrl(request.getEndpoint());
        // Only GET carries the query in the URL. An endpoint that already has a query string gets
        // the parameters after an ampersand, e.g. "list?type=a" becomes
        // "list?type=a&start=0&count=20".
        if (isGet && !query.isEmpty()) url += (url.contains("?") ? "&" : "?") + query;

        // The periodic clear is checked on each fetch rather than by a timer, so after an idle
        // period it happens on the next request.
        if (clearIntervalMillis > 0 && System.currentTimeMillis() - lastClearMillis > clearIntervalMillis) {
            clearNetworkCache();
        }
        final String cacheKey = method + " " + url + " " + (isGet ? "" : query);
        // Only GET answers with caching allowed use the cache; a hit skips the network, token and
        // cookies and parses the stored body again.
        final boolean useCache = allowCaching && isGet;
        final String cached = useCache ? cache.get(cacheKey) : null;
        if (cached != null) return parse(cached);

        HttpURLConnection connection = null;
        try {
            final URI uri = URI.create(url);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestProperty("Accept", "application/json");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getKey() != null && header.getValue() != null)
                    connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // The token is read for every request, so a changed token applies to the next call.
            final String token = App.getInstance() != null ? App.getInstance().getToken() : null;
            if (!TextUtils.isEmpty(token)) connection.setRequestProperty("Authorization", "Bearer " + token);
            // Cookies stored from earlier answers for this URI are sent joined by "; ", and each
            // answer's headers are stored back once the status arrives.
            final List<String> cookies = cookieManager.get(uri, new HashMap<>()).get("Cookie");
            if (cookies != null && !cookies.isEmpty()) connection.setRequestProperty("Cookie", TextUtils.join("; ", cookies));
            if (!isGet) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(query.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode sends the request. For status 400 and above the body comes from the
            // error stream, which may be null and then reads as empty.
            final int status = connection.getResponseCode();
            cookieManager.put(uri, connection.getHeaderFields());
            final String body = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            Timber.d("%s %s -> %d", method, url, status);
            // Any status outside 200 to 299, 3xx included, becomes an exception carrying the
            // server's error message when it has one.
            if (status < 200 || status >= 300) throw toException(status, body);
            final JsonElement json = parse(body);
            // Stored only after parse succeeded, so an unreadable body is never cached.
            if (useCache) cache.put(cacheKey, body);
            return json;
        } catch (IOException e) {
            Timber.w("%s %s failed: %s", method, url, e);
            // Timeouts, refused connections and other I/O failures all become code -1, with the
            // exception's message or, without one, its text.
            throw new DataRequestException(-1, e.getMessage() != null ? e.getMessage() : e.toString());
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Absolute http or https endpoints are used as given. Otherwise exactly one slash joins base
     * and endpoint, e.g. base "api/" with "/init" and base "api" with "init" both give "api/init".
     * A null endpoint and a missing base count as empty.
     */
    private String buildUrl(String endpoint) {
        if (endpoint == null) endpoint = "";
        if (endpoint.startsWith("http://") || endpoint.startsWith("https://")) return endpoint;
        String base = network != null && network.getBaseUrl() != null ? network.getBaseUrl() : "";
        if (base.endsWith("/") && endpoint.startsWith("/")) endpoint = endpoint.substring(1);
        else if (!base.isEmpty() && !base.endsWith("/") && !endpoint.startsWith("/")) base += "/";
        return base + endpoint;
    }

    /**
     * Pairs with a null key or value are dropped, and both parts are URL-encoded as UTF-8 with
     * spaces as "+", e.g. {q: "a b", id: null} gives "q=a+b". UTF-8 is always available, so the
     * catch only satisfies the checked exception.
     */
    private static String encode(Map<String, String> parameters) {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) continue;
                if (builder.length() > 0) builder.append('&');
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }

    private static String read(InputStream in) throws IOException {
        // A null stream, as the error stream can be when there is no body, reads as an empty
        // string.
        if (in == null) return "";
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = stream.read(buffer)) > 0) out.write(buffer, 0, read);
            return out.toString("UTF-8");
        }
    }

    private static JsonElement parse(String body) throws DataRequestException {
        // A blank body becomes JsonNull rather than an error, so parsers see JsonNull for empty
        // answers; a syntax error becomes code -1.
        if (body == null || body.trim().isEmpty()) return JsonNull.INSTANCE;
        try {
            return JsonParser.parseString(body);
        } catch (RuntimeException e) {
            throw new DataRequestException(-1, "Invalid answer: " + e.getMessage());
        }
    }

    /**
     * An error answer is {"error": {"code": <int>, "message": "<text>"}}.
     */
    private static DataRequestException toException(int status, String body) {
        try {
            // A body that is not JSON or has no error object throws here and falls back to the
            // plain "HTTP <status>" message; an error without a message gives a null message.
            JsonObject error = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("error");
            String message = error.has("message") ? error.get("message").getAsString() : null;
            return new DataRequestException(status, message);
        } catch (RuntimeException e) {
            return new DataRequestException(status, "HTTP " + status);
        }
    }

    /**
     * Built per call through chained setters, with defaults of start 0, a page of 20 and caching
     * allowed. The getters return the live maps, which request modifiers edit in place.
     */
    public static class DataRequestParameters {
        private int startIndex;
        private int count = DEFAULT_COUNT;
        private boolean allowCaching = true;
        private final Map<String, String> parameters = new LinkedHashMap<>();
        private final Map<String, String> headers = new LinkedHashMap<>();

        public DataRequestParameters setStartIndex(int startIndex) {
            this.startIndex = startIndex;
            return this;
        }

        public DataRequestParameters setCount(int count) {
            this.count = count;
            return this;
        }

        public DataRequestParameters setAllowCaching(boolean allowCaching) {
            this.allowCaching = allowCaching;
            return this;
        }

        /**
         * A null key or value is left out of the request.
         */
        public DataRequestParameters addParameter(String key, String value) {
            parameters.put(key, value);
            return this;
        }

        public DataRequestParameters addParameters(Map<String, String> parameters) {
            if (parameters != null) this.parameters.putAll(parameters);
            return this;
        }

        public DataRequestParameters addHeader(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public int getCount() {
            return count;
        }

        public boolean isAllowCaching() {
            return allowCaching;
        }

        public Map<String, String> getParameters() {
            return parameters;
        }

        public Map<String, String> getHeaders() {
            return headers;
        }
    }
}
