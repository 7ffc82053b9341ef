package com.prinorix.ui.navigation;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;

import com.prinorix.manager.configuration.Section;

/**
 * How the root screen lets the user move between the configured sections.
 */
public interface INavigationStrategy {

    /**
     * Hears the user's moves between sections and the drawer opening and closing.
     */
    interface OnSectionChangeListener {
        void onSectionSelected(Section rootSection, int currentPage);

        void onSectionReSelected(Section rootSection, int currentPage);

        void onSectionUnSelected(Section section, int position);

        void onDrawerOpened();

        void onDrawerClosed();
    }

    @LayoutRes
    int getMainLayoutResId();

    void setUpUI(AppCompatActivity activity, OnSectionChangeListener listener);

    void goToSection(Section section);

    void goToGroup(Section section, int childIndex);

    void refreshMenu();

    void lockDrawer();

    void unLockDrawer();

    void clearNotificationBadge();

    /**
     * @return true when an open drawer was closed.
     */
    boolean tryCloseDrawer();

    void openDrawer();
}
