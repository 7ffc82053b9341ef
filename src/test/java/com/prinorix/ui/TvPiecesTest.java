/*
 * Robolectric tests of the TV-style interface: moving through a content row with the D-pad, the
 * banner that describes an item, and the TV section screen with its side menu. Each test either
 * opens the app or builds a view on its own, drives it with key events or direct calls, and then
 * checks text, selection and fragments. The shared press helper sends both halves of every key and
 * runs the main looper after each one, so focus and selection changes settle in order before the
 * next key or assert.
 */
package com.prinorix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.prinorix.TestSupport.idle;
import static com.prinorix.TestSupport.row;

import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinorix.AppTestCase;
import com.prinorix.R;
import com.prinorix.TestSupport;
import com.prinorix.app.App;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObjectTypeAdapterFactory;
import com.prinorix.event.tv.RowsDataUpdatedEvent;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Section;
import com.prinorix.ui.adapter.BaseItemsAdapter;
import com.prinorix.ui.base.CODESTvSectionFragment;
import com.prinorix.ui.tools.tv.TVMenuFragment;
import com.prinorix.ui.view.custom.tv.TVBanner;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TvPiecesTest extends AppTestCase {
    private static void press(CODESMainActivity main, int... keys) throws InterruptedException {
        for (int key : keys) {
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            // Idling after each key lets posted focus and selection work run before the next key
            // is read.
            idle(5);
        }
    }

    /**
     * The cast requires the id to name a text view inside the given parent; an id that is not
     * found ends in a NullPointerException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void theKeysMoveTheSelectionInARowAndTheCentreKeyOpensTheSelectedItem() throws Exception {
        CODESMainActivity main = TestSupport.openApp(controllers);
        View featured = row(main, "Featured");
        RecyclerView list = featured.findViewById(R.id.recyclerView);
        // requestFocusFromTouch returns true only if the row actually took focus, so the test
        // stops here if the row cannot be focused.
        assertTrue(featured.requestFocusFromTouch());
        // focus sent into the row's list stays on the row, which gets the keys
        list.requestFocus();
        // Starting from position 0, right, right and then left leaves the selection on position 1,
        // which the next line checks through the adapter rather than through view focus.
        press(main, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(1, ((BaseItemsAdapter) list.getAdapter()).getSelectedItemPosition());
        // The centre key opens the selected item, here the show with id s1, which becomes the
        // current show and brings in the fragment tagged BaseAssetsFragment.
        press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        // A longer idle than after a key gives the opening of the item time to finish before its
        // results are checked.
        idle(20);
        assertEquals("s1", App.getInstance().getCurrentShow().getId());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("BaseAssetsFragment").isAdded());
    }

    /**
     * Parses a sample item with the app's Gson instance; the type key in each sample decides how
     * the banner formats its subtitle, as the asserts below show.
     */
    private static CODESContentObject item(String json) {
        return CODESObjectTypeAdapterFactory.GSON.fromJson(json, CODESContentObject.class);
    }

    @Test
    public void theBannerShowsTheItemWithinTheScreenAndClearsWithNoItem() throws Exception {
        TVBanner banner = new TVBanner(TestSupport.initializedApp());
        // The details area must fit within the screen height in pixels.
        assertTrue(banner.findViewById(R.id.bannerDetails).getLayoutParams().height <= Resources.getSystem().getDisplayMetrics().heightPixels);

        banner.updateObject(item("{\"type\":\"video\",\"id\":\"x1\",\"name\":\"Night Ferry\",\"year\":\"2021\",\"originCountry\":[{\"name\":\"Norway\"}],"
                + "\"duration\":5400,\"captions\":[{\"language\":\"en\"}],\"description\":\"A crossing in winter.\"}"));
        assertEquals("Night Ferry", text(banner, R.id.bannerTitle));
        // The subtitle joins year, country, duration and a captions marker with runs of spaces,
        // and the exact spacing is part of the expected text; 5400 seconds shows as 90 min because
        // 5400 / 60 = 90.
        assertEquals("2021    Norway    90 min     (CC)    ", text(banner, R.id.bannerSubtitleA));
        assertEquals("A crossing in winter.", text(banner, R.id.bannerSubtitleB));
        // For a show the child count is given as episodes, while the collection below gives it as
        // items.
        banner.updateObject(item("{\"type\":\"show\",\"id\":\"x2\",\"name\":\"Harbour\",\"children\":12}"));
        assertEquals("12 episodes", text(banner, R.id.bannerSubtitleA));
        banner.updateObject(item("{\"type\":\"collection\",\"id\":\"x3\",\"name\":\"Best of\",\"children\":3}"));
        assertEquals("3 items", text(banner, R.id.bannerSubtitleA));

        // Passing null clears title and subtitle to empty text instead of keeping the last item.
        banner.updateObject(null);
        assertEquals("", text(banner, R.id.bannerTitle));
        assertEquals("", text(banner, R.id.bannerSubtitleA));
    }

    @Test
    public void theTvSectionShowsTheBannerOfTheFocusedItemAndTheTvMenuOpensASection() throws Exception {
        CODESMainActivity main = TestSupport.openApp(controllers);
        // The menu click below picks index 1, so the configuration must hold at least two
        // sections.
        List<Section> sections = ConfigurationManager.getSections();
        // the section screen that isTV() picks
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_layout, CODESTvSectionFragment.newInstance(sections.get(0)), sections.get(0).getTitle())
                .commitNow();
        idle(50);
        // Focusing the Featured row makes the banner describe its selected item, the first one in
        // the row.
        assertTrue(row(main, "Featured").requestFocusFromTouch());
        View banner = main.findViewById(R.id.tv_banner);
        assertEquals("The Long Way North", text(banner, R.id.bannerTitle));
        // One step right selects the second item, and the banner follows it.
        press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Harbour Lights", text(banner, R.id.bannerTitle));
        // After RowsDataUpdatedEvent the rows reload: the Featured list holds 7 items and its
        // selection goes back to 0 instead of staying at 1.
        EventBus.getDefault().post(new RowsDataUpdatedEvent());
        idle(50);
        RecyclerView list = row(main, "Featured").findViewById(R.id.recyclerView);
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals(0, ((BaseItemsAdapter) list.getAdapter()).getSelectedItemPosition());

        // The menu is shown under its TAG so the lookup after the click can confirm it was
        // removed.
        main.show(new TVMenuFragment(), true, TVMenuFragment.TAG);
        idle(10);
        ListView menu = main.findViewById(R.id.tv_menu_list);
        // The menu has one entry per configured section.
        assertEquals(sections.size(), menu.getAdapter().getCount());
        // Position 1 picks the second section; performItemClick only passes the null view on to
        // the click listener.
        menu.performItemClick(null, 1, 1);
        idle(20);
        assertNull(main.getSupportFragmentManager().findFragmentByTag(TVMenuFragment.TAG));
        // The chosen section's fragment, found by its title tag, must be visible and the menu
        // gone.
        assertFalse(main.getSupportFragmentManager().findFragmentByTag(sections.get(1).getTitle()).isHidden());
    }
}
