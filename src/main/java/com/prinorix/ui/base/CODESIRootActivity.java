package com.prinorix.ui.base;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * What fragments ask of the root screen: full-screen fragments over it, the drawer and the tool bars.
 */
public interface CODESIRootActivity {

    void refreshMenu();

    void lockDrawer();

    void unlockDrawer();

    void updateSectionToolbar();

    void replaceFragment(Fragment fragment, boolean addToBackStack, @Nullable String tag);

    void addFragment(Fragment fragment, boolean addToBackStack, @Nullable String tag);
}
