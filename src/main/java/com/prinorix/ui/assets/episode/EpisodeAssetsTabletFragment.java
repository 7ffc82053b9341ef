/*
 * Landscape form of the episode detail screen: it keeps what the base screen builds and only lines
 * the root view's children up side by side.
 */
package com.prinorix.ui.assets.episode;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prinorix.entity.Video;

/**
 * The episode detail screen in landscape: the picture beside the text.
 */
public class EpisodeAssetsTabletFragment extends BaseEpisodeAssetsFragment {

    public static EpisodeAssetsTabletFragment newInstance(Video video) {
        return withVideo(new EpisodeAssetsTabletFragment(), video);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Runs the base setup first; the cast that follows needs a LinearLayout root, or it throws
        // ClassCastException.
        super.onViewCreated(view, savedInstanceState);
        ((LinearLayout) view).setOrientation(LinearLayout.HORIZONTAL);
    }
}
