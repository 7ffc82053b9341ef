/*
 * Default section screen: a fixed layout whose container gets one non-columns pager starting at
 * page 0, so all the section's rows show on a single page.
 */
package com.prinorix.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prinorix.R;
import com.prinorix.manager.configuration.Section;
import com.prinorix.ui.base.pager.CODESPagerFragment;

/**
 * The default section screen: its rows on one page (a CODESPagerFragment, the first child).
 * Child screens of the section are added over it by the main activity.
 */
public class CODESSectionFragment extends CODESBaseSectionFragment {

    /**
     * The arguments carry only the section; the page and columns values are fixed in
     * onViewCreated.
     */
    public static CODESSectionFragment newInstance(Section section) {
        CODESSectionFragment fragment = new CODESSectionFragment();
        fragment.setArguments(arguments(section));
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_section, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Skipping the add when a child is already there keeps a restored pager instead of
        // stacking a second one.
        if (getChildFragmentManager().findFragmentById(R.id.section_pager_container) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.section_pager_container, CODESPagerFragment.newInstance(section, false, 0))
                    .commit();
        }
    }
}
