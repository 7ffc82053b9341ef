package com.prinorix.ui.assets.show;

import com.prinorix.entity.CODESContentObject;

/**
 * The show detail screen when the theme asks for details: its cells give each video's details.
 */
public class ShowAssetsWithDetailsFragment extends BaseShowAssetsFragment {

    public static ShowAssetsWithDetailsFragment newInstance(CODESContentObject object, boolean showHeader, boolean playFirst) {
        return withArguments(new ShowAssetsWithDetailsFragment(), object, showHeader, playFirst);
    }
}
