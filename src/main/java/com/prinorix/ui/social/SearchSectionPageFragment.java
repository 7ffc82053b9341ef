package com.prinorix.ui.social;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.Video;
import com.prinorix.manager.configuration.Section;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.network.ContentResponseContainer;
import com.prinorix.network.exception.DataRequestException;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The search section: a query field and the videos the server finds for it; a found video tapped is routed.
 */
public class SearchSectionPageFragment extends Fragment {

    private static final String ARG_SECTION = "section";
    private static final String ARG_PAGE = "page";

    private final List<Video> results = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;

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
        emptyView = view.findViewById(R.id.search_empty);
        ListView list = view.findViewById(R.id.search_results);
        adapter = new ArrayAdapter<>(view.getContext(), R.layout.item_misc_text, R.id.misc_item_text, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, v, position, id) -> RoutingManager.route(results.get(position)));
        EditText query = view.findViewById(R.id.search_query);
        query.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                search(v.getText().toString().trim());
                return true;
            }
            return false;
        });
    }

    private void search(String query) {
        if (query.isEmpty()) {
            return;
        }
        App.graph().apiClient().searchEpisode(query, null, 0, this::onResults);
    }

    private void onResults(ContentResponseContainer<Video> container) {
        results.clear();
        try {
            results.addAll(container.getData().getObjects());
        } catch (DataRequestException e) {
            Timber.w("search failed: %s", e.getMessage());
        }
        if (adapter == null || getView() == null) {
            return;
        }
        adapter.clear();
        for (Video video : results) {
            adapter.add(video.getName());
        }
        emptyView.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
