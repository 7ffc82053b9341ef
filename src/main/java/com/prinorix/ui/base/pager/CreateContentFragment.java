package com.prinorix.ui.base.pager;

import com.prinorix.manager.configuration.Section;
import com.prinorix.ui.base.CODESSectionFragment;

/**
 * The "post" section, where the user creates content: its configured rows.
 */
public class CreateContentFragment extends CODESSectionFragment {

    public static CreateContentFragment newInstance(Section section) {
        CreateContentFragment fragment = new CreateContentFragment();
        fragment.setArguments(arguments(section));
        return fragment;
    }
}
