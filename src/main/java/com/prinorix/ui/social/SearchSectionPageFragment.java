/*
 * Shows a query field for the search section. When the user submits a non-empty query, it asks the
 * main activity to show the search results for it.
 */
package com.prinorix.ui.social;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prinorix.R;
import com.prinorix.manager.configuration.Section;
import com.prinorix.ui.CODESMainActivity;
import com.prinorix.ui.search.SearchFragment;

/**
 * The search section: a query field whose search opens the results (SearchFragment) over the section.
 */
public class SearchSectionPageFragment extends Fragment {

    private static final String ARG_SECTION = "section";
    private static final String ARG_PAGE = "page";

    public static Fragment newInstance(Section section, int currentPage) {
        SearchSectionPageFragment fragment = new SearchSectionPageFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SECTION, section);
        args.putInt(ARG_PAGE, currentPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_section, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EditText query = view.findViewById(R.id.search_query);
        // Accepts the keyboard's search action or a hardware Enter on key down. Because && binds
        // tighter than ||, the null check guards only the key test, and an Enter key up returns
        // false.
        query.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Trimming makes a query of only spaces count as empty.
                search(v.getText().toString().trim());
                // Returning true consumes the action even when search ignores the query.
                return true;
            }
            return false;
        });
    }

    private void search(String query) {
        // A blank query, or a host other than CODESMainActivity, does nothing.
        if (!query.isEmpty() && getActivity() instanceof CODESMainActivity) {
            ((CODESMainActivity) getActivity()).show(SearchFragment.newInstance(query), true, "SearchFragment");
        }
    }
}
