/*
 * Robolectric tests of main screen navigation. The drawer lists sections, and each section is a
 * fragment tagged with its title. Section zero keeps its own child back stack, and sections are
 * hidden and reused rather than rebuilt. Other tests cover back handling, the offline screen, the
 * one-time launch message, routing, recreation and the splash launch. Each test opens the activity
 * through TestSupport.openApp with the controllers inherited from AppTestCase. Expectations such
 * as row names, item counts and section order come from ConfigurationManager and the test data.
 */
package com.prinorix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.prinorix.TestSupport.idle;
import static com.prinorix.TestSupport.row;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prinorix.AppTestCase;
import com.prinorix.R;
import com.prinorix.TestSupport;
import com.prinorix.app.App;
import com.prinorix.event.ConnectivityTypeChangedEvent;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.network.connection.ConnectionType;
import com.prinorix.ui.tools.account.AbstractFormFragment;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestCase {
    private CODESMainActivity openApp() throws Exception {
        // Thin wrapper so each test opens the activity the same way; the activity controller is
        // left in controllers, where later tests reach it as entry 0.
        return TestSupport.openApp(controllers);
    }

    @Test
    public void openingTheAppShowsTheDrawerOfSectionsAndSectionZero() throws Exception {
        CODESMainActivity main = openApp();
        ListView drawer = main.findViewById(R.id.drawer_list);
        // The drawer adapter holds one entry fewer than the configured section list, and its first
        // entry is the title of section 0.
        assertEquals(ConfigurationManager.getSections().size() - 1, drawer.getAdapter().getCount());
        assertEquals(ConfigurationManager.getSections().get(0).getTitle(), drawer.getAdapter().getItem(0));
        // Opening the app adds section 0's fragment, found by its title as tag.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(ConfigurationManager.getSections().get(0).getTitle()));
        assertFalse(App.getInstance().appWasOpened);

        RecyclerView featured = row(main, "Featured").findViewById(R.id.recyclerView);
        assertEquals(7, featured.getAdapter().getItemCount());
        View cell = featured.getChildAt(0);
        assertEquals("The Long Way North", ((TextView) cell.findViewById(R.id.detailsTitle)).getText().toString());
        ImageView thumbnail = cell.findViewById(R.id.thumbnail);
        // The thumbnail loads asynchronously, so the test polls up to 500 idle steps for a
        // drawable before asserting one is set.
        for (int i = 0; i < 500 && thumbnail.getDrawable() == null; i++) idle(1);
        assertNotNull(thumbnail.getDrawable());
    }

    @Test
    public void rowsLoadFurtherPagesAndHideWhenEmptyOrSignedOut() throws Exception {
        CODESMainActivity main = openApp();
        RecyclerView latest = row(main, "Latest Videos").findViewById(R.id.recyclerView);
        // The first page holds 20 items. Scrolling to the last item repeatedly triggers the next
        // page until 33 are loaded (20 + 13), with the loop capped at 500 rounds.
        assertEquals(20, latest.getAdapter().getItemCount());
        for (int i = 0; i < 500 && latest.getAdapter().getItemCount() < 33; i++) {
            latest.scrollToPosition(latest.getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(33, latest.getAdapter().getItemCount());
        // With no signed-in user and no upcoming items, the Favorites and Coming Soon rows are
        // hidden rather than shown empty.
        assertEquals(View.GONE, row(main, "Coming Soon").getVisibility());
        assertEquals(View.GONE, row(main, "Favorites").getVisibility());
    }

    private static int childScreens(CODESMainActivity main) {
        // Counts the back stack of the child fragment manager inside section 0's fragment, which
        // is where screens opened from its rows are pushed.
        return main.getSupportFragmentManager().findFragmentByTag(ConfigurationManager.getSections().get(0).getTitle())
                .getChildFragmentManager().getBackStackEntryCount();
    }

    @Test
    public void reselectingTheSectionClearsItsChildScreens() throws Exception {
        CODESMainActivity main = openApp();
        // The Shows row's arrow button pushes one child screen. Tapping drawer entry 0, the
        // current section, pops that stack back to zero.
        row(main, "Shows").findViewById(R.id.arrowBtn).performClick();
        idle(20);
        assertEquals(1, childScreens(main));
        ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, 0, 0);
        idle(20);
        assertEquals(0, childScreens(main));
    }

    @Test
    public void backClosesTheChildScreenThenLeaves() throws Exception {
        CODESMainActivity main = openApp();
        row(main, "Shows").findViewById(R.id.arrowBtn).performClick();
        idle(20);
        // The first back press pops the child screen without finishing. Only the second back
        // press, with nothing left to close, finishes the activity.
        main.onBackPressed();
        assertEquals(0, childScreens(main));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void choosingAnotherSectionShowsItAndReusesTheFormerOne() throws Exception {
        CODESMainActivity main = openApp();
        ListView drawer = main.findViewById(R.id.drawer_list);
        String first = ConfigurationManager.getSections().get(0).getTitle();
        String second = ConfigurationManager.getSections().get(1).getTitle();
        Fragment home = main.getSupportFragmentManager().findFragmentByTag(first);
        // Choosing section 1 hides the home fragment instead of removing it. Returning to entry 0
        // shows the same instance again, as assertSame checks.
        drawer.performItemClick(null, 1, 1);
        idle(20);
        Fragment shows = main.getSupportFragmentManager().findFragmentByTag(second);
        assertNotNull(shows);
        assertFalse(shows.isHidden());
        assertTrue(home.isHidden());
        drawer.performItemClick(null, 0, 0);
        idle(20);
        assertSame(home, main.getSupportFragmentManager().findFragmentByTag(first));
        assertFalse(home.isHidden());
        assertTrue(shows.isHidden());
    }

    @Test
    public void offlineShowsTheOfflineScreenAndOnlineRemovesIt() throws Exception {
        CODESMainActivity main = openApp();
        // Posts the connectivity event straight to the event bus, which adds the offline fragment
        // and a toast starting with the offline message. A WIFI event removes it again and leaves
        // section 0 visible.
        EventBus.getDefault().post(new ConnectivityTypeChangedEvent(ConnectionType.OFFLINE));
        idle(5);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("offline"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(main.getString(R.string.whoops_offline)));
        EventBus.getDefault().post(new ConnectivityTypeChangedEvent(ConnectionType.WIFI));
        idle(5);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("offline"));
        assertFalse(main.getSupportFragmentManager().findFragmentByTag(ConfigurationManager.getSections().get(0).getTitle()).isHidden());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aLaunchMessageShowsAsADialogOnce() throws Exception {
        CODESMainActivity main = openApp();
        Fragment message = null;
        // The launch message arrives asynchronously, so the test polls up to 500 steps for the
        // MessageFragment tag.
        for (int i = 0; i < 500 && message == null; i++) {
            idle(1);
            message = main.getSupportFragmentManager().findFragmentByTag("MessageFragment");
        }
        assertNotNull(message);

        // After resetting initialization and opening a second activity, no MessageFragment appears
        // even after 100 idle steps, so the message is shown once only.
        TestSupport.resetInitialization();
        CODESMainActivity again = openApp();
        idle(100);
        assertNull(again.getSupportFragmentManager().findFragmentByTag("MessageFragment"));
    }

    @Test
    public void backClosesTheDrawerFirst() throws Exception {
        CODESMainActivity main = openApp();
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        // Opened without animation so the drawer is fully open before back is pressed.
        drawerLayout.openDrawer(GravityCompat.START, false);
        idle(5);
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        // Robolectric does not draw, so the frames that move the closing drawer are run here.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawerLayout.computeScroll();
        }
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
    }

    @Test
    public void routesActInPlaceOnTheMainScreen() throws Exception {
        CODESMainActivity main = openApp();
        assertTrue(RoutingManager.route("section", ConfigurationManager.getSections().get(1).getSection()));
        idle(20);
        assertFalse(main.getSupportFragmentManager().findFragmentByTag(ConfigurationManager.getSections().get(1).getTitle()).isHidden());
        assertTrue(RoutingManager.route("nav://tools"));
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawerLayout.computeScroll();
        }
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
        assertTrue(RoutingManager.route("nav://register"));
        idle(20);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.rootLayout) instanceof AbstractFormFragment);
        // An unknown scheme makes route return false, and no route finishes the activity.
        assertFalse(RoutingManager.route("unknown://x"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void aRecreatedMainScreenStillSizesTheSectionsHeader() throws Exception {
        openApp();
        // Recreates the activity through the first controller, then opens the "live" section on
        // the new instance. Its video header must still get a positive height.
        CODESMainActivity main = (CODESMainActivity) controllers.get(0).recreate().get();
        idle(20);
        int index = ConfigurationManager.getSections().indexOf(ConfigurationManager.getSection("live").get());
        ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, index, index);
        idle(20);
        assertTrue(main.findViewById(R.id.layout_video_header).getLayoutParams().height > 0);
    }

    @Test
    public void startSplashActivityStartsTheSplash() throws Exception {
        CODESMainActivity main = openApp();
        // With an activity the call returns true and starts SplashActivity; with null it returns
        // false.
        assertTrue(SplashActivity.startSplashActivity(main));
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SplashActivity.startSplashActivity(null));
    }
}
