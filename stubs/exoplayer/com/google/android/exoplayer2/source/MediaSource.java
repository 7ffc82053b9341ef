// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.source.MediaSource): a media the stand-in player can load.
package com.google.android.exoplayer2.source;

import android.os.Handler;

import java.io.IOException;

public interface MediaSource {

    void addEventListener(Handler handler, MediaSourceEventListener eventListener);

    /** Stand-in only: reads what the player needs to know of the media. Runs off the main thread. */
    Media load() throws IOException;

    /** Stand-in only: the loaded media, its duration (or C.TIME_UNSET) and its track groups per kind. */
    final class Media {
        public final long durationMs;
        public final boolean isDynamic;
        public final TrackGroupArray video;
        public final TrackGroupArray audio;
        public final TrackGroupArray text;

        public Media(long durationMs, boolean isDynamic, TrackGroupArray video, TrackGroupArray audio, TrackGroupArray text) {
            this.durationMs = durationMs;
            this.isDynamic = isDynamic;
            this.video = video;
            this.audio = audio;
            this.text = text;
        }
    }
}
