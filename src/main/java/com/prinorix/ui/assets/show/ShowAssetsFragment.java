/*
 * Phone form of the show screen; it only supplies a factory, and all layout and loading come from
 * the base.
 */
package com.prinorix.ui.assets.show;

import com.prinorix.entity.CODESContentObject;

/**
 * The show detail screen on phones.
 */
public class ShowAssetsFragment extends BaseShowAssetsFragment {

    public static ShowAssetsFragment newInstance(CODESContentObject object, boolean showHeader, boolean playFirst) {
        return withArguments(new ShowAssetsFragment(), object, showHeader, playFirst);
    }
}
