/*
 * Builds an episode's description body by prefixing a header to the video's own description, and
 * reuses the base panel for everything else.
 */
package com.prinorix.ui.base.rows;

import com.prinorix.entity.Video;
import com.prinorix.utils.Utils;

/**
 * The description of an episode, headed by its season, episode and duration.
 */
public class EpisodeDescriptionFragment extends BaseDescriptionFragment {

    public static EpisodeDescriptionFragment newInstance(Video video) {
        EpisodeDescriptionFragment fragment = new EpisodeDescriptionFragment();
        fragment.setArguments(arguments(video));
        return fragment;
    }

    @Override
    protected String getDescription() {
        Video video = (Video) object;
        // The duration is cast to int before formatting. Season 2, episode 5 gives "S2E5 (time)".
        // If either number is missing, only the bracketed time remains, and a null description
        // leaves just the header.
        String header = "(" + Utils.stringForTime((int) video.getDuration()) + ")";
        if (video.getSeasonNum() != null && video.getEpisodeNum() != null) {
            header = "S" + video.getSeasonNum() + "E" + video.getEpisodeNum() + " " + header;
        }
        return video.getDescription() != null ? header + "\n" + video.getDescription() : header;
    }
}
