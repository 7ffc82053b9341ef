// Not part of Connect SDK: stands in for the project's own TV app on a stand-in TV (an entry with ";app=<API base
// URL>"). "video://<id>" plays that object of its API on the TV's player, "state://next" and "state://previous" the
// neighbour its API gives, "state://playpause" and "state://rewind" work the player and "state://retrieve" is answered
// with the app's state as JSON, its times in seconds with their fraction as a media element gives them. While an ad
// shows, the video waits. Other commands (token://, show://) need no answer.
package com.connectsdk.device;

import android.os.SystemClock;

import com.connectsdk.device.ConnectableDevice.PlayState;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class TVApp {

    private final ConnectableDevice tv;
    private final String api;
    private JSONObject video;
    private long adEndsAtMs;

    TVApp(ConnectableDevice tv, String api) {
        this.tv = tv;
        this.api = api;
    }

    void onMessage(String message) {
        if (message.startsWith("video://")) {
            load("object?id=" + message.substring(8));
        } else if (message.equals("state://retrieve")) {
            tv.reply(state());
        } else if (message.equals("state://playpause")) {
            if (tv.getPlayState() == PlayState.PLAYING) tv.pause();
            else tv.play();
        } else if (message.equals("state://rewind")) {
            tv.seek(0);
        } else if (message.matches("state://(next|previous)") && video != null) {
            load(message.substring(8) + "?id=" + video.optString("id"));
        }
    }

    void showAd(long ms) {
        adEndsAtMs = SystemClock.uptimeMillis() + ms;
        tv.pause();
        tv.handler.postDelayed(tv::play, ms);
    }

    private void load(String request) {
        new Thread(() -> {
            try {
                JSONObject answer = new JSONObject(ConnectableDevice.read(api + request));
                JSONObject object = answer.has("object") ? answer.getJSONObject("object")
                        : answer.getJSONArray("objects").optJSONObject(0);
                if (object != null) tv.handler.post(() -> {
                    video = object;
                    tv.playMedia(object.optString("videoUrl"), "application/x-mpegurl");
                });
            } catch (IOException | JSONException e) {
                // nothing to play: the app stays as it is
            }
        }).start();
    }

    private String state() {
        boolean ad = SystemClock.uptimeMillis() < adEndsAtMs;
        PlayState state = tv.getPlayState();
        boolean active = video != null && !ad && (state == PlayState.PLAYING || state == PlayState.PAUSED);
        try {
            JSONObject videoState = new JSONObject().put("state", active ? "active" : "inactive");
            if (video != null) {
                videoState.put("thumbnail_url", video.optString("thumbnailUrl")).put("name", video.optString("name"))
                        .put("parent_name", video.optString("parentName")).put("duration", tv.getDuration() / 1000.0)
                        .put("progress", tv.getPosition() / 1000.0).put("is_playing", state == PlayState.PLAYING);
            }
            return new JSONObject().put("ad", new JSONObject().put("state", ad ? "active" : "inactive"))
                    .put("video", videoState).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
