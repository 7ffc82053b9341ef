package com.prinorix.ui.assets.episode;

import com.prinorix.entity.Video;

/**
 * The episode detail screen on phones.
 */
public class EpisodeAssetsFragment extends BaseEpisodeAssetsFragment {

    public static EpisodeAssetsFragment newInstance(Video video) {
        return withVideo(new EpisodeAssetsFragment(), video);
    }
}
