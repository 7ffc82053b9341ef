/*
 * Lists the configured sections by title for TV and routes to the one chosen. When the view is
 * created it reads the sections once and builds the titles in the same order, so a clicked
 * position indexes the matching section; the list then takes focus for the remote. A click first
 * pops the menu off the back stack, then routes to the section.
 */
package com.prinorix.ui.tools.tv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prinorix.R;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Section;
import com.prinorix.manager.routing.RoutingManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The TV menu: the configured sections in a list; choosing one closes the menu and goes to it.
 */
public class TVMenuFragment extends Fragment {

    public static final String TAG = "TVMenuFragment";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tv_menu, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final List<Section> sections = ConfigurationManager.getSections();
        List<String> titles = new ArrayList<>();
        for (Section section : sections) {
            titles.add(section.getTitle());
        }
        ListView list = view.findViewById(R.id.tv_menu_list);
        list.setAdapter(new ArrayAdapter<>(view.getContext(), R.layout.item_misc_text, R.id.misc_item_text, titles));
        // Closing before routing leaves the section's screen, not the menu, on top.
        list.setOnItemClickListener((parent, v, position, id) -> {
            closeMenu();
            RoutingManager.route("section", sections.get(position).getSection());
        });
        list.requestFocus();
    }

    public void closeMenu() {
        // requireFragmentManager throws when the fragment is not attached, so a detached menu does
        // nothing here.
        if (isAdded()) {
            // Pops the back-stack entry named TAG together with every entry above it.
            requireFragmentManager().popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
