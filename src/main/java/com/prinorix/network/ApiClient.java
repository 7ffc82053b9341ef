/*
 * Declares the backend operations. Most of them deliver their outcome to a Consumer as a response
 * container. The counters and the ad event report return nothing to the caller.
 */
package com.prinorix.network;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.UserInfo;
import com.prinorix.entity.Video;
import com.prinorix.entity.message.Message;
import com.prinorix.entity.social.Comment;
import com.prinorix.entity.social.Post;
import com.prinorix.network.content.InitialConfigurationContent;
import com.prinorix.network.content.PermissionCheckContent;
import com.prinorix.network.content.VideoSuggestionsContent;
import com.google.gson.JsonObject;

import java.util.Map;

import java8.util.function.Consumer;

/**
 * The backend calls of the app. Every callback runs later on the main thread.
 */
public interface ApiClient {

    void loadInitialConfiguration(Consumer<ResponseContainer<InitialConfigurationContent>> callback);

    /**
     * MessageManager calls this with a context, either "launch" or a section name. On the data
     * side, reading getData from the container may throw DataRequestException.
     */
    void getMessages(String context, Consumer<ContentResponseContainer<Message>> callback);

    /** The update record for the app version ({"type", "version", "link"}), null when it is up to date. */
    void getUpdate(String version, Consumer<ResponseContainer<JsonObject>> callback);

    void getObject(String id, Consumer<ResponseContainer<CODESContentObject>> callback);

    /**
     * The map carries the sign-in form fields, and a success yields the signed-in user.
     */
    void authenticate(Map<String, String> parameters, Consumer<ResponseContainer<UserInfo>> callback);

    void register(Map<String, String> parameters, Consumer<ResponseContainer<UserInfo>> callback);

    /**
     * startIndex is the offset of the first result, for loading results page by page.
     */
    void searchEpisode(String query, String videoType, int startIndex, Consumer<ContentResponseContainer<Video>> callback);

    /**
     * Next, previous and jump share these arguments, with the position passed as text. The
     * suggestions call instead takes the position as an int.
     */
    void getNextContent(Video video, String positionSeconds, String deliveryFormat, String videoEncoding,
                        Consumer<ContentResponseContainer<CODESContentObject>> callback);

    void getPreviousContent(Video video, String positionSeconds, String deliveryFormat, String videoEncoding,
                            Consumer<ContentResponseContainer<CODESContentObject>> callback);

    void getContentForJump(Video video, String positionSeconds, String deliveryFormat, String videoEncoding,
                           Consumer<ContentResponseContainer<CODESContentObject>> callback);

    void getSuggestionsForVideo(Video video, String deliveryFormat, String videoEncoding, int positionSeconds,
                                Consumer<ResponseContainer<VideoSuggestionsContent>> callback);

    void incrementVideoStart(Video video);

    /**
     * Reports both where playback stands and how long was watched, each in seconds.
     */
    void incrementViews(Video video, int positionSeconds, int elapsedSeconds, String deliveryFormat, String videoEncoding);

    /**
     * Reports an ad event for the content with its action, pingback key and seconds, without a
     * callback.
     */
    void registerAdEvent(CODESContentObject content, String eventType, String action, String pingbackKey, int seconds);

    void addComment(String text, Post post, Consumer<ContentResponseContainer<Comment>> callback);

    /**
     * A Void container carries only whether the call succeeded.
     */
    void deleteComment(String postId, String commentId, Consumer<ResponseContainer<Void>> callback);

    void reportComment(String postId, String commentId, Consumer<ResponseContainer<Void>> callback);

    void getToken(String formName, Consumer<ResponseContainer<PermissionCheckContent>> callback);

    /**
     * sendForm and sendEditProfileForm both take a token string alongside the form fields;
     * getToken is the only call here keyed by a form name.
     */
    void sendForm(Map<String, String> parameters, String token, Consumer<ResponseContainer<PermissionCheckContent>> callback);

    void sendEditProfileForm(Map<String, String> parameters, String token, Consumer<ResponseContainer<UserInfo>> callback);
}
