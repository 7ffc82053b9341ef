package com.prinorix.ui.base.single;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.prinorix.R;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.configuration.Section;
import com.prinorix.ui.base.rows.BaseRowFragment;
import com.prinorix.ui.base.rows.RowFragment;
import com.prinorix.utils.CODESViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One page of a section: a row fragment per configured row (or only the row at the given index),
 * stacked in a vertical scroll below the section's header. When every row has reported and none
 * has content, the empty text shows.
 */
public class SectionPageFragment extends Fragment {

    protected static final String PARAM_SECTION = "param_section";
    protected static final String PARAM_ROW_INDEX = "param_row_index";
    // Row containers get fixed ids so restored row fragments find their container again.
    private static final int ROW_CONTAINER_ID = 0x00f10000;

    protected Section section;
    private List<Row> rows = new ArrayList<>();
    private ScrollView scrollView;
    private View emptyView;
    private int reportedRows;
    private boolean anyContent;

    public static SectionPageFragment newInstance(Section section) {
        SectionPageFragment fragment = new SectionPageFragment();
        fragment.setArguments(arguments(section, -1));
        return fragment;
    }

    protected static Bundle arguments(Section section, int rowIndex) {
        Bundle args = new Bundle();
        args.putSerializable(PARAM_SECTION, section);
        args.putInt(PARAM_ROW_INDEX, rowIndex);
        return args;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            section = (Section) getArguments().getSerializable(PARAM_SECTION);
            int rowIndex = getArguments().getInt(PARAM_ROW_INDEX, -1);
            if (section != null && section.getItems() != null) {
                rows = rowIndex >= 0 && rowIndex < section.getItems().size()
                        ? Collections.singletonList(section.getItems().get(rowIndex))
                        : section.getItems();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_section_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollView = view.findViewById(R.id.pageScroll);
        emptyView = view.findViewById(R.id.pageEmptyText);
        LinearLayout listGroups = view.findViewById(R.id.listGroups);
        // The section's header video overlays the top of the page.
        listGroups.setPadding(0, CODESViewUtils.headerVideoSize(section, ConfigurationManager.getTheme()).getHeight(), 0, 0);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < rows.size(); i++) {
            FrameLayout rowContainer = new FrameLayout(view.getContext());
            rowContainer.setId(ROW_CONTAINER_ID + i);
            listGroups.addView(rowContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (getChildFragmentManager().findFragmentByTag(rowTag(i)) == null) {
                transaction.add(rowContainer.getId(), RowFragment.newInstance(rows.get(i), true, i), rowTag(i));
            }
        }
        transaction.commit();
    }

    private static String rowTag(int index) {
        return "row" + index;
    }

    /**
     * Called by each row when its content arrives; hasContent is false for an empty or failed row.
     */
    public void checkIfNotEmpty(boolean hasContent) {
        reportedRows++;
        anyContent |= hasContent;
        CODESViewUtils.setVisibility(emptyView, !anyContent && reportedRows >= rows.size() ? View.VISIBLE : View.GONE);
    }

    /**
     * Scrolls a scrolled page back to the top; a page at the top reloads its rows.
     */
    public void scrollToTopOrRefresh() {
        if (scrollView != null && scrollView.getScrollY() > 0) {
            scrollView.smoothScrollTo(0, 0);
        } else {
            refresh();
        }
    }

    public void refresh() {
        reportedRows = 0;
        anyContent = false;
        CODESViewUtils.setVisibility(emptyView, View.GONE);
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof BaseRowFragment && fragment.getView() != null) {
                ((BaseRowFragment) fragment).onRefresh();
            }
        }
    }
}
