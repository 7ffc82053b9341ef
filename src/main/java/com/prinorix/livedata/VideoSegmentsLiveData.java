/*
 * Shared MutableLiveData holding the pair of segment videos around the playing one; because it is
 * mutable, any caller can set or post a new SegmentsData.
 */
package com.prinorix.livedata;

import androidx.lifecycle.MutableLiveData;

import com.prinorix.entity.Video;

/**
 * The preloaded segments (channels) before and after the playing linear video.
 */
public class VideoSegmentsLiveData extends MutableLiveData<VideoSegmentsLiveData.SegmentsData> {
    private static final VideoSegmentsLiveData INSTANCE = new VideoSegmentsLiveData();

    private VideoSegmentsLiveData() {
    }

    public static VideoSegmentsLiveData instance() {
        return INSTANCE;
    }

    /**
     * Immutable pair, so each change builds a new SegmentsData; the constructor accepts null for
     * either side.
     */
    public static class SegmentsData {
        private final Video previous;
        private final Video next;

        public SegmentsData(Video previous, Video next) {
            this.previous = previous;
            this.next = next;
        }

        public Video getPrevious() {
            return previous;
        }

        public Video getNext() {
            return next;
        }
    }
}
