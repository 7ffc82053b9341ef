/*
 * Maps each backend operation to a named request from the provider and hands it to the executor.
 * Every call starts from a fresh parameter set that carries the device headers and turns caching
 * off, and every registered modifier edits it just before sending. Single answers go through load
 * with a parser that picks out the needed part of the JSON. Most paged lists go through loadList
 * as GET requests parsed into DataContent pages. Counting and event calls go through send, which
 * drops the result and only logs failures. The executor runs every callback on the main thread.
 */
package com.prinorix.network;

import com.prinorix.device.DeviceInfo;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.UserInfo;
import com.prinorix.entity.Video;
import com.prinorix.entity.message.Message;
import com.prinorix.entity.social.Comment;
import com.prinorix.entity.social.Post;
import com.prinorix.network.RequestExecutor.DataRequestParameters;
import com.prinorix.network.content.InitialConfigurationContent;
import com.prinorix.network.content.PermissionCheckContent;
import com.prinorix.network.content.VideoSuggestionsContent;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.network.request.DefaultRequestProvider;
import com.prinorix.network.request.modifier.RequestModifier;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import java8.util.function.Consumer;
import java8.util.function.Function;

import timber.log.Timber;

/**
 * Backend calls through the requests of the configuration (see {@link DefaultRequestProvider}).
 * Each call carries the device facts as headers, and every registered {@link RequestModifier} sees
 * its parameters and headers.
 */
public class ApiClientImpl implements ApiClient {
    /**
     * Header names the executor sends exactly as given; parameters() fills them from the device
     * info for every request.
     */
    public static final String HEADER_DEVICE_TYPE = "X-Device-Type";
    public static final String HEADER_DEVICE_MODEL = "X-Device-Model";
    public static final String HEADER_OS_VERSION = "X-OS-Version";
    public static final String HEADER_MAX_RESOLUTION = "X-Max-Resolution";

    private static final String GET = "GET", POST = "POST";

    private final RequestExecutor requestExecutor;
    private final DefaultRequestProvider requestProvider;
    private final DeviceInfo deviceInfo;
    /**
     * Applied in registration order to each request's parameter and header maps just before it is
     * queued, so a modifier added later only affects later requests.
     */
    private final List<RequestModifier> modifiers = new ArrayList<>();

    public ApiClientImpl(RequestExecutor requestExecutor, DefaultRequestProvider requestProvider, DeviceInfo deviceInfo) {
        this.requestExecutor = requestExecutor;
        this.requestProvider = requestProvider;
        this.deviceInfo = deviceInfo;
    }

    public void registerRequestModifier(RequestModifier modifier) {
        modifiers.add(modifier);
    }

    @Override
    public void loadInitialConfiguration(Consumer<ResponseContainer<InitialConfigurationContent>> callback) {
        // If the answer is not a JSON object, getAsJsonObject throws and the executor turns that
        // into an error container. A missing user or messages key yields null from Gson, which the
        // content object turns into an empty Optional or an empty list.
        load("init", GET, parameters(), json -> {
            JsonObject object = json.getAsJsonObject();
            List<Message> messages = gson().fromJson(object.get("messages"), new TypeToken<List<Message>>() {}.getType());
            return new InitialConfigurationContent(gson().fromJson(object.get("user"), UserInfo.class), messages);
        }, callback);
    }

    @Override
    public void getMessages(String context, Consumer<ContentResponseContainer<Message>> callback) {
        loadList("messages", parameters().addParameter("context", context), Message.class, callback);
    }

    @Override
    public void getUpdate(String version, Consumer<ResponseContainer<JsonObject>> callback) {
        // An answer without an update key succeeds with null data, because getAsJsonObject returns
        // null for an absent member.
        load("update", GET, parameters().addParameter("version", version), json -> json.getAsJsonObject().getAsJsonObject("update"), callback);
    }

    @Override
    public void getObject(String id, Consumer<ResponseContainer<CODESContentObject>> callback) {
        // Only the object member is parsed; an answer without it gives null data, not an error.
        load("object", GET, parameters().addParameter("id", id),
                json -> gson().fromJson(json.getAsJsonObject().get("object"), CODESContentObject.class), callback);
    }

    @Override
    public void authenticate(Map<String, String> parameters, Consumer<ResponseContainer<UserInfo>> callback) {
        // The caller's map is copied into the request parameters, so a null map adds nothing;
        // parseUser reads the user from the answer's object member.
        load("login", POST, parameters().addParameters(parameters), this::parseUser, callback);
    }

