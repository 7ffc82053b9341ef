/*
 * Supplies the phone and tablet form: inflates fragment_form, builds each field as a plain
 * CodesFieldLayout, and does nothing extra with each created field view.
 */
package com.prinorix.ui.tools.account;

import android.view.View;

import com.prinorix.R;
import com.prinorix.ui.view.custom.CodesFieldLayout;

/**
 * A configured form on phones and tablets.
 */
public class FormFragment extends AbstractFormFragment {

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_form;
    }

    @Override
    protected void onFieldCreated(View fieldView) {
    }

    @Override
    protected CodesFieldLayout createFieldLayout() {
        return new CodesFieldLayout(requireContext());
    }
}
