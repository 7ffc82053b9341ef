/*
 * Hosts a search results list for one query and shows an empty-result text when that list reports
 * nothing found. The list reports back through a listener that onAttachFragment sets on each
 * attached search-list child. This also covers a child restored after recreation.
 */
package com.prinorix.ui.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prinorix.R;
import com.prinorix.entity.Video;
import com.prinorix.utils.CODESViewUtils;

/**
 * The episodes found for a query, or a "no results" text when the search finds none.
 */
public class SearchFragment extends Fragment {

    public interface OnSearchCompletedListener {
        void onSearchCompleted(boolean found);
    }

    private static final String PARAM_QUERY = "param_query";

    public static SearchFragment newInstance(String query) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_QUERY, query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttachFragment(@NonNull Fragment childFragment) {
        super.onAttachFragment(childFragment);
        if (childFragment instanceof BaseSearchListFragment) {
            ((BaseSearchListFragment) childFragment).searchCompletedListener = this::onSearchCompleted;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the restored child is already in the container, so a new one is added
        // only when the container is empty, which avoids a second results list.
        if (getChildFragmentManager().findFragmentById(R.id.searchResults) == null) {
            // Without arguments, the query passed on is null.
            String query = getArguments() != null ? getArguments().getString(PARAM_QUERY) : null;
            getChildFragmentManager().beginTransaction()
                    .add(R.id.searchResults, SearchEpisodeListFragment.newInstance(getString(R.string.rows_episodes_title), query, Video.VIDEO_TYPE_EPISODE))
                    .commit();
        }
    }

    private void onSearchCompleted(boolean found) {
        // found=false makes searchEmpty visible and true hides it; when there is no view, a null
        // view is passed.
        CODESViewUtils.setVisibility(getView() != null ? getView().findViewById(R.id.searchEmpty) : null, found ? View.GONE : View.VISIBLE);
    }
}
