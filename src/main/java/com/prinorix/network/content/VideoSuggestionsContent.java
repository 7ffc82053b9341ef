/*
 * Holds the suggestions answer for a video. A missing suggestion array becomes an empty one, so
 * callers can loop without a null check, while nextEpisode stays null when absent.
 */
package com.prinorix.network.content;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.Video;

/**
 * The suggestions answer: {"suggestedContent": [...], "nextEpisode": {...}}.
 */
public class VideoSuggestionsContent {
    private final CODESContentObject[] suggestedContent;
    private final Video nextEpisode;

    public VideoSuggestionsContent(CODESContentObject[] suggestedContent, Video nextEpisode) {
        this.suggestedContent = suggestedContent != null ? suggestedContent : new CODESContentObject[0];
        this.nextEpisode = nextEpisode;
    }

    public CODESContentObject[] getSuggestedContent() {
        return suggestedContent;
    }

    public Video getNextEpisode() {
        return nextEpisode;
    }
}
