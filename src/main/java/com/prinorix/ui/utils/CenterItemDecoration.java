package com.prinorix.ui.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces a grid evenly: each of the columns gets an equal share of the width, and the item sits
 * centred in its share.
 */
public class CenterItemDecoration extends RecyclerView.ItemDecoration {

    private final int itemsPerRow;
    private final int widthPx;

    public CenterItemDecoration(int itemsPerRow, int widthPx) {
        this.itemsPerRow = Math.max(1, itemsPerRow);
        this.widthPx = widthPx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemWidth = view.getLayoutParams() != null ? view.getLayoutParams().width : 0;
        int share = widthPx / itemsPerRow;
        int side = itemWidth > 0 && itemWidth < share ? (share - itemWidth) / 2 : 0;
        outRect.set(side, side / 2, side, side / 2);
    }
}
