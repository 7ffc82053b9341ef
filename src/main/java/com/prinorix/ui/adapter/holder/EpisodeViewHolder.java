/*
 * Sizes each cell's rounded thumbnail container from the row's thumbnail format and the holder's
 * scale and collection flags. It also applies the theme's corners, border and shadow, and makes
 * the title as wide as the thumbnail so the text wraps under it.
 */
package com.prinorix.ui.adapter.holder;

import android.view.View;
import android.widget.LinearLayout;

import com.prinorix.R;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.manager.configuration.Row;
import com.prinorix.ui.view.custom.RoundRectLayout;
import com.prinorix.utils.Size;
import com.prinorix.utils.Utils;

/**
 * A thumbnail sized by the row's format (a grid share in a grid) with the title below it.
 */
public class EpisodeViewHolder extends BaseItemViewHolder {

    public EpisodeViewHolder(Arguments arguments) {
        // Sets the type on the shared Arguments before the base constructor runs.
        super(arguments.setType(HolderType.EPISODE));
    }

    @Override
    public void update(int position, CODESContentObject data, Row row) {
        super.update(position, data, row);
        RoundRectLayout layout = itemView.findViewById(R.id.item_layout);
        if (layout != null) {
            applyThemeForImageLayout(layout);
            View title = itemView.findViewById(R.id.itemTitle);
            if (title != null) {
                // Runs after applyThemeForImageLayout has set the new layout params, so the title
                // copies the width just computed for this format.
                title.getLayoutParams().width = layout.getLayoutParams().width;
            }
        }
    }

    void applyThemeForImageLayout(final RoundRectLayout layout) {
        // The size comes from the current format, which super.update may just have replaced with
        // the row's format, so this call must stay after super.update.
        Size size = format.getRowSizePx(arguments.getScaleFactor(), arguments.isInCollection());
        layout.setLayoutParams(new LinearLayout.LayoutParams(size.getWidth(), size.getHeight()));
        // For example, 320 by 180 px gives a ratio of about 1.78. The division is done in double,
        // so the ratio isn't truncated to 1.
        layout.setAspectRatio((double) size.getWidth() / size.getHeight());
        if (roundCorners) {
            layout.setCornerRadius(contentThumbRadius);
        }
        if (contentBorderEnabled) {
            layout.setBorderPx(borderColor, borderThicknessPx);
        }
        // The shadow is set even when no theme exists. In that case both the color and the radius
        // fall back to 0.
        layout.setShadow(Utils.adjustAlpha(shadowColor, shadowOpacity), shadowRadius);
    }
}
