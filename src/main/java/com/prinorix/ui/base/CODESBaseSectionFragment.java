/*
 * Common base of section screens: when created it reads theme values with defaults and, if its
 * arguments carry a section, keeps it and its title. Subclasses use the title for the activity
 * tool bar, a progress bar they assign for loading state, and helpers that hide the keyboard and
 * leave the screen. Nothing here inflates a view.
 */
package com.prinorix.ui.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Section;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.Utils;

import java8.util.Optional;

/**
 * Base of the section screens: the section (from the arguments), its title in the tool bar and the
 * theme values.
 */
public class CODESBaseSectionFragment extends Fragment implements ToolBarListener {

    protected static final String PARAM_SECTION = "param_section";

    protected Optional<Theme> theme = ConfigurationManager.getTheme();
    protected Section section;
    protected String title;
    protected FontManager fontManager;
    protected int textColor;
    protected int appColor;
    protected int edgeMarginPx;
    /**
     * Stays null here; subclasses assign it, e.g. BasePagerSectionFragment from
     * "section_progress".
     */
    protected ProgressBar progressBar;

    /**
     * A bundle holding only the section; subclasses add their own keys to it.
     */
    protected static Bundle arguments(Section section) {
        Bundle args = new Bundle();
        args.putSerializable(PARAM_SECTION, section);
        return args;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fontManager = App.graph().fontManager();
        textColor = theme.map(Theme::getTextColor).orElse(Color.WHITE);
        appColor = theme.map(Theme::getAppColor).orElse(Color.RED);
        edgeMarginPx = theme.map(Theme::getEdgeMarginPx).orElse(Utils.convertDpToPixels(16));
        // Without a section, section and title stay null and onUpdateToolBar leaves the tool bar
        // alone.
        if (getArguments() != null && getArguments().getSerializable(PARAM_SECTION) != null) {
            section = (Section) getArguments().getSerializable(PARAM_SECTION);
            title = section.getTitle();
        }
    }

    public Section getSection() {
        return section;
    }

    /**
     * Shows this screen's title in the activity's tool bar.
     */
    @Override
    public void onUpdateToolBar() {
        Toolbar toolbar = getActivity() != null ? getActivity().findViewById(R.id.codes_tool_bar) : null;
        // isVisible is false while the fragment is hidden or not yet added, so a screen in the
        // background does not set its title over the one in front.
        if (toolbar != null && title != null && isVisible()) {
            toolbar.setTitle(title);
        }
    }

    /**
     * The view is not used; it only forwards to onUpdateToolBar.
     */
    protected void updateToolBar(View view) {
        onUpdateToolBar();
    }

    protected void showProgress() {
        CODESViewUtils.setVisibility(progressBar, View.VISIBLE);
    }

    protected void hideProgress() {
        CODESViewUtils.setVisibility(progressBar, View.GONE);
    }

    protected void hideKeyboard() {
        View view = getView();
        if (view != null && getActivity() != null) {
            // Needs an attached view for its window token; flags 0 asks for no special hide
            // behavior.
            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Leaves this screen by popping its back stack entry, unless the state is already saved.
     */
    protected void popBackStackSafely() {
        FragmentManager manager = getFragmentManager();
        // popBackStack after the state is saved throws IllegalStateException, so the pop is
        // skipped instead; getFragmentManager is null when not attached.
        if (manager != null && !manager.isStateSaved()) {
            manager.popBackStack();
        }
    }
}
