/*
 * Builds a start-side drawer that lists the configured sections, leaving out comments. It turns
 * drawer clicks and goToSection/goToGroup calls into listener callbacks. setUpUI must run before
 * the other methods, except getMainLayoutResId, because it finds the drawer, list, tool bar and
 * badge views and stores the listener. The private select method handles every pick of a section
 * that is in the drawer, keeping currentPosition, the tool bar title and the list's checked row in
 * step. currentPosition indexes the filtered sections list, and -1 means no drawer row is
 * selected.
 */
package com.prinorix.ui.navigation;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.prinorix.R;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Section;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.utils.SharedPreffUtils;

import java.util.ArrayList;
import java.util.List;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import timber.log.Timber;

/**
 * Navigation by a drawer that lists the configured sections, opened from the tool bar.
 */
public class DrawerNavStrategy implements INavigationStrategy {
    private static final String NOTIFICATIONS_SECTION = "notifications";

    private OnSectionChangeListener listener;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private Toolbar toolbar;
    private View badge;
    /**
     * The sections shown, in drawer order; list positions and currentPosition both index into it.
     */
    private List<Section> sections = new ArrayList<>();
    private int currentPosition = -1;

    /**
     * Forwards the drawer opening and closing to the listener; being a single instance lets
     * setUpUI remove it before adding it again.
     */
    private final DrawerLayout.DrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener() {
        @Override
        public void onDrawerOpened(@NonNull View drawerView) {
            listener.onDrawerOpened();
        }

        @Override
        public void onDrawerClosed(@NonNull View drawerView) {
            listener.onDrawerClosed();
        }
    };

    public DrawerNavStrategy() {
    }

    @Override
    public int getMainLayoutResId() {
        return R.layout.activity_codes_main;
    }

    /**
     * Builds the drawer from the sections; called again it starts over with no section selected.
     */
    @Override
    public void setUpUI(AppCompatActivity activity, OnSectionChangeListener listener) {
        this.listener = listener;
        // The comments section opens only for a post.
        sections = StreamSupport.stream(ConfigurationManager.getSections())
                .filter(section -> !"comments".equalsIgnoreCase(section.getSection())).collect(Collectors.toList());
        currentPosition = -1;
        drawerLayout = activity.findViewById(R.id.drawer_layout);
        drawerList = activity.findViewById(R.id.drawer_list);
        toolbar = activity.findViewById(R.id.codes_tool_bar);
        badge = activity.findViewById(R.id.nav_badge);

        // A repeated setUpUI keeps the tool bar's existing transition background. Without a theme,
        // both layers take the main_toolbar color; a theme without a secondary color uses its app
        // color for both.
        if (!(toolbar.getBackground() instanceof TransitionDrawable)) {
            int color = ConfigurationManager.getTheme().map(Theme::getAppColor)
                    .orElse(ContextCompat.getColor(activity, R.color.main_toolbar));
            int secondColor = ConfigurationManager.getTheme().map(Theme::getAppSecondaryColor).orElse(color);
            toolbar.setBackground(new TransitionDrawable(new Drawable[]{new ColorDrawable(color), new ColorDrawable(secondColor)}));
        }
        toolbar.setNavigationIcon(R.drawable.ic_drawer_menu);
        toolbar.setNavigationOnClickListener(view -> openDrawer());

        List<String> titles = StreamSupport.stream(sections).map(Section::getTitle).collect(Collectors.toList());
        drawerList.setAdapter(new ArrayAdapter<>(activity, R.layout.item_drawer_section, titles));
        // A drawer click always selects page 0 of the clicked section.
        drawerList.setOnItemClickListener((parent, view, position, id) -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            select(position, 0);
        });
        // Removing the listener first keeps a repeated setUpUI from registering it twice on the
        // same layout.
        drawerLayout.removeDrawerListener(drawerListener);
        drawerLayout.addDrawerListener(drawerListener);
        // Shows or hides the badge for the freshly built section list.
        refreshMenu();
    }

    /**
     * Choosing the current section again reselects it. A section with a link stays unselected in
     * the drawer: the listener routes to its link.
     */
    private void select(int position, int page) {
        // Out-of-range positions, such as the -1 that indexOf returns for an unknown section, are
        // logged and ignored.
        if (position < 0 || position >= sections.size()) {
            Timber.w("no section at %d", position);
            return;
        }
        Section section = sections.get(position);
        // A repeated pick passes the page along but changes no selection state.
        if (position == currentPosition) {
            listener.onSectionReSelected(section, page);
            return;
        }
        // Example: with row 2 current, picking linked row 4 skips this block, so no unselect is
        // sent and the title stays. The check below puts row 2 back as checked, and
        // onSectionSelected still gets row 4's section.
        if (TextUtils.isEmpty(section.getLink())) {
            if (currentPosition >= 0) {
                listener.onSectionUnSelected(sections.get(currentPosition), currentPosition);
            }
            currentPosition = position;
            toolbar.setTitle(section.getTitle());
        }
        if (currentPosition >= 0) {
            drawerList.setItemChecked(currentPosition, true);
        } else {
            drawerList.clearChoices();
        }
        // Reached for every valid pick that is not a repeat, linked or not, after the selection
        // state is settled.
        listener.onSectionSelected(section, page);
    }

    /**
     * Matches on the section key ignoring case, returning the first match or -1.
     */
    private int indexOf(Section section) {
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).getSection().equalsIgnoreCase(section.getSection())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A section that is not in the drawer (a nested one) is shown without a drawer selection.
     */
    @Override
    public void goToSection(Section section) {
        int index = indexOf(section);
        if (index >= 0) {
            select(index, 0);
        } else {
            // Leaving no row checked and currentPosition at -1 means a later drawer pick of any
            // row is not treated as a reselect.
            drawerList.clearChoices();
            currentPosition = -1;
            toolbar.setTitle(section.getTitle());
            listener.onSectionSelected(section, 0);
        }
    }

    @Override
    public void goToGroup(Section section, int childIndex) {
        // An unknown section gives -1, which select logs and ignores; childIndex is passed on as
        // the page.
        select(indexOf(section), childIndex);
    }

    /**
     * The badge shows while a notifications section has unseen notifications.
     */
    @Override
    public void refreshMenu() {
        // The badge needs both a notifications section in the drawer and the stored show-badge
        // flag.
        boolean hasNotifications = StreamSupport.stream(sections)
                .anyMatch(section -> NOTIFICATIONS_SECTION.equalsIgnoreCase(section.getSection()));
        badge.setVisibility(hasNotifications && SharedPreffUtils.isShowBadgeNotification() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void lockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void unLockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void clearNotificationBadge() {
        // Records now as the last notification access, then hides the badge whatever the section
        // list holds.
        SharedPreffUtils.setLastNotificationAccess(System.currentTimeMillis());
        badge.setVisibility(View.GONE);
    }

    @Override
    public boolean tryCloseDrawer() {
        // Only the start-side drawer is checked.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    @Override
    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }
}
