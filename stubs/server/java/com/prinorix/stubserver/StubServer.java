// Stand-in for the app's backend: a small HTTP server on 127.0.0.1 that computes its answers
// from stubs/server/data.json and the request (content lists, objects, users, messages, images, HLS media, download files).
package com.prinorix.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Serves a local HTTP backend whose state is loaded once from a JSON file and then changed in
 * memory by requests. Each exchange goes through handle, which parses query and form parameters
 * and then dispatches by path prefix: JSON API answers, generated PNG images, HLS playlists and
 * segments, MP4 downloads, the app update file, VAST ad documents and ad tracking pings. API
 * endpoints are tried in a fixed order: forms and comments, then watching endpoints, then the
 * fixed cases, and finally any list name from the data file, served as a filtered page. Sessions,
 * form tokens and pings sit in concurrent maps, while users, comments, events, submissions and
 * playlists are changed inside blocks synchronized on the server instance. Call start, which loads
 * the data before the socket opens, and stop when done.
 */
public class StubServer {
    public static final int DEFAULT_PORT = 8089;
    /**
     * Links written in the data and in update answers use this base; json() rewrites it to the
     * real port, so a server started on another port still hands out working links.
     */
    private static final String DATA_BASE_URL = "http://127.0.0.1:" + DEFAULT_PORT + "/";
    /**
     * Top-level arrays named here are kept out of both the object index and the lists, so user
     * records can't be fetched by id or as a list endpoint; /api/users gives 404.
     */
    private static final Set<String> PRIVATE_LISTS = Set.of("users");
    /**
     * Paging and search parameters, which page() never treats as field filters even when an object
     * has a field of that name.
     */
    private static final Set<String> NOT_FILTERS = Set.of("start", "count", "q");
    private static final int TOKEN_SECONDS = 3600;
    /**
     * Each HLS segment covers up to this many seconds: a 25 s video gets ceil(25 / 10) = 3
     * segments of 10, 10 and 5 s.
     */
    private static final int SEGMENT_SECONDS = 10;
    /**
     * An optional track prefix ending in an underscore, then seg, the index and the extension:
     * "audio_en_seg2.aac" gives track "audio_en", index 2 and "aac", while "seg0.ts" leaves group
     * 1 null, which media() reads as the video track.
     */
    private static final Pattern SEGMENT = Pattern.compile("(?:(\\w+)_)?seg(\\d+)\\.(\\w+)");

    /**
     * serializeNulls keeps JsonNull members such as "user", "emptyIcon" and "nextEpisode" in the
     * output as null instead of dropping them.
     */
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    /**
     * List entries are the same JsonObject instances as in objects, so an edit made through one
     * map shows in the other.
     */
    private final Map<String, List<JsonObject>> lists = new LinkedHashMap<>();
    /**
     * Every object with an id from any non-private array, keyed by id; a later duplicate id
     * replaces the earlier entry.
     */
    private final Map<String, JsonObject> objects = new HashMap<>();
    private final List<JsonObject> users = new ArrayList<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;

    /**
     * Expired sessions stay in the map; currentUser simply treats them as absent.
     */
    private record Session(JsonObject user, long expiresAtMillis) {}

    /**
     * A null userId marks a token issued without sign-in, which useFormToken accepts from any
     * caller.
     */
    private record FormToken(String form, String userId) {}

    private final Map<String, FormToken> formTokens = new ConcurrentHashMap<>();
    private final List<JsonObject> submissions = new ArrayList<>();
    /**
     * Comment id to the ids of users who reported it; a set, so repeat reports by one user count
     * once.
     */
    private final Map<String, Set<String>> commentReports = new HashMap<>();
    /**
     * Records of views, video_start and ad_event in arrival order; recent reads them newest first.
     */
    private final List<JsonObject> events = new ArrayList<>();
    /**
     * User id to playlist name to object ids, both levels in insertion order.
     */
    private final Map<String, Map<String, Set<String>>> playlists = new HashMap<>();
    /**
     * The data's app_update object, or null when the file has none; read by update and by the APK
     * route.
     */
    private JsonObject appUpdate;
    private final Map<String, List<String>> pings = new ConcurrentHashMap<>();