    @Override
    public void register(Map<String, String> parameters, Consumer<ResponseContainer<UserInfo>> callback) {
        load("register", POST, parameters().addParameters(parameters), this::parseUser, callback);
    }

    @Override
    public void searchEpisode(String query, String videoType, int startIndex, Consumer<ContentResponseContainer<Video>> callback) {
        // The start index becomes the start parameter of the page, and count stays at the default
        // page size of 20.
        loadList("search", parameters().setStartIndex(startIndex).addParameter("q", query)
                .addParameter("videoType", videoType), Video.class, callback);
    }

    @Override
    public void getNextContent(Video video, String positionSeconds, String deliveryFormat, String videoEncoding,
                               Consumer<ContentResponseContainer<CODESContentObject>> callback) {
        // next, previous and jump send the same playback parameters and differ only in the named
        // request; each is answered with a page of content objects.
        loadList("next", playback(video, positionSeconds, deliveryFormat, videoEncoding), CODESContentObject.class, callback);
    }

    @Override
    public void getPreviousContent(Video video, String positionSeconds, String deliveryFormat, String videoEncoding,
                                   Consumer<ContentResponseContainer<CODESContentObject>> callback) {
        loadList("previous", playback(video, positionSeconds, deliveryFormat, videoEncoding), CODESContentObject.class, callback);
    }

    @Override
    public void getContentForJump(Video video, String positionSeconds, String deliveryFormat, String videoEncoding,
                                  Consumer<ContentResponseContainer<CODESContentObject>> callback) {
        loadList("jump", playback(video, positionSeconds, deliveryFormat, videoEncoding), CODESContentObject.class, callback);
    }

    @Override
    public void getSuggestionsForVideo(Video video, String deliveryFormat, String videoEncoding, int positionSeconds,
                                       Consumer<ResponseContainer<VideoSuggestionsContent>> callback) {
        // The position is sent as whole seconds, e.g. 95 becomes "95". A missing suggestedContent
        // array becomes an empty array in the content object, while a missing nextEpisode stays
        // null.
        load("suggestions", GET, playback(video, String.valueOf(positionSeconds), deliveryFormat, videoEncoding), json -> {
            JsonObject object = json.getAsJsonObject();
            return new VideoSuggestionsContent(gson().fromJson(object.get("suggestedContent"), CODESContentObject[].class),
                    gson().fromJson(object.get("nextEpisode"), Video.class));
        }, callback);
    }

    @Override
    public void incrementVideoStart(Video video) {
        // A null video sends no id at all, since idOf returns null and the executor drops null
        // values.
        send("video_start", parameters().addParameter("id", idOf(video)));
    }

    @Override
    public void incrementViews(Video video, int positionSeconds, int elapsedSeconds, String deliveryFormat, String videoEncoding) {
        // Adds the elapsed time to the playback parameters, e.g. position 120 and elapsed 30 send
        // position=120 and elapsed=30.
        send("views", playback(video, String.valueOf(positionSeconds), deliveryFormat, videoEncoding)
                .addParameter("elapsed", String.valueOf(elapsedSeconds)));
    }

    @Override
    public void registerAdEvent(CODESContentObject content, String eventType, String action, String pingbackKey, int seconds) {
        send("ad_event", parameters().addParameter("id", idOf(content)).addParameter("eventType", eventType)
                .addParameter("action", action).addParameter("pingbackKey", pingbackKey)
                .addParameter("time", String.valueOf(seconds)));
    }

    @Override
    public void addComment(String text, Post post, Consumer<ContentResponseContainer<Comment>> callback) {
        // Goes to the executor directly rather than through loadList, which always uses GET. This
        // lets the request be a POST while its answer is still parsed as a page of Comment items.
        final DataRequestParameters parameters = parameters().addParameter("parentId", idOf(post)).addParameter("text", text);
        requestExecutor.loadDataAsync(requestProvider.getRequest("comment_add", POST), modified(parameters), Comment.class, callback);
    }

    @Override
    public void deleteComment(String postId, String commentId, Consumer<ResponseContainer<Void>> callback) {
        // The parser ignores the answer, so success delivers a container with null data and only
        // its error matters; reportComment works the same way.
        load("comment_delete", POST, parameters().addParameter("parentId", postId).addParameter("id", commentId),
                json -> null, callback);
    }

