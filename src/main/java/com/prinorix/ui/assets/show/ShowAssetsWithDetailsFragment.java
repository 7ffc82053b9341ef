package com.prinorix.ui.assets.show;

import android.text.TextUtils;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.Video;

/**
 * The show detail screen whose list gives each video's description under its name.
 */
public class ShowAssetsWithDetailsFragment extends BaseShowAssetsFragment {

    public static ShowAssetsWithDetailsFragment newInstance(CODESContentObject object, boolean showHeader, boolean playFirst) {
        return withArguments(new ShowAssetsWithDetailsFragment(), object, showHeader, playFirst);
    }

    @Override
    protected String getItemText(Video video) {
        return TextUtils.isEmpty(video.getDescription()) ? video.getName() : video.getName() + "\n" + video.getDescription();
    }
}
