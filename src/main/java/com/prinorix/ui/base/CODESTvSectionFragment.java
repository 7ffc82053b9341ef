package com.prinorix.ui.base;

import com.prinorix.manager.configuration.Section;

/**
 * The section screen on TV: the same rows as the default screen.
 */
public class CODESTvSectionFragment extends CODESSectionFragment {

    public static CODESTvSectionFragment newInstance(Section section) {
        CODESTvSectionFragment fragment = new CODESTvSectionFragment();
        fragment.setArguments(arguments(section));
        return fragment;
    }
}
