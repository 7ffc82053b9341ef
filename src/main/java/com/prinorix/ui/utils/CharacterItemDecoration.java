/*
 * Gives every RecyclerView item the same offset on all four sides.
 */
package com.prinorix.ui.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same space on each side of every item.
 */
public class CharacterItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacingPx;

    public CharacterItemDecoration(int spacingPx) {
        this.spacingPx = spacingPx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Each item adds its own offset, so two neighbours end up 2 × spacingPx apart while the
        // list edges get it once.
        outRect.set(spacingPx, spacingPx, spacingPx, spacingPx);
    }
}
