/*
 * Base for section screens whose pages live in a child CODESPagerFragment. It remembers the page
 * to show, from its arguments or setUpPage, and creates the pager in setUpContent once view and
 * section exist; later calls only refresh when asked. Subclasses decide columns mode.
 */
package com.prinorix.ui.base.pager;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prinorix.R;
import com.prinorix.ui.base.CODESBaseSectionFragment;

/**
 * A section screen whose rows sit in a CODESPagerFragment put into the view "section_pager_container"
 * by setUpContent; the progress view is "section_progress".
 */
public abstract class BasePagerSectionFragment extends CODESBaseSectionFragment {

    protected static final String PARAM_PAGE = "param_page";

    protected int currentPage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key gives 0, the first page.
            currentPage = getArguments().getInt(PARAM_PAGE);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.section_progress);
    }

    /**
     * False means one page with all rows.
     */
    protected boolean isColumns() {
        return false;
    }

    /**
     * Moves the section to the page.
     */
    public void setUpPage(int page) {
        // Stored first so a pager created later starts on this page.
        currentPage = page;
        CODESPagerFragment pager = getPager();
        if (pager != null) {
            pager.setCurrentPage(page);
        }
    }

    protected void setUpContent() {
        setUpContent(false);
    }

    /**
     * Puts the section's pages in place; with refresh, pages already shown reload their rows.
     */
    protected void setUpContent(boolean refresh) {
        CODESPagerFragment pager = getPager();
        // With a pager present nothing is re-added; otherwise it is added only when section, view
        // and container all exist, so calls before onViewCreated do nothing.
        if (pager != null) {
            if (refresh) {
                pager.refresh();
            }
        } else if (section != null && getView() != null && getView().findViewById(R.id.section_pager_container) != null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.section_pager_container, CODESPagerFragment.newInstance(section, isColumns(), currentPage))
                    .commit();
        }
    }

    /**
     * Null when the container is empty or holds another kind of fragment.
     */
    private CODESPagerFragment getPager() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.section_pager_container);
        return fragment instanceof CODESPagerFragment ? (CODESPagerFragment) fragment : null;
    }
}
