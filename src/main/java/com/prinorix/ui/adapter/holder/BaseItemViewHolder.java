/*
 * Base holder for one item cell. The constructor reads the theme once, falling back to defaults
 * when no theme is configured, and looks up the optional thumbnail, title and info views. update
 * is called on every bind: it stores the item, takes the row's thumbnail format, loads the image,
 * sets the title and points both click targets at the adapter's listener. Subclasses extend update
 * and use the theme fields for their own styling.
 */
package com.prinorix.ui.adapter.holder;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.thumbnail.ThumbnailFormat;
import com.prinorix.manager.thumbnail.ThumbnailFormatFactory;
import com.prinorix.ui.manager.ImageManager;
import com.prinorix.utils.Utils;

import java8.util.Optional;

/**
 * Base of the item cells: the theme values, the thumbnail (view "thumbnail") and title (view
 * "itemTitle") when the layout has them, and clicks on the cell or its "info" view passed to the
 * adapter's listener.
 */
public abstract class BaseItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Read when the holder is created, so a recycled holder keeps the theme that was current at
     * that moment.
     */
    protected Optional<Theme> theme = ConfigurationManager.getTheme();
    protected Optional<Constants> constants = ConfigurationManager.getConstants();
    protected final ImageManager imageManager = App.graph().imageManager();
    protected final Arguments arguments;
    /**
     * Starts as the default format and is replaced only by a row that has a format.
     */
    protected ThumbnailFormat format = ThumbnailFormatFactory.create(ThumbnailFormatFactory.DEFAULT_FORMAT);
    protected CODESContentObject data;

    protected int textColor;
    protected int appColor;
    protected int edgeMarginPx;
    protected boolean roundCorners;
    protected int contentThumbRadius;
    protected boolean contentBorderEnabled;
    protected int borderColor;
    protected int borderThicknessPx;
    protected int shadowColor;
    protected float shadowOpacity;
    protected int shadowRadius;

    private final ImageView thumbnailView;
    private final TextView titleView;
    private final View infoView;

    BaseItemViewHolder(Arguments arguments) {
        super(arguments.getView());
        this.arguments = arguments;
        // Each value falls back to a default when no theme is loaded, for example white text, a
        // red app color and a 16 dp edge margin converted to pixels.
        textColor = theme.map(Theme::getTextColor).orElse(Color.WHITE);
        appColor = theme.map(Theme::getAppColor).orElse(Color.RED);
        edgeMarginPx = theme.map(Theme::getEdgeMarginPx).orElse(Utils.convertDpToPixels(16));
        roundCorners = theme.map(Theme::isRoundCorners).orElse(false);
        contentThumbRadius = theme.map(Theme::getContentThumbRadius).orElse(0);
        contentBorderEnabled = theme.map(Theme::isContentBorderEnabled).orElse(false);
        borderColor = theme.map(Theme::getContentBorderColor).orElse(0);
        borderThicknessPx = theme.map(Theme::getContentBorderThicknessPx).orElse(0);
        shadowColor = theme.map(Theme::getShadowColor).orElse(0);
        shadowOpacity = theme.map(Theme::getShadowOpacity).orElse(0f);
        shadowRadius = theme.map(Theme::getShadowRadius).orElse(0);

        // Any of these views may be missing from a given layout, which is why every use below
        // checks it for null.
        thumbnailView = itemView.findViewById(R.id.thumbnail);
        titleView = itemView.findViewById(R.id.itemTitle);
        infoView = itemView.findViewById(R.id.info);
        if (titleView != null) {
            titleView.setTextColor(textColor);
        }
    }

    public void update(int position, CODESContentObject data, Row row) {
        this.data = data;
        // A null row, or a row without a format, leaves the format from an earlier bind in place,
        // so a recycled holder can keep a previous row's format.
        if (row != null && row.getFormat() != null) {
            format = row.getFormat();
        }
        if (thumbnailView != null) {
            imageManager.displayImage(getThumbnailUrl(data), thumbnailView);
        }
        if (titleView != null) {
            titleView.setText(data.getName());
        }
        // Listeners are set again on every bind, so they always capture the item currently bound
        // and not one from an earlier bind of this recycled holder.
        itemView.setOnClickListener(v -> onClickObject(v, data));
        if (infoView != null) {
            infoView.setOnClickListener(v -> onClickObject(v, data));
        }
    }

    /**
     * With forceWideScreen and a non-empty wide URL, the wide URL is used. Otherwise the regular
     * URL is used, and the wide URL only when the regular one is empty. With neither flag nor
     * regular URL present, the result is the wide URL, which may be null or empty.
     */
    private String getThumbnailUrl(CODESContentObject data) {
        String wide = data.getWidescreenThumbnailUrl();
        if (arguments.isForceWideScreen() && !TextUtils.isEmpty(wide)) {
            return wide;
        }
        return TextUtils.isEmpty(data.getThumbnailUrl()) ? wide : data.getThumbnailUrl();
    }

    public void showDetails(boolean select) {
        itemView.setSelected(select);
    }

    boolean hasDetailsBellow() {
        return false;
    }

    protected boolean supportInlineOverlay() {
        return true;
    }

    /**
     * Both forwarders do nothing when the adapter passed no listener.
     */
    protected void showLoginAlert(int titleRes, int eventRes) {
        if (arguments.getListener() != null) {
            arguments.getListener().showLoginAlert(titleRes, eventRes);
        }
    }

    protected void onClickObject(View view, CODESObject object) {
        if (arguments.getListener() != null) {
            arguments.getListener().onItemClicked(view, object);
        }
    }
}
