package com.prinorix.ui.tools.account;

import android.view.View;

/**
 * A configured form on TV, where every row can take the focus.
 */
public class TVFormFragment extends FormFragment {

    @Override
    protected void onFieldCreated(View fieldView) {
        fieldView.setFocusable(true);
    }
}
