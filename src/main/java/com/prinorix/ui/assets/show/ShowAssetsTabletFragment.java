/*
 * Landscape form of the show screen: the base screen builds header and row, then its root is laid
 * out horizontally.
 */
package com.prinorix.ui.assets.show;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prinorix.entity.CODESContentObject;

/**
 * The show detail screen in landscape: the picture beside the text and the list.
 */
public class ShowAssetsTabletFragment extends BaseShowAssetsFragment {

    public static ShowAssetsTabletFragment newInstance(CODESContentObject object, boolean showHeader, boolean playFirst) {
        return withArguments(new ShowAssetsTabletFragment(), object, showHeader, playFirst);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The base runs first; the cast then needs the fragment_assets root to be a LinearLayout,
        // or it throws ClassCastException.
        super.onViewCreated(view, savedInstanceState);
        ((LinearLayout) view).setOrientation(LinearLayout.HORIZONTAL);
    }
}
