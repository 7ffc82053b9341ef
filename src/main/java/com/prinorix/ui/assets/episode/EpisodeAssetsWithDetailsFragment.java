/*
 * Episode detail screen that, after the base setup, writes a details line of parent name, season,
 * episode and duration and shows it; without a video it leaves the layout untouched.
 */
package com.prinorix.ui.assets.episode;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prinorix.R;
import com.prinorix.entity.Video;

/**
 * The episode detail screen with a details line: show, season, episode and duration.
 */
public class EpisodeAssetsWithDetailsFragment extends BaseEpisodeAssetsFragment {

    public static EpisodeAssetsWithDetailsFragment newInstance(Video video) {
        return withVideo(new EpisodeAssetsWithDetailsFragment(), video);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (video == null) {
            return;
        }
        TextView details = view.findViewById(R.id.assets_details);
        // Season and episode labels are only built when their number is non-empty.
        String season = TextUtils.isEmpty(video.getSeasonNum()) ? "" : getString(R.string.assets_season, video.getSeasonNum());
        String episode = TextUtils.isEmpty(video.getEpisodeNum()) ? "" : getString(R.string.assets_episode, video.getEpisodeNum());
        // Parts are joined with two spaces and then trimmed, so a missing parent name leaves no
        // leading gap; the duration is read as seconds, e.g. 3725 becomes 1:02:05.
        details.setText(TextUtils.join("  ", new String[]{video.getParentName() != null ? video.getParentName() : "",
                season, episode, DateUtils.formatElapsedTime((long) video.getDuration())}).trim());
        details.setVisibility(View.VISIBLE);
    }
}
