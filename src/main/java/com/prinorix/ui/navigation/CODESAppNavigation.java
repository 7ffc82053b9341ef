/*
 * Gives the root screen one navigation object whose calls all pass unchanged to the strategy given
 * at construction. The screen's code therefore stays the same whichever strategy builds the menu
 * and drawer. setUpUI must run first for a strategy such as the drawer one, which finds its views
 * there.
 */
package com.prinorix.ui.navigation;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;

import com.prinorix.manager.configuration.Section;

/**
 * The root screen's navigation, carried out by a {@link INavigationStrategy}.
 */
public class CODESAppNavigation {
    /**
     * Set once in the constructor; nothing here checks it for null.
     */
    private final INavigationStrategy strategy;

    public CODESAppNavigation(INavigationStrategy strategy) {
        this.strategy = strategy;
    }

    @LayoutRes
    public int getMainLayoutResId() {
        return strategy.getMainLayoutResId();
    }

    public void setUpUI(AppCompatActivity activity, INavigationStrategy.OnSectionChangeListener listener) {
        strategy.setUpUI(activity, listener);
    }

    public void goToSection(Section section) {
        strategy.goToSection(section);
    }

    public void goToGroup(Section section, int childIndex) {
        strategy.goToGroup(section, childIndex);
    }

    public void refreshMenu() {
        strategy.refreshMenu();
    }

    public void lockDrawer() {
        strategy.lockDrawer();
    }

    public void unLockDrawer() {
        strategy.unLockDrawer();
    }

    public void clearNotificationBadge() {
        strategy.clearNotificationBadge();
    }

    public boolean tryCloseDrawer() {
        return strategy.tryCloseDrawer();
    }

    public void openDrawer() {
        strategy.openDrawer();
    }
}
