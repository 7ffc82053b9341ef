/*
 * Columns section screen: it uses the shared section layout and, once its view exists, has the
 * base add a pager with a page per row, opening at the page from its arguments.
 */
package com.prinorix.ui.base.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prinorix.R;
import com.prinorix.manager.configuration.Section;

/**
 * A "columns" section: a page per row, starting at the given page.
 */
public class CODESPagerSectionFragment extends BasePagerSectionFragment {

    public static CODESPagerSectionFragment newInstance(Section section, int currentPage) {
        CODESPagerSectionFragment fragment = new CODESPagerSectionFragment();
        Bundle args = arguments(section);
        args.putInt(PARAM_PAGE, currentPage);
        fragment.setArguments(args);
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
        // On recreation the restored pager is found and kept, and with no refresh flag its pages
        // are not reloaded.
        setUpContent();
    }

    @Override
    protected boolean isColumns() {
        return true;
    }
}
