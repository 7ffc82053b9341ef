/*
 * TV section screen: the parent puts the pager into the TV layout, which must also hold
 * "tv_banner". While resumed it listens on the default EventBus; footer updates pass the event's
 * item to the banner and row data updates make every loaded page refresh.
 */
package com.prinorix.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prinorix.R;
import com.prinorix.event.tv.RowsDataUpdatedEvent;
import com.prinorix.event.tv.UpdateFooterEvent;
import com.prinorix.manager.configuration.Section;
import com.prinorix.ui.base.pager.CODESPagerFragment;
import com.prinorix.ui.view.custom.tv.TVBanner;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The section screen on TV: the banner of the selected item above the same rows as the default
 * screen.
 */
public class CODESTvSectionFragment extends CODESSectionFragment {

    private TVBanner banner;

    public static CODESTvSectionFragment newInstance(Section section) {
        CODESTvSectionFragment fragment = new CODESTvSectionFragment();
        fragment.setArguments(arguments(section));
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This layout must contain "section_pager_container", since the parent adds the pager
        // there.
        return inflater.inflate(R.layout.fragment_tv_section, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up after the parent's setup; handlers need it, and none run before onResume
        // registers them.
        banner = view.findViewById(R.id.tv_banner);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so events sent while paused are not
        // delivered and registration stays balanced.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateFooter(UpdateFooterEvent event) {
        banner.updateObject(event.getItem());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRowsDataUpdated(RowsDataUpdatedEvent event) {
        // Nothing happens if the container holds no pager yet.
        Fragment pager = getChildFragmentManager().findFragmentById(R.id.section_pager_container);
        if (pager instanceof CODESPagerFragment) {
            ((CODESPagerFragment) pager).refresh();
        }
    }
}
