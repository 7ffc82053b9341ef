/*
 * Holds the display options that GeneralRecyclerItemsAdapter passes, through Arguments, to each
 * holder it creates. Values are set only through the nested Builder, because the fields have no
 * setters.
 */
package com.prinorix.ui.adapter;

/**
 * How an items adapter shows its items: details below the thumbnail, video detail cells, a grid,
 * wide-screen thumbnails, inside an assets page, and the thumbnail scale.
 */
public class AdapterParameters {

    private boolean showDetailsBellow;
    private boolean showVideoDetails;
    private boolean inCollection;
    private boolean wideScreenMode;
    private boolean inAssets;
    /**
     * A scale of 1 leaves the row format's thumbnail size unchanged; the value goes to
     * ThumbnailFormat.getRowSizePx through Arguments.
     */
    private float scaleFactor = 1;

    public boolean isShowDetailsBellow() {
        return showDetailsBellow;
    }

    public boolean isShowVideoDetails() {
        return showVideoDetails;
    }

    public boolean isInCollection() {
        return inCollection;
    }

    public boolean isWideScreenMode() {
        return wideScreenMode;
    }

    public boolean isInAssets() {
        return inAssets;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    /**
     * Every setter writes straight into one AdapterParameters instance and returns the builder, so
     * calls can be chained in any order. Flags that are never set stay false.
     */
    public static class Builder {
        private final AdapterParameters parameters = new AdapterParameters();

        public Builder showDetailsBellow(boolean value) {
            parameters.showDetailsBellow = value;
            return this;
        }

        public Builder showVideoDetails(boolean value) {
            parameters.showVideoDetails = value;
            return this;
        }

        public Builder inCollection(boolean value) {
            parameters.inCollection = value;
            return this;
        }

        public Builder wideScreenMode(boolean value) {
            parameters.wideScreenMode = value;
            return this;
        }

        public Builder isInAssets(boolean value) {
            parameters.inAssets = value;
            return this;
        }

        public Builder setScaleFactor(float value) {
            parameters.scaleFactor = value;
            return this;
        }

        /**
         * Returns the instance the builder has been filling, not a copy, so later setter calls on
         * the same builder still change it.
         */
        public AdapterParameters build() {
            return parameters;
        }
    }
}
