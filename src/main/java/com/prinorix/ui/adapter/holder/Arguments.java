/*
 * Bundles what a holder needs when it is built: its item view, the adapter's listener and the
 * display options copied from AdapterParameters. The view and listener are fixed in the
 * constructor; the other values use chained setters that return this.
 */
package com.prinorix.ui.adapter.holder;

import android.view.View;

import com.prinorix.ui.adapter.BaseItemsAdapter;

/**
 * What a holder is built with: its item view, the adapter's listener and how the list shows items.
 */
public class Arguments {

    private final View view;
    private final BaseItemsAdapter.Listener listener;
    /**
     * Defaults to ITEM until a holder constructor calls setType, as EpisodeViewHolder does with
     * EPISODE.
     */
    private HolderType type = HolderType.ITEM;
    /**
     * Read by EpisodeViewHolder to scale the row format's thumbnail size; 1 keeps the format's own
     * size.
     */
    private float scaleFactor = 1;
    private boolean assets;
    /**
     * When true, BaseItemViewHolder prefers the wide-screen thumbnail URL whenever the item has a
     * non-empty one.
     */
    private boolean forceWideScreen;
    private boolean inCollection;

    public Arguments(View view, BaseItemsAdapter.Listener listener) {
        this.view = view;
        this.listener = listener;
    }

    public View getView() {
        return view;
    }

    public BaseItemsAdapter.Listener getListener() {
        return listener;
    }

    public Arguments setType(HolderType type) {
        this.type = type;
        return this;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public Arguments setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
        return this;
    }

    public boolean isAssets() {
        return assets;
    }

    public Arguments setAssets(boolean assets) {
        this.assets = assets;
        return this;
    }

    public boolean isForceWideScreen() {
        return forceWideScreen;
    }

    public Arguments setForceWideScreen(boolean forceWideScreen) {
        this.forceWideScreen = forceWideScreen;
        return this;
    }

    public boolean isInCollection() {
        return inCollection;
    }

    public Arguments setInCollection(boolean inCollection) {
        this.inCollection = inCollection;
        return this;
    }
}