    /**
     * Thrown to end a request with this HTTP status; handle turns it into a JSON error body.
     */
    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static StubServer start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("stubserver.data", "stubs/server/data.json")));
    }

    /**
     * The data is loaded before the socket is bound, so a bad file fails start and leaves no
     * server listening; the server listens on the loopback address only, and port 0 picks a free
     * port that getPort reports.
     */
    public static StubServer start(int port, Path data) throws IOException {
        StubServer stub = new StubServer();
        stub.load(data);
        stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Four daemon threads handle exchanges, so requests can run at once; that is why shared
        // state is kept in concurrent maps or changed under the server's lock.
        stub.executor = Executors.newFixedThreadPool(4, r -> {
            Thread thread = new Thread(r, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        stub.server.setExecutor(stub.executor);
        stub.server.createContext("/", stub::handle);
        stub.server.start();
        return stub;
    }

    public static void main(String[] args) throws IOException {
        // Arguments are an optional port and then an optional data path; without them the default
        // port and the stubserver.data property or default path are used.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path data = Paths.get(args.length > 1 ? args[1] : System.getProperty("stubserver.data", "stubs/server/data.json"));
        StubServer stub = start(port, data);
        System.out.println("Stand-in server on http://127.0.0.1:" + stub.getPort() + "/ with " + data);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Stops without waiting for open exchanges, then interrupts the worker threads.
     */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Two passes over the top-level arrays: the first indexes every object with an id, so the
     * second can resolve arrays that list ids as strings instead of inline objects, and an unknown
     * id fails the load. Last, each show gets a children count of the videos whose showId matches
     * its id.
     */
    private void load(Path data) throws IOException {
        JsonObject root;
        try (Reader reader = Files.newBufferedReader(data, StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        }
        // The "users" array is read separately from the lists and must be present in the file.
        root.getAsJsonArray("users").forEach(user -> users.add(user.getAsJsonObject()));
        appUpdate = root.getAsJsonObject("app_update");
        for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
            if (!entry.getValue().isJsonArray() || PRIVATE_LISTS.contains(entry.getKey())) continue;
            for (JsonElement element : entry.getValue().getAsJsonArray()) {
                if (element.isJsonObject() && element.getAsJsonObject().has("id")) {
                    objects.put(element.getAsJsonObject().get("id").getAsString(), element.getAsJsonObject());
                }
            }
        }
        for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
            if (!entry.getValue().isJsonArray() || PRIVATE_LISTS.contains(entry.getKey())) continue;
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement element : entry.getValue().getAsJsonArray()) {
                // A string entry names an object by id, so one object can appear in several lists
                // as the same instance.
                JsonObject object = element.isJsonObject() ? element.getAsJsonObject() : objects.get(element.getAsString());
                if (object == null) throw new IllegalStateException("Unknown id in " + entry.getKey() + ": " + element);
                list.add(object);
            }
            lists.put(entry.getKey(), list);
        }
        for (JsonObject show : lists.getOrDefault("shows", List.of())) {
            // Matching goes through matches(), so a numeric showId 7 still counts toward a show
            // whose id is "7".
            show.addProperty("children", lists.get("videos").stream().filter(video -> matches(video.get("showId"), show.get("id").getAsString())).count());
        }
    }

    /**
     * Parameters are read first, which consumes the body; a Fail becomes its own status and any
     * other runtime error a 500, both as a JSON error body, and the exchange is closed in every
     * case.
     */
    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = params(exchange);
            if (path.startsWith("/api/")) {
                // The endpoint is the path after /api/ with trailing slashes removed: /api/videos/
                // becomes "videos".
                send(exchange, 200, "application/json; charset=utf-8", json(api(path.substring(5).replaceAll("/+$", ""), params, exchange)));
            } else if (path.startsWith("/images/") && path.endsWith(".png")) {
                String name = path.substring(8, path.length() - 4);
                // Size defaults to 160x90 and is capped at 2048 per side; zero or a negative size
                // gives 400, and the colour depends only on the file name.
                int width = Math.min(intParam(params, "w", 160), 2048), height = Math.min(intParam(params, "h", 90), 2048);
                if (width <= 0 || height <= 0) throw new Fail(400, "Bad image size");
                send(exchange, 200, "image/png", png(width, height, colour(name)));
            } else if (path.startsWith("/media/")) {
                media(exchange, path.substring(7).split("/"));
            } else if (path.startsWith("/download/") && path.endsWith(".mp4")) {
                // The file name without .mp4 is an object id; download() answers 404 for anything
                // but a video with a duration.
                send(exchange, 200, "video/mp4", download(objects.get(path.substring(10, path.length() - 4))));
            } else if (appUpdate != null && path.equals("/download/app-" + appUpdate.get("version").getAsString() + ".apk")) {
                // The APK route is the link that update hands out; its body is that many zero
                // bytes.
                send(exchange, 200, "application/vnd.android.package-archive", new byte[appUpdate.get("size").getAsInt()]);
            } else if (path.startsWith("/vast/") && path.endsWith(".xml")) {
                send(exchange, 200, "application/xml", vast(path.substring(6, path.length() - 4)).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/track/")) {
                // Path parts after /track/ are the ad id and an optional event name.
                send(exchange, 200, "application/json; charset=utf-8", json(track(path.substring(7).split("/"))));
            } else {
                throw new Fail(404, "Not found: " + path);
            }
        } catch (Fail fail) {
            sendError(exchange, fail.code, fail.getMessage());
        } catch (RuntimeException e) {
            sendError(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /**
     * Each helper returns null for endpoints it does not own, so their order decides which one
     * answers, and only when both decline does the switch run, with unknown names falling through
     * to list pages. formsAndComments must also run first because it unescapes the login and
     * register values in params that the cases below read.
     */
    private JsonObject api(String endpoint, Map<String, String> params, HttpExchange exchange) {
        JsonObject answer = new JsonObject();
        JsonObject formOrComment = formsAndComments(endpoint, params, exchange);
        if (formOrComment != null) return formOrComment;
        JsonObject watching = watching(endpoint, params, exchange);
        if (watching != null) return watching;
        switch (endpoint) {
            case "object":
                String id = params.get("id");
                if (id == null || id.isEmpty()) throw new Fail(400, "Missing parameter: id");
                JsonObject object = objects.get(id);
                if (object == null) throw new Fail(404, "No object with id " + id);
                answer.add("object", object);
                return answer;
            case "login":
                JsonObject user = findUser(params.get("username"));
                // Usernames match ignoring case, passwords exactly; an unknown user and a wrong
                // password give the same 401.
                if (user == null || !user.get("password").getAsString().equals(params.get("password"))) {
                    throw new Fail(401, "Invalid username/password.");
                }
                return session(user);
            case "register":
                return register(params);
            case "update":
                // The newest release for an older app: required below the lowest supported version, else recommended.
                float version = Float.parseFloat(required(params, "version"));
                // Example with app_update version 2.1 and required_below 1.5: version 1.2 gets
                // type 2, 1.8 gets type 1, and 2.1 or higher gets no update key. A version that is
                // not a number throws NumberFormatException, which handle answers with 500.
                if (appUpdate != null && version < appUpdate.get("version").getAsFloat()) {
                    JsonObject update = new JsonObject();
                    update.addProperty("type", version < appUpdate.get("required_below").getAsFloat() ? 2 : 1);
                    update.add("version", appUpdate.get("version"));
                    // Built on the fixed base, which json() rewrites to the real port; the path is
                    // the APK route that handle serves.
                    update.addProperty("link", DATA_BASE_URL + "download/app-" + appUpdate.get("version").getAsString() + ".apk");
                    answer.add("update", update);
                }
                return answer;
            case "init":
                // user is null without a valid bearer session; messages are those whose context is
                // "launch", in list order.
                JsonObject current = currentUser(exchange);
                answer.add("user", current == null ? JsonNull.INSTANCE : publicUser(current));
                JsonArray messages = new JsonArray();
                lists.getOrDefault("messages", List.of()).stream()
                        .filter(message -> matches(message.get("context"), "launch"))
                        .forEach(messages::add);
                answer.add("messages", messages);
                return answer;
            default:
                List<JsonObject> list = lists.get(endpoint);
                if (list == null) throw new Fail(404, "Unknown endpoint: " + endpoint);
                // Any list loaded from the data file is served here as a filtered page.
                return page(list, params);
        }
    }

    /**
     * Form tokens and submissions, profile edit and comments; null for any other endpoint. The app
     * escapes spaces, commas and pluses of login and registration values itself, so these are
     * unescaped once more.
     */
    private JsonObject formsAndComments(String endpoint, Map<String, String> params, HttpExchange exchange) {
        if (Set.of("login", "register", "profile_edit").contains(endpoint)) {
            // params is changed in place, so api's login and register cases see the result too: a
            // value that URL decoding left as "John%20Doe" becomes "John Doe".
            params.replaceAll((key, value) -> value == null ? null
                    : value.replace("%20", " ").replace("%2C", ",").replace("%2B", "+"));
        }
        // Resolved for every endpoint; null means signed out, and each case decides whether that
        // is allowed.
        JsonObject user = currentUser(exchange);
        JsonObject answer = new JsonObject();
        switch (endpoint) {
            case "form_token": {
                String form = required(params, "form");
                // The token records the form and the signed-in user, if any; it is 32 hex
                // characters from 16 random bytes.
                String token = newToken();
                formTokens.put(token, new FormToken(form, user == null ? null : user.get("id").getAsString()));
                JsonObject permission = new JsonObject();
                permission.addProperty("token", token);
                answer.add("form", permission);
                return answer;
            }
            case "form_submit": {
                // useFormToken removes the token before the empty check below, so even a rejected
                // submission spends it.
                FormToken token = useFormToken(params, user);
                JsonObject submission = new JsonObject();
                params.forEach((key, value) -> {
                    if (!key.equals("token")) submission.addProperty(key, value);
                });
                // A sent form parameter is kept as an entry too, so a submission needs two
                // non-token parameters, such as form and name; form is then overwritten with the
                // token's form.
                if (submission.size() <= 1) throw new Fail(400, "Empty form");
                submission.addProperty("form", token.form());
                synchronized (this) {
                    submissions.add(submission);
                    // Ids f1, f2 and so on follow the list size, read under the same lock as the
                    // add, so two submissions can't get one id.
                    answer.addProperty("id", "f" + submissions.size());
                }
                answer.add("form", new JsonObject());
                return answer;
            }
            case "profile_edit": {
                // Needs a session and a form token issued to this user or to no one; blank fields
                // leave the old value, but any non-empty password, even one of spaces, replaces
                // it.
                if (user == null) throw new Fail(401, "Not signed in");
                useFormToken(params, user);
                synchronized (this) {
                    String username = params.get("username"), email = params.get("email");
                    if (username != null && !username.isBlank()) {
                        // findUser ignores case, so a user may take their own name in other
                        // capitals, while another user's name in any case gives 409.
                        JsonObject other = findUser(username);
                        if (other != null && other != user) throw new Fail(409, "Username is taken");
                        user.addProperty("username", username);
                    }
                    if (email != null && !email.isBlank()) {
                        // The email needs one @, no spaces and a dot after the @; the duplicate
                        // check ignores case and skips this user.
                        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "Bad email: " + email);
                        if (findUserByEmail(email, user) != null) throw new Fail(409, "Email exists");
                        user.addProperty("email", email);
                    }
                    if (params.get("screenname") != null && !params.get("screenname").isBlank()) user.addProperty("name", params.get("screenname"));
                    if (params.get("password") != null && !params.get("password").isEmpty()) user.addProperty("password", params.get("password"));
                }
                answer.add("object", publicUser(user));
                return answer;
            }
            case "comments": {
                Map<String, String> filters = new LinkedHashMap<>(params);
                // The id parameter names the parent post and becomes a parentId filter; page()
                // ignores it when no comment has a parentId field.
                String parentId = filters.remove("id");
                if (parentId != null) filters.put("parentId", parentId);
                List<JsonObject> comments = new ArrayList<>();
                synchronized (this) {
                    // Each comment is copied with its author and the viewer's permissions before
                    // paging, so filters and q apply to the copies.
                    lists.getOrDefault("comments", List.of()).forEach(comment -> comments.add(withViewer(comment, user)));
                }
                return page(comments, filters);
            }
            case "comment_add": {
                if (user == null) throw new Fail(401, "Not signed in");
                String parentId = required(params, "parentId"), text = required(params, "text");
                JsonObject parent = objects.get(parentId);
                if (parent == null || !matches(parent.get("type"), "post")) throw new Fail(404, "No post with id " + parentId);
                JsonObject comment = new JsonObject();
                synchronized (this) {
                    List<JsonObject> comments = lists.computeIfAbsent("comments", name -> new ArrayList<>());
                    // Numbering starts at the list size plus one and skips taken ids, since
                    // deletions leave the size below the highest number: with c1 to c3 and c2
                    // deleted, size 2 gives c3, which is taken, so the new id is c4.
                    int number = comments.size() + 1;
                    while (objects.containsKey("c" + number)) number++;
                    comment.addProperty("type", "comment");
                    comment.addProperty("id", "c" + number);
                    comment.addProperty("parentId", parentId);
                    comment.addProperty("text", text);
                    // Seconds since the epoch.
                    comment.addProperty("date", System.currentTimeMillis() / 1000);
                    comment.addProperty("userId", user.get("id").getAsString());
                    comments.add(comment);
                    objects.put("c" + number, comment);
                }
                JsonArray added = new JsonArray();
                added.add(withViewer(comment, user));
                // Answered as a one-item page in the same shape as the comments list.
                answer.addProperty("totalResults", 1);
                answer.addProperty("startIndex", 0);
                answer.add("objects", added);
                return answer;
            }
            case "comment_delete":
            case "comment_report": {
                if (user == null) throw new Fail(401, "Not signed in");
                String id = required(params, "id");
                synchronized (this) {
                    JsonObject comment = objects.get(id);
                    // A parentId, when sent, must be the comment's parent; a wrong one gives the
                    // same 404 as a missing comment.
                    if (comment == null || !matches(comment.get("type"), "comment")
                            || (params.get("parentId") != null && !matches(comment.get("parentId"), params.get("parentId")))) {
                        throw new Fail(404, "No comment with id " + id);
                    }
                    boolean own = matches(comment.get("userId"), user.get("id").getAsString());
                    if (endpoint.equals("comment_delete")) {
                        if (!own) throw new Fail(403, "Not your comment");
                        objects.remove(id);
                        lists.get("comments").remove(comment);
                        answer.addProperty("deleted", id);
                    } else {
                        if (own) throw new Fail(403, "Cannot report your own comment");
                        // reports counts distinct reporters, so a user reporting the same comment
                        // twice leaves it unchanged.
                        Set<String> reporters = commentReports.computeIfAbsent(id, key -> new java.util.HashSet<>());
                        reporters.add(user.get("id").getAsString());
                        answer.addProperty("reported", id);
                        answer.addProperty("reports", reporters.size());
                    }
                }
                return answer;
            }
            default:
                return null;
        }
    }

    /** Search, the episodes around a video, suggestions, views and events, recently watched, playlists; null for others. */
    private JsonObject watching(String endpoint, Map<String, String> params, HttpExchange exchange) {
        JsonObject user = currentUser(exchange);
        JsonObject answer = new JsonObject();
        switch (endpoint) {
            case "search": {
                // Videos first, then shows, both filtered and paged by page(); q matches name or
                // description ignoring case.
                List<JsonObject> content = new ArrayList<>(lists.getOrDefault("videos", List.of()));
                content.addAll(lists.getOrDefault("shows", List.of()));
                return page(content, params);
            }
            case "next":
            case "previous":
            case "jump": {
                // A jump without a video starts at the first video.
                JsonObject episode = endpoint.equals("jump") && params.get("id") == null
                        ? lists.getOrDefault("videos", List.of()).stream().findFirst().orElse(null)
                        : neighbour(video(params), endpoint);
                // One episode or none, as a page; with Map.of() no paging, filter or q applies,
                // and next or previous first needs an id that names a video.
                return page(episode == null ? List.of() : List.of(episode), Map.of());
            }
            case "suggestions": {
                // Up to six other videos in list order that share the show or the category, plus
                // the next episode or null.
                JsonObject video = video(params);
                String show = video.has("showId") ? video.get("showId").getAsString() : null;
                String category = video.has("category") ? video.get("category").getAsString() : null;
                JsonArray suggested = new JsonArray();
                lists.getOrDefault("videos", List.of()).stream()
                        .filter(other -> other != video && (matches(other.get("showId"), show) || matches(other.get("category"), category)))
                        .limit(6)
                        .forEach(suggested::add);
                JsonObject next = neighbour(video, "next");
                answer.add("suggestedContent", suggested);
                answer.add("nextEpisode", next == null ? JsonNull.INSTANCE : next);
                return answer;
            }
            case "views":
            case "video_start":
            case "ad_event": {
                // views and video_start need the id of an existing video; ad_event records
                // whatever is sent.
                if (!endpoint.equals("ad_event")) video(params);
                JsonObject event = new JsonObject();
                // Every parameter is copied, so the video id stays under "id", where recent reads
                // it.
                params.forEach(event::addProperty);
                event.addProperty("event", endpoint);
                if (user != null) event.addProperty("userId", user.get("id").getAsString());
                synchronized (this) {
                    events.add(event);
                }
                return answer;
            }
            case "recent": {
                if (user == null) throw new Fail(401, "Not signed in");
                List<JsonObject> viewed;
                // The events are copied under the lock so the stream below works on a stable list.
                synchronized (this) {
                    viewed = new ArrayList<>(events);
                }
                Collections.reverse(viewed);
                // Newest first: reversed, kept to this user's views, mapped to objects and
                // deduplicated, so a video viewed twice appears once, at its latest view.
                return page(viewed.stream()
                        .filter(event -> matches(event.get("event"), "views") && matches(event.get("userId"), user.get("id").getAsString()))
                        .map(event -> objects.get(event.get("id").getAsString()))
                        .distinct()
                        .collect(Collectors.toList()), params);
            }
            case "playlist_add": {
                if (user == null) throw new Fail(401, "Not signed in");
                String id = required(params, "id"), playlist = required(params, "playlist");
                // Any object id is accepted, not only videos; a playlist is created on its first
                // add, and a set keeps each id once, in order of first add.
                if (!objects.containsKey(id)) throw new Fail(404, "No object with id " + id);
                synchronized (this) {
                    playlists.computeIfAbsent(user.get("id").getAsString(), key -> new LinkedHashMap<>())
                            .computeIfAbsent(playlist, key -> new LinkedHashSet<>()).add(id);
                }
                return answer;
            }
            case "playlist_remove": {
                if (user == null) throw new Fail(401, "Not signed in");
                String id = required(params, "id");
                synchronized (this) {
                    // Removes the id from every playlist of this user; playlists left empty remain
                    // and list with children 0.
                    playlists.getOrDefault(user.get("id").getAsString(), Map.of()).values().forEach(ids -> ids.remove(id));
                }
                return answer;
            }
            case "playlists": {
                if (user == null) throw new Fail(401, "Not signed in");
                List<JsonObject> own = new ArrayList<>();
                synchronized (this) {
                    // Each playlist is answered as an object whose id and name are the playlist
                    // name and whose children is its id count; the ids themselves are not
                    // returned.
                    playlists.getOrDefault(user.get("id").getAsString(), Map.of()).forEach((name, ids) -> {
                        JsonObject playlist = new JsonObject();
                        playlist.addProperty("type", "playlist");
                        playlist.addProperty("id", name);
                        playlist.addProperty("name", name);
                        playlist.addProperty("children", ids.size());
                        own.add(playlist);
                    });
                }
                return page(own, params);
            }
            default:
                return null;
        }
    }

    private JsonObject video(Map<String, String> params) {
        JsonObject video = objects.get(required(params, "id"));
        // Gives 400 for a missing or blank id and 404 for an id that is not a video.
        if (video == null || !matches(video.get("type"), "video")) throw new Fail(404, "No video with id " + params.get("id"));
        return video;
    }

    /** The next or previous episode of the video's show (by season and episode), or for "jump" the first of the next season. */
    private JsonObject neighbour(JsonObject video, String direction) {
        if (!video.has("showId")) return null;
        List<JsonObject> episodes = lists.getOrDefault("videos", List.of()).stream()
                .filter(other -> matches(other.get("showId"), video.get("showId").getAsString())
                        && other.has("seasonNum") && other.has("episodeNum"))
                .sorted(Comparator.comparingDouble((JsonObject other) -> other.get("seasonNum").getAsDouble())
                        .thenComparingDouble(other -> other.get("episodeNum").getAsDouble()))
                .collect(Collectors.toList());
        int index = episodes.indexOf(video);
        // A video without a season or episode number is left out of the list above and so has no
        // neighbour.
        if (index < 0) return null;
        switch (direction) {
            case "next":
                return index + 1 < episodes.size() ? episodes.get(index + 1) : null;
            case "previous":
                return index > 0 ? episodes.get(index - 1) : null;
            // Any direction other than next or previous takes the jump rule.
            default:
                double season = video.get("seasonNum").getAsDouble();
                return episodes.stream().filter(other -> other.get("seasonNum").getAsDouble() > season).findFirst().orElse(null);
        }
    }

    private static String required(Map<String, String> params, String name) {
        String value = params.get(name);
        // A blank value counts as missing.
        if (value == null || value.isBlank()) throw new Fail(400, "Missing parameter: " + name);
        return value;
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        return token.toString();
    }

    /** A form token is good for one submission of its form, by the user it was given to. */
    private FormToken useFormToken(Map<String, String> params, JsonObject user) {
        // The token is removed before any check, so a failed attempt also spends it; a sent form
        // parameter must name the token's form, and a token bound to a user fails for anyone else
        // or when signed out.
        FormToken token = formTokens.remove(required(params, "token"));
        String userId = user == null ? null : user.get("id").getAsString();
        if (token == null || (params.get("form") != null && !token.form().equals(params.get("form")))
                || (token.userId() != null && !token.userId().equals(userId))) {
            throw new Fail(403, "Invalid form token");
        }
        return token;
    }

    /**
     * Ignores case; except leaves out the user being edited, so keeping one's own email is not a
     * conflict.
     */
    private synchronized JsonObject findUserByEmail(String email, JsonObject except) {
        return users.stream().filter(user -> user != except && user.has("email")
                        && user.get("email").getAsString().equalsIgnoreCase(String.valueOf(email)))
                .findFirst().orElse(null);
    }

    /** The comment with its author and what the viewer may do with it (Common.PostPermissions codes). */
    private JsonObject withViewer(JsonObject comment, JsonObject viewer) {
        // Works on a deep copy, so the stored comment never gains userInfo or permissions; the
        // author fields come from the users list.
        JsonObject copy = comment.deepCopy();
        String authorId = comment.has("userId") ? comment.get("userId").getAsString() : null;
        users.stream().filter(user -> matches(user.get("id"), authorId)).findFirst().ifPresent(author -> {
            JsonObject info = new JsonObject();
            for (String field : List.of("type", "id", "username", "name", "avatar")) {
                if (author.has(field)) info.add(field, author.get(field));
            }
            copy.add("userInfo", info);
        });
        JsonArray permissions = new JsonArray();
        // A signed-in author gets SPD and SPE, any other signed-in user SPX, and a guest an empty
        // array.
        if (viewer != null) {
            if (matches(viewer.get("id"), authorId)) {
                permissions.add("SPD");
                permissions.add("SPE");
            } else {
                permissions.add("SPX");
            }
        }
        copy.add("permissions", permissions);
        return copy;
    }

    private JsonObject page(List<JsonObject> list, Map<String, String> params) {
        // start is a 0-based offset into the filtered hits and totalResults counts all hits, not
        // the page: start 40 and count 20 over 45 hits return 5 objects, and count 0 returns none
        // with the full total.
        int start = intParam(params, "start", 0), count = intParam(params, "count", 20);
        if (start < 0 || count < 0) throw new Fail(400, "Bad paging: start " + start + ", count " + count);
        // A parameter filters only when some object in the list has a field of that name, so a
        // parameter named after no field is ignored.
        Set<String> fields = list.stream().flatMap(object -> object.keySet().stream()).collect(Collectors.toSet());
        List<Map.Entry<String, String>> filters = params.entrySet().stream()
                .filter(e -> fields.contains(e.getKey()) && !NOT_FILTERS.contains(e.getKey()))
                .collect(Collectors.toList());
        String query = params.get("q") == null ? null : params.get("q").toLowerCase(Locale.ROOT);
        List<JsonObject> hits = list.stream()
                .filter(object -> filters.stream().allMatch(e -> matches(object.get(e.getKey()), e.getValue())))
                .filter(object -> query == null || text(object, "name").contains(query) || text(object, "description").contains(query))
                .collect(Collectors.toList());
        JsonArray objectsPage = new JsonArray();
        hits.stream().skip(start).limit(count).forEach(objectsPage::add);
        JsonObject answer = new JsonObject();
        answer.addProperty("totalResults", hits.size());
        answer.addProperty("startIndex", start);
        answer.add("objects", objectsPage);
        answer.add("emptyIcon", JsonNull.INSTANCE);
        answer.add("emptyText", JsonNull.INSTANCE);
        return answer;
    }

    /**
     * Equal as text, or as numbers when the field is a JSON number: field 2 matches "2.0", but
     * field "2" matches only "2"; arrays, objects and absent fields never match.
     */
    private static boolean matches(JsonElement field, String value) {
        if (field == null || !field.isJsonPrimitive()) return false;
        if (field.getAsString().equals(value)) return true;
        try {
            return field.getAsJsonPrimitive().isNumber() && field.getAsDouble() == Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        // Lower-cased, with "" for an absent or non-primitive field, so q never matches it.
        return value != null && value.isJsonPrimitive() ? value.getAsString().toLowerCase(Locale.ROOT) : "";
    }

    /**
     * Ignores case; synchronized on the server, the same lock the blocks above use.
     */
    private synchronized JsonObject findUser(String username) {
        return users.stream().filter(user -> user.get("username").getAsString().equalsIgnoreCase(String.valueOf(username)))
                .findFirst().orElse(null);
    }

    private JsonObject register(Map<String, String> params) {
        // All four fields are required; the username and email checks and the add run under one
        // lock, so two registrations can't both take a name.
        for (String field : List.of("username", "password", "email", "screenname")) {
            if (params.get(field) == null || params.get(field).isBlank()) throw new Fail(400, "Missing parameter: " + field);
        }
        JsonObject user = new JsonObject();
        synchronized (this) {
            if (findUser(params.get("username")) != null) throw new Fail(409, "Username is taken");
            if (findUserByEmail(params.get("email"), null) != null) throw new Fail(409, "Email exists");
            user.addProperty("type", "user");
            user.addProperty("id", "u" + (users.size() + 1));
            user.addProperty("username", params.get("username"));
            user.addProperty("password", params.get("password"));
            user.addProperty("email", params.get("email"));
            user.addProperty("name", params.get("screenname"));
            users.add(user);
        }
        // The new user is signed in at once, with the same answer login gives.
        return session(user);
    }

    private JsonObject session(JsonObject user) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        // A new token for every sign-in; earlier tokens of the same user stay valid until they
        // expire.
        sessions.put(token.toString(), new Session(user, System.currentTimeMillis() + TOKEN_SECONDS * 1000L));
        JsonObject object = publicUser(user);
        object.addProperty("authToken", token.toString());
        // expires is the lifetime in seconds, not a point in time.
        object.addProperty("expires", TOKEN_SECONDS);
        JsonObject answer = new JsonObject();
        answer.add("object", object);
        return answer;
    }

    private JsonObject currentUser(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        // No header, another scheme, or an unknown or expired token all count as signed out
        // instead of failing; endpoints that need a user then answer 401.
        if (header == null || !header.startsWith("Bearer ")) return null;
        Session session = sessions.get(header.substring(7).trim());
        if (session == null || session.expiresAtMillis() < System.currentTimeMillis()) return null;
        return session.user();
    }

    private static JsonObject publicUser(JsonObject user) {
        // A deep copy, so removing the password leaves the stored user unchanged.
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }

    /**
     * The video file: an MP4 whose movie header (moov/mvhd) holds the duration in milliseconds and whose
     * media data is 4 filler bytes per second; empty for a video with no length yet.
     */
    private static byte[] download(JsonObject video) {
        if (video == null || !matches(video.get("type"), "video") || !video.has("duration")) throw new Fail(404, "No download");
        double seconds = video.get("duration").getAsDouble();
        // Zero or a negative duration gives an empty body, which send writes with no length.
        if (seconds <= 0) return new byte[0];
        // The byte count is truncated: 2.6 s gives 10 bytes.
        byte[] media = new byte[(int) (seconds * 4)];
        for (int i = 0; i < media.length; i++) media[i] = (byte) (i * 31);
        ByteBuffer file = ByteBuffer.allocate(140 + media.length);
        file.putInt(16).put(ascii("ftypisom")).putInt(0).putInt(116).put(ascii("moov")).putInt(108).put(ascii("mvhd"))
                .putInt(0).putLong(0).putInt(1000).putInt((int) Math.round(seconds * 1000)).putInt(0x10000).putShort((short) 0x100);
        // The rest of mvhd stays zero up to offset 132, where it ends.
        file.position(132);
        file.putInt(8 + media.length).put(ascii("mdat")).put(media);
        return file.array();
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * The VAST 3 document of an ad (a video of the "ads" list): one linear creative playing its HLS
     * media, with its duration and click-through page, and impression, click and event tracking
     * URLs on this server.
     */
    private String vast(String id) {
        JsonObject ad = objects.get(id);
        if (ad == null || !lists.getOrDefault("ads", List.of()).contains(ad)) throw new Fail(404, "No ad " + id);
        // Tracking URLs use the real port; each event name becomes the last path part, which
        // track() records.
        String base = "http://127.0.0.1:" + getPort() + "/", track = base + "track/" + id + "/";
        double seconds = ad.get("duration").getAsDouble();
        StringBuilder events = new StringBuilder();
        for (String event : List.of("creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete")) {
            events.append("<Tracking event=\"").append(event).append("\">").append(track).append(event).append("</Tracking>");
        }
        // The duration is written as hh:mm:ss.mmm: 75.5 s gives 00:01:15.500.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"3.0\"><Ad id=\"" + id + "\"><InLine><AdSystem>stand-in</AdSystem>"
                + "<AdTitle>" + ad.get("name").getAsString() + "</AdTitle><Impression>" + track + "impression</Impression>"
                + "<Creatives><Creative><Linear><Duration>" + String.format(Locale.ROOT, "%02d:%02d:%06.3f", (int) seconds / 3600,
                (int) seconds / 60 % 60, seconds % 60) + "</Duration><TrackingEvents>" + events + "</TrackingEvents>"
                + "<VideoClicks><ClickThrough>" + ad.get("clickUrl").getAsString() + "</ClickThrough><ClickTracking>" + track + "click</ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile delivery=\"streaming\" type=\"application/x-mpegURL\" width=\"1280\" height=\"720\">"
                + base + "media/" + id + "/master.m3u8</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    /** Records a tracking ping (ad id, event) of an ad; the events received for an ad (ad id only). */
    private JsonObject track(String[] parts) {
        // Each request to track/ad/event appends the event, duplicates included, and answers every
        // ping received so far; track/ad alone only reads.
        JsonObject ad = objects.get(parts[0]);
        if (ad == null || !lists.getOrDefault("ads", List.of()).contains(ad)) throw new Fail(404, "No ad " + parts[0]);
        // A copy-on-write list, since concurrent requests may append and serialize it at the same
        // time.
        List<String> received = pings.computeIfAbsent(parts[0], id -> new CopyOnWriteArrayList<>());
        if (parts.length > 1) received.add(parts[1]);
        JsonObject answer = new JsonObject();
        answer.add("pings", gson.toJsonTree(received));
        return answer;
    }

    private void media(HttpExchange exchange, String[] parts) throws IOException {
        // Only /media/id/file with exactly two parts is served, for a video that has a duration.
        JsonObject video = parts.length == 2 ? objects.get(parts[0]) : null;
        if (video == null || !matches(video.get("type"), "video") || !video.has("duration")) throw new Fail(404, "No media");
        double duration = video.get("duration").getAsDouble();
        // 25 s gives 3 segments; the last one's EXTINF below is 25 - 20 = 5 s.
        int segments = (int) Math.ceil(duration / SEGMENT_SECONDS);
        Map<String, String> tracks = tracks(video);
        String file = parts[1];
        Matcher segment = SEGMENT.matcher(file);
        if (file.equals("master.m3u8")) {
            send(exchange, 200, "application/vnd.apple.mpegurl", master(video).getBytes(StandardCharsets.UTF_8));
        } else if (file.endsWith(".m3u8") && tracks.containsKey(file.substring(0, file.length() - 5))) {
            String track = file.substring(0, file.length() - 5);
            StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS
                    + "\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
            for (int i = 0; i < segments; i++) {
                double length = Math.min(SEGMENT_SECONDS, duration - i * SEGMENT_SECONDS);
                // Video segments have no prefix (seg0.ts) while other tracks carry their name
                // (audio_en_seg0.aac), matching what SEGMENT parses.
                playlist.append(String.format(Locale.ROOT, "#EXTINF:%.3f,\n%sseg%d.%s\n",
                        length, track.equals("video") ? "" : track + "_", i, tracks.get(track)));
            }
            playlist.append("#EXT-X-ENDLIST\n");
            send(exchange, 200, "application/vnd.apple.mpegurl", playlist.toString().getBytes(StandardCharsets.UTF_8));
        } else if (segment.matches()) {
            String track = segment.group(1) == null ? "video" : segment.group(1);
            String extension = tracks.get(track);
            // The extension must be the track's and the index below the segment count: with 3
            // segments, seg3.ts gives 404, as does seg0.aac for the video track.
            if (extension == null || !extension.equals(segment.group(3)) || Integer.parseInt(segment.group(2)) >= segments) {
                throw new Fail(404, "No segment " + file);
            }
            if (extension.equals("vtt")) {
                send(exchange, 200, "text/vtt", "WEBVTT\n\n".getBytes(StandardCharsets.UTF_8));
            } else {
                // One 188-byte MPEG-TS packet, sync byte 0x47 and then 0xFF padding; audio
                // segments get the same bytes, and subtitle segments an empty WebVTT file.
                byte[] packet = new byte[188];
                Arrays.fill(packet, (byte) 0xFF);
                packet[0] = 0x47;
                send(exchange, 200, extension.equals("ts") ? "video/mp2t" : "audio/aac", packet);
            }
        } else {
            throw new Fail(404, "No media file " + file);
        }
    }

    /** Playlist names of a video (without ".m3u8") mapped to their segment file extension. */
    private static Map<String, String> tracks(JsonObject video) {
        // Insertion order is video, then audio, then subtitles; a later track with the same
        // language replaces the earlier one's entry.
        Map<String, String> tracks = new LinkedHashMap<>();
        tracks.put("video", "ts");
        renditions(video, "audioTracks").forEach(track -> tracks.put("audio_" + track.get("language").getAsString(), "aac"));
        renditions(video, "captions").forEach(track -> tracks.put("subs_" + track.get("language").getAsString(), "vtt"));
        return tracks;
    }

    private static List<JsonObject> renditions(JsonObject video, String field) {
        List<JsonObject> list = new ArrayList<>();
        if (video.has(field)) video.getAsJsonArray(field).forEach(element -> list.add(element.getAsJsonObject()));
        return list;
    }

    private static String master(JsonObject video) {
        StringBuilder master = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
        List<JsonObject> audio = renditions(video, "audioTracks"), subtitles = renditions(video, "captions");
        // Only the first audio rendition is DEFAULT=YES.
        for (int i = 0; i < audio.size(); i++) master.append(media("AUDIO", "audio", audio.get(i), i == 0));
        for (JsonObject track : subtitles) master.append(media("SUBTITLES", "subs", track, false));
        // The stream line names the audio and subtitle groups only when they have members, and
        // points to video.m3u8 relative to the master.
        master.append("#EXT-X-STREAM-INF:BANDWIDTH=1200000,RESOLUTION=1280x720,CODECS=\"avc1.4d401f,mp4a.40.2\"")
                .append(audio.isEmpty() ? "" : ",AUDIO=\"audio\"")
                .append(subtitles.isEmpty() ? "" : ",SUBTITLES=\"subs\"")
                .append("\nvideo.m3u8\n");
        return master.toString();
    }

    private static String media(String type, String group, JsonObject track, boolean isDefault) {
        String language = track.get("language").getAsString();
        // URI is group_language.m3u8, the same name tracks() gives, so a player's playlist request
        // resolves.
        return "#EXT-X-MEDIA:TYPE=" + type + ",GROUP-ID=\"" + group + "\",LANGUAGE=\"" + language + "\",NAME=\""
                + track.get("name").getAsString() + "\",DEFAULT=" + (isDefault ? "YES" : "NO") + ",AUTOSELECT=YES,URI=\""
                + group + "_" + language + ".m3u8\"\n";
    }

    private static int colour(String name) {
        // Each channel is 64 plus a value in 0..159 from the hash shifted by 0, 8 and 16 bits, so
        // channels fall in 64..223 and a name always gives the same colour.
        int hash = name.hashCode();
        return ((64 + Math.floorMod(hash, 160)) << 16) | ((64 + Math.floorMod(hash >> 8, 160)) << 8) | (64 + Math.floorMod(hash >> 16, 160));
    }

    private static byte[] png(int width, int height, int rgb) throws IOException {
        // Every row is filter byte 0 followed by the width's RGB triples; for red 0xFF0000 and
        // width 2 the row is 00 FF 00 00 FF 00 00.
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        // DeflaterOutputStream writes the zlib format IDAT needs; closing it finishes the stream
        // before the bytes are read.
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < height; y++) deflater.write(row);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // Bit depth 8 and colour type 2 (truecolour), with default compression, filter and no
        // interlace.
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    /**
     * A PNG chunk: big-endian length, type, data, then a CRC over the type and data only.
     */
    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(name);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /**
     * Query parameters come first, then a urlencoded body or a body with no content type, so a
     * body key overrides the same query key; the body is read fully, so this runs once per
     * exchange.
     */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (contentType == null || contentType.contains("x-www-form-urlencoded")) parseForm(body, params);
        return params;
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            // A pair without = gets an empty value; URL decoding turns + into a space, and a
            // repeated key keeps its last value.
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /**
     * Missing or empty gives the fallback, surrounding spaces are trimmed, and anything not an int
     * gives 400.
     */
    private static int intParam(Map<String, String> params, String name, int fallback) {
        String value = params.get(name);
        if (value == null || value.isEmpty()) return fallback;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "Bad parameter " + name + ": " + value);
        }
    }

    private byte[] json(JsonObject answer) {
        String base = "http://127.0.0.1:" + getPort() + "/";
        // The rewrite is textual over the whole JSON, so it also changes the base inside data
        // strings.
        return gson.toJson(answer).replace(DATA_BASE_URL, base).getBytes(StandardCharsets.UTF_8);
    }

    private void sendError(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        // The body is {"error":{"code":…,"message":…}}, sent with the same status.
        send(exchange, code, "application/json; charset=utf-8", json(answer));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // For HEAD only headers go out, with Content-Length set by hand, since length -1 tells
        // HttpServer there is no body.
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        // An empty body is also sent with -1, because 0 would make HttpServer use chunked
        // encoding.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }
}
