/*
 * Hosts every section as one page of a ViewPager. The section list arrives serialized in the
 * arguments, onCreate restores it, and the adapter builds a SectionPageFragment for each position
 * on demand. Because FragmentStatePagerAdapter runs on the child fragment manager, pages away from
 * the current one may be destroyed with their state saved, and are rebuilt from their section when
 * swiped back to.
 */
package com.prinorix.ui.base.single;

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

import java.util.ArrayList;

/**
 * All sections in one container, a page each, swiped sideways.
 */
public class SectionPagerFragment extends Fragment {

    private static final String PARAM_SECTIONS = "param_sections";

    /**
     * Empty until onCreate, and it stays empty when the arguments lack the list, giving a pager
     * with no pages.
     */
    private ArrayList<Section> sections = new ArrayList<>();

    public static SectionPagerFragment newInstance(ArrayList<Section> sections) {
        SectionPagerFragment fragment = new SectionPagerFragment();
        Bundle args = new Bundle();
        // Takes an ArrayList rather than a List, because putSerializable needs a Serializable
        // type.
        args.putSerializable(PARAM_SECTIONS, sections);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The cast is unchecked because the bundle returns only Serializable, so the element type
     * cannot be verified.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().getSerializable(PARAM_SECTIONS) != null) {
            sections = (ArrayList<Section>) getArguments().getSerializable(PARAM_SECTIONS);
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
        ViewPager viewPager = view.findViewById(R.id.viewPager);
        viewPager.setVisibility(View.VISIBLE);
        // Uses the child fragment manager so the pages belong to this fragment and go away with
        // it.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Each call makes a new page; the adapter asks only for positions below getCount.
                return SectionPageFragment.newInstance(sections.get(position));
            }

            @Override
            public int getCount() {
                return sections.size();
            }
        });
    }
}
