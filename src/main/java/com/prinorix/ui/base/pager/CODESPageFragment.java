package com.prinorix.ui.base.pager;

import com.prinorix.manager.configuration.Section;
import com.prinorix.ui.base.single.SectionPageFragment;

/**
 * A page of a section's pager: all the section's rows, or one row (a column) when rowIndex is 0 or
 * more.
 */
public class CODESPageFragment extends SectionPageFragment {

    /**
     * Pulls to refresh closer together than this (milliseconds) are ignored.
     */
    public static final long PULL_TO_REFRESH_INTERVAL = 30000;

    public static CODESPageFragment newInstance(Section section, int rowIndex) {
        CODESPageFragment fragment = new CODESPageFragment();
        fragment.setArguments(arguments(section, rowIndex));
        return fragment;
    }
}
