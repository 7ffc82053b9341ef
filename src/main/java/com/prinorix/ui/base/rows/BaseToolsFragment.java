/*
 * Shared groundwork for form screens. onCreate turns the configured theme into a margin, a text
 * color and four button gradient colors, which subclasses read when styling their views.
 * updateToolBar wires up the title and back button, while popBackStackSafely and
 * getParentFragmentManagerSafely guard use of the fragment manager. showProgress and hideProgress
 * manage a single non-cancelable dialog held in a field, and onDestroy dismisses it so no dialog
 * outlives the fragment. The keyboard helpers go through the activity's input method service.
 */
package com.prinorix.ui.base.rows;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prinorix.R;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.utils.Utils;

import java8.util.Optional;

/**
 * Base of the tool screens (forms): theme colors, a tool bar with the title and a back button,
 * a progress indicator that works before the view exists, and keyboard helpers.
 */
public abstract class BaseToolsFragment extends Fragment {
    /**
     * Read when the instance is constructed; it is empty when no theme is configured, and onCreate
     * then falls back to fixed defaults.
     */
    protected Optional<Theme> theme = ConfigurationManager.getTheme();
    /**
     * Subclasses set this before calling updateToolBar; a null title leaves the title view empty.
     */
    protected String title;
    protected int edgeMarginPx;
    protected int textColor;
    protected int buttonEnabledUpperGradient;
    protected int buttonEnabledLowerGradient;
    protected int buttonDisabledUpperGradient;
    protected int buttonDisabledLowerGradient;

    private Dialog progressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults are a 16 dp margin, white text and a gray button. The enabled gradient runs
        // from the button color to a darker shade, and the disabled pair is the same two colors at
        // 35% alpha.
        edgeMarginPx = theme.map(Theme::getEdgeMarginPx).orElse(Utils.convertDpToPixels(16));
        textColor = theme.map(Theme::getTextColor).orElse(Color.WHITE);
        int buttonColor = theme.map(Theme::getAppColor).orElse(Color.GRAY);
        buttonEnabledUpperGradient = buttonColor;
        buttonEnabledLowerGradient = darker(buttonColor);
        buttonDisabledUpperGradient = Utils.adjustAlpha(buttonColor, 0.35f);
        buttonDisabledLowerGradient = Utils.adjustAlpha(darker(buttonColor), 0.35f);
    }

    @Override
    public void onDestroy() {
        // Dismisses a progress dialog that is still showing, so it does not stay on screen after
        // the fragment is destroyed.
        hideProgress();
        super.onDestroy();
    }

    /**
     * Shows the title in the view's tool bar; its back button leaves the screen.
     */
    protected void updateToolBar(View view) {
        // A null view, for example before onCreateView, is ignored; layouts without tools_title or
        // tools_back skip that part, so screens without a tool bar can call this too.
        if (view == null) {
            return;
        }
        TextView titleView = view.findViewById(R.id.tools_title);
        if (titleView != null) {
            titleView.setText(title);
            titleView.setTextColor(textColor);
        }
        TextView backView = view.findViewById(R.id.tools_back);
        if (backView != null) {
            backView.setTextColor(textColor);
            backView.setOnClickListener(v -> popBackStackSafely());
        }
    }

    protected void showProgress() {
        Context context = getActivity();
        // Without an activity there is no window for a dialog. A dialog that is already showing is
        // kept, so repeated calls never stack a second one.
        if (context == null || (progressDialog != null && progressDialog.isShowing())) {
            return;
        }
        progressDialog = new Dialog(context);
        progressDialog.setContentView(new ProgressBar(context));
        // Back cannot dismiss it; only hideProgress closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    protected void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field lets the next showProgress create a fresh dialog, and makes a
            // second hideProgress call do nothing.
            progressDialog = null;
        }
    }

    protected void hideKeyboard() {
        if (getActivity() == null) {
            return;
        }
        // Falls back to the fragment's root view when nothing has focus; the view only supplies
        // the window token that the keyboard is closed for.
        View focused = getActivity().getCurrentFocus() != null ? getActivity().getCurrentFocus() : getView();
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focused != null && manager != null) {
            manager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    protected void showKeyboard(View view) {
        if (getActivity() == null || view == null) {
            return;
        }
        // Focus is requested first because showSoftInput acts on the view that has focus; with
        // SHOW_IMPLICIT the system may decline to open the keyboard.
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * @return The fragment manager this fragment is in; empty when it is not added.
     */
    protected Optional<FragmentManager> getParentFragmentManagerSafely() {
        // The isAdded check yields empty while the fragment is not added, even if
        // getFragmentManager would return a manager.
        return Optional.ofNullable(isAdded() ? getFragmentManager() : null);
    }

    /**
     * Leaves this screen: pops the top back stack entry unless the state is already saved.
     */
    protected void popBackStackSafely() {
        // Popping after the state is saved would throw, so the back tap is dropped then; a
        // detached fragment with no manager also does nothing.
        FragmentManager manager = getFragmentManager();
        if (manager != null && !manager.isStateSaved()) {
            manager.popBackStack();
        }
    }

    /**
     * Each color channel is scaled to three quarters and alpha is kept; for example, Color.GRAY,
     * with 136 per channel, becomes 102 per channel.
     */
    private static int darker(int color) {
        return Color.argb(Color.alpha(color), Color.red(color) * 3 / 4, Color.green(color) * 3 / 4, Color.blue(color) * 3 / 4);
    }
}