    @Override
    public void reportComment(String postId, String commentId, Consumer<ResponseContainer<Void>> callback) {
        load("comment_report", POST, parameters().addParameter("parentId", postId).addParameter("id", commentId),
                json -> null, callback);
    }

    @Override
    public void getToken(String formName, Consumer<ResponseContainer<PermissionCheckContent>> callback) {
        // Unlike the other single-object calls, the whole answer is parsed as the
        // PermissionCheckContent, not one member of it.
        load("form_token", GET, parameters().addParameter("form", formName),
                json -> gson().fromJson(json, PermissionCheckContent.class), callback);
    }

    @Override
    public void sendForm(Map<String, String> parameters, String token, Consumer<ResponseContainer<PermissionCheckContent>> callback) {
        // The token is put after the caller's fields, so it replaces any token key the map already
        // carried; sendEditProfileForm follows the same rule.
        load("form_submit", POST, parameters().addParameters(parameters).addParameter("token", token),
                json -> gson().fromJson(json, PermissionCheckContent.class), callback);
    }

    @Override
    public void sendEditProfileForm(Map<String, String> parameters, String token, Consumer<ResponseContainer<UserInfo>> callback) {
        load("profile_edit", POST, parameters().addParameters(parameters).addParameter("token", token), this::parseUser, callback);
    }

    private DataRequestParameters parameters() {
        // Every request starts here, so each one carries the four device headers and never uses
        // the executor's answer cache. The model header joins maker and model with one space, e.g.
        // A and B give "A B".
        return new DataRequestParameters()
                .setAllowCaching(false)
                .addHeader(HEADER_DEVICE_TYPE, deviceInfo.getDeviceType())
                .addHeader(HEADER_DEVICE_MODEL, deviceInfo.getManufacturer() + " " + deviceInfo.getModel())
                .addHeader(HEADER_OS_VERSION, deviceInfo.getOsVersion())
                .addHeader(HEADER_MAX_RESOLUTION, String.valueOf(deviceInfo.getMaxSupportedResolution()));
    }

    private DataRequestParameters playback(Video video, String positionSeconds, String deliveryFormat, String videoEncoding) {
        // Shared by the playback calls; the position is passed as text, so callers holding an int
        // convert it first.
        return parameters().addParameter("id", idOf(video)).addParameter("position", positionSeconds)
                .addParameter("deliveryFormat", deliveryFormat).addParameter("videoEncoding", videoEncoding);
    }

    private DataRequestParameters modified(DataRequestParameters parameters) {
        // Modifiers edit this object's live maps, which the executor copies when the request is
        // queued, so nothing changed after that is sent.
        for (RequestModifier modifier : modifiers) {
            modifier.modify(parameters.getParameters(), parameters.getHeaders());
        }
        return parameters;
    }

    private <T> void load(String name, String method, DataRequestParameters parameters, Function<JsonElement, T> parser,
                          Consumer<ResponseContainer<T>> callback) {
        requestExecutor.loadAsync(requestProvider.getRequest(name, method), modified(parameters), parser, callback);
    }

    private <T> void loadList(String name, DataRequestParameters parameters, Class<T> itemType,
                              Consumer<ContentResponseContainer<T>> callback) {
        // List requests are always GET; the executor adds the page position and size as the start
        // and count parameters.
        requestExecutor.loadDataAsync(requestProvider.getRequest(name, GET), modified(parameters), itemType, callback);
    }

    private void send(String name, DataRequestParameters parameters) {
        // getData is called only to raise a stored error, which is logged with the request name;
        // successful results, with their null data, are discarded.
        this.<Void>load(name, POST, parameters, json -> null, container -> {
            try {
                container.getData();
            } catch (DataRequestException e) {
                Timber.w("%s failed: %s", name, e.getMessage());
            }
        });
    }

    private UserInfo parseUser(JsonElement json) {
        return gson().fromJson(json.getAsJsonObject().get("object"), UserInfo.class);
    }

    private Gson gson() {
        // Uses the executor's shared Gson, so entities here are parsed with the same configuration
        // as list pages.
        return requestExecutor.getGson();
    }

    private static String idOf(CODESContentObject object) {
        // A null object maps to a null id, which the executor leaves out of the request instead of
        // failing.
        return object != null ? object.getId() : null;
    }
}
