/*
 * Child screen that lays out a section's rows in one of two modes chosen at creation. Without
 * columns it adds a single CODESPageFragment with rowIndex -1 to "pageContainer" and never sets up
 * the ViewPager; with columns the ViewPager gets one CODESPageFragment per section item.
 * setCurrentPage, refresh and scrollCurrentPageToTopOrRefresh act on the pages it has created.
 */
package com.prinorix.ui.base.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prinorix.R;
import com.prinorix.manager.configuration.Section;
import com.prinorix.ui.base.single.SectionPageFragment;

import java8.util.Optional;

/**
 * The pages of a section: one page with all its rows, or in columns mode a page per row, swiped
 * sideways.
 */
public class CODESPagerFragment extends Fragment {

    private static final String PARAM_SECTION = "param_section";
    private static final String PARAM_COLUMNS = "param_columns";
    private static final String PARAM_PAGE = "param_page";

    private Section section;
    private boolean columns;
    private int page;
    private ViewPager viewPager;

    public static CODESPagerFragment newInstance(Section section, boolean columns, int page) {
        CODESPagerFragment fragment = new CODESPagerFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_SECTION, section);
        args.putBoolean(PARAM_COLUMNS, columns);
        args.putInt(PARAM_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            section = (Section) getArguments().getSerializable(PARAM_SECTION);
            columns = getArguments().getBoolean(PARAM_COLUMNS);
            // Without arguments the section stays null, the mode is single-page and the page is 0.
            page = getArguments().getInt(PARAM_PAGE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pager, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.viewPager);
        if (!columns) {
            // The check keeps a restored page instead of adding another on recreation.
            if (getChildFragmentManager().findFragmentById(R.id.pageContainer) == null) {
                getChildFragmentManager().beginTransaction()
                        .add(R.id.pageContainer, CODESPageFragment.newInstance(section, -1))
                        .commit();
            }
            return;
        }
        // Counted once here; later changes to the section's items do not change the page count
        // until the view is built again, and no section or items gives 0 pages.
        final int count = section != null && section.getItems() != null ? section.getItems().size() : 0;
        viewPager.setVisibility(View.VISIBLE);
        // Pages live in the child manager; the adapter keeps only nearby pages alive and restores
        // their saved state.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return CODESPageFragment.newInstance(section, position);
            }

            @Override
            public int getCount() {
                return count;
            }
        });
        // ViewPager clamps the index to the pages that exist: page 5 with 3 rows shows the third
        // page.
        viewPager.setCurrentItem(page);
    }

    public void setCurrentPage(int page) {
        // Kept for the next view creation; only columns mode moves the ViewPager, since
        // single-page mode has nothing to move to.
        this.page = page;
        if (columns && viewPager != null) {
            viewPager.setCurrentItem(page);
        }
    }

    public void scrollCurrentPageToTopOrRefresh() {
        getCurrentPage().ifPresent(SectionPageFragment::scrollToTopOrRefresh);
    }

    public void refresh() {
        // Refreshes every page fragment the child manager holds, including off-screen pages the
        // pager keeps.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof SectionPageFragment) {
                ((SectionPageFragment) fragment).refresh();
            }
        }
    }

    /**
     * @return The page shown: the only one, or the pager's primary page in columns mode.
     */
    private Optional<SectionPageFragment> getCurrentPage() {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            // isMenuVisible marks the primary page, since FragmentStatePagerAdapter turns menu
            // visibility on only for it; the first match in the manager's order wins.
            if (fragment instanceof SectionPageFragment && (!columns || fragment.isMenuVisible())) {
                return Optional.of((SectionPageFragment) fragment);
            }
        }
        return Optional.empty();
    }
}
