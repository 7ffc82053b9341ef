/*
 * Robolectric tests of opening content from the main screen's rows. They cover a show's episodes
 * and playback, server suggestions and parental control blocking. They also cover theme flags
 * changed by reflection, the in-row description panel, favorites for signed-in and signed-out
 * users, paged search and row-title links. Detail screens share the "BaseAssetsFragment" tag, so
 * each lookup returns whichever detail screen is current. Helpers run looper frames so that
 * changed lists are laid out before cells are read. Dialog checks read the latest alert that
 * ShadowAlertDialog recorded.
 */
package com.prinorix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.prinorix.TestSupport.idle;
import static com.prinorix.TestSupport.row;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prinorix.AppTestCase;
import com.prinorix.R;
import com.prinorix.TestSupport;
import com.prinorix.app.App;
import com.prinorix.entity.UserInfo;
import com.prinorix.event.UserAuthenticatedEvent;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.network.ResponseContainer;
import com.prinorix.ui.adapter.BaseItemsAdapter;
import com.prinorix.ui.assets.episode.BaseEpisodeAssetsFragment;
import com.prinorix.ui.assets.show.BaseShowAssetsFragment;

import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OpenContentTest extends AppTestCase {
    private static RecyclerView list(View view) {
        return view.findViewById(R.id.recyclerView);
    }

    /** Lets the frames run that lay out changed lists. */
    private static void frames() {
        // Twenty 20 ms steps of the main looper, enough for RecyclerView layout passes to run
        // after a scroll or data change.
        for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void chooseSection(CODESMainActivity main, String name) throws InterruptedException {
        // Maps a section name to its index in the configured sections and taps that drawer
        // position. The same index serves as the item id.
        int index = ConfigurationManager.getSections().indexOf(ConfigurationManager.getSection(name).get());
        ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, index, index);
        idle(20);
    }

    private static String latestAlert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aShowOpensItsEpisodeCellsAndAnEpisodePlaysThroughOpenEpisode() throws Exception {
        CODESMainActivity main = TestSupport.openApp(controllers);
        // The first Shows cell opens the show details screen, which lists seven episode cells.
        list(row(main, "Shows")).getChildAt(0).performClick();
        idle(50);
        Fragment show = main.getSupportFragmentManager().findFragmentByTag("BaseAssetsFragment");
        assertTrue(show instanceof BaseShowAssetsFragment);
        RecyclerView episodes = list(show.requireView());
        assertEquals(7, episodes.getAdapter().getItemCount());

        // Tapping the first episode opens episode details under the same "BaseAssetsFragment" tag,
        // so the later lookup returns the episode fragment. Its play button then adds
        // PlaybackFragment.
        episodes.getChildAt(0).performClick();
        idle(50);
        Fragment episode = main.getSupportFragmentManager().findFragmentByTag("BaseAssetsFragment");
        assertTrue(episode instanceof BaseEpisodeAssetsFragment);
        assertEquals("The Return", ((TextView) episode.requireView().findViewById(R.id.assets_title)).getText().toString());
        assertEquals(7, list(episode.requireView()).getAdapter().getItemCount());
        episode.requireView().findViewById(R.id.assets_play).performClick();
        idle(5);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("PlaybackFragment"));
    }

    @Test
    public void anEpisodeWithoutAShowListsTheSuggestionsOfTheServer() throws Exception {
        CODESMainActivity main = TestSupport.openApp(controllers);
        // The first Featured item has no show, so its details row is titled with the suggestions
        // string and lists six server suggestions, starting with v1.
        list(row(main, "Featured")).getChildAt(0).performClick();
        idle(50);
        View episode = main.getSupportFragmentManager().findFragmentByTag("BaseAssetsFragment").requireView();
        assertEquals(main.getString(R.string.assets_suggestions), ((TextView) episode.findViewById(R.id.row_title)).getText().toString());
        assertEquals(6, list(episode).getAdapter().getItemCount());
        assertEquals("v1", ((BaseItemsAdapter) list(episode).getAdapter()).getItem(0).getId());
    }

    @Test
    public void parentalControlKeepsAgeRestrictedContentClosed() throws Exception {
        CODESMainActivity main = TestSupport.openApp(controllers);
        chooseSection(main, "parentalcontrols");
        RecyclerView shows = list(row(main, "Shows"));
        // Position 4 is scrolled into view and laid out before its holder is read.
        shows.scrollToPosition(4);
        frames();
        shows.findViewHolderForAdapterPosition(4).itemView.performClick();
        idle(5);
        // After choosing the parentalcontrols section, the age-restricted cell shows a blocked
        // alert and opens no details screen.
        assertEquals(main.getString(R.string.parental_controls_blocked), latestAlert());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("BaseAssetsFragment"));

        // Choosing the same section again lets the same cell, read from the list captured earlier,
        // open the show details.
        chooseSection(main, "parentalcontrols");
        shows.findViewHolderForAdapterPosition(4).itemView.performClick();
        idle(5);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("BaseAssetsFragment") instanceof BaseShowAssetsFragment);
    }

    @Test
    public void aThemeWithoutProgressBarsShowsNoneOnEpisodeCells() throws Exception {
        // The theme field is set by reflection before the app opens, so the episode cells bound
        // afterwards hide their progress bars.
        ReflectionHelpers.setField(ConfigurationManager.getTheme().get(), "contentDetailsDisableProgressBar", true);
        CODESMainActivity main = TestSupport.openApp(controllers);
        list(row(main, "Shows")).getChildAt(0).performClick();
        idle(50);
        View cell = list(main.getSupportFragmentManager().findFragmentByTag("BaseAssetsFragment").requireView()).getChildAt(0);
        assertEquals(View.GONE, cell.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void backClosesTheDescriptionPanelBeforeLeaving() throws Exception {
        CODESMainActivity main = TestSupport.openApp(controllers);
        View shows = row(main, "Shows");
        // The info button opens a description panel inside the Shows row. The first back press
        // removes it, and only the second back press finishes the activity.
        list(shows).getChildAt(0).findViewById(R.id.info).performClick();
        idle(5);
        assertEquals("Harbour Lights", ((TextView) shows.findViewById(R.id.descriptionTitle)).getText().toString());
        main.onBackPressed();
        assertNull(shows.findViewById(R.id.descriptionTitle));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aFavoriteOnADetailsCellIsStoredAndShownOnlyWhenSignedIn() throws Exception {
        // Signs alice in the same way the download tests do: authenticate, wait for the response,
        // then post UserAuthenticatedEvent.
        TestSupport.initializedApp();
        Map<String, String> form = new HashMap<>();
        form.put("username", "alice");
        form.put("password", "alice-pass1");
        AtomicReference<ResponseContainer<UserInfo>> user = new AtomicReference<>();
        App.graph().apiClient().authenticate(form, user::set);
        EventBus.getDefault().post(new UserAuthenticatedEvent("alice", "alice-pass1", TestSupport.await(user).getData()));
        CODESMainActivity main = TestSupport.openApp(controllers);
        RecyclerView featured = list(row(main, "Featured"));

        ((CheckBox) featured.getChildAt(0).findViewById(R.id.checkFaveBtn)).performClick();
        idle(20);
        assertTrue(App.graph().localContentManager().isFavorite("v25"));
        assertEquals(main.getString(R.string.favorite_adding_description), latestAlert());
        RecyclerView favorites = list(row(main, "Favorites"));
        assertEquals("v25", ((BaseItemsAdapter) favorites.getAdapter()).getItem(0).getId());
        featured.getAdapter().notifyDataSetChanged();
        frames();
        assertTrue(((CheckBox) featured.getChildAt(0).findViewById(R.id.checkFaveBtn)).isChecked());
        assertTrue(App.graph().localContentManager().isFavorite("v25"));

        // Snapshots the dialog count. Unfavoriting hides the empty Favorites row, and favoriting
        // again adds no new dialog, so the adding alert appears only the first time.
        int dialogs = ShadowDialog.getShownDialogs().size();
        ((CheckBox) featured.getChildAt(0).findViewById(R.id.checkFaveBtn)).performClick();
        idle(20);
        assertFalse(App.graph().localContentManager().isFavorite("v25"));
        assertEquals(View.GONE, row(main, "Favorites").getVisibility());
        ((CheckBox) featured.getChildAt(0).findViewById(R.id.checkFaveBtn)).performClick();
        idle(20);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // After logout, rebinding the cells opens no dialog. A tap shows the sign-in prompt,
        // leaves the box unchecked and stores nothing.
        App.getInstance().logout();
        featured.getAdapter().notifyDataSetChanged();
        frames();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        CheckBox box = featured.getChildAt(0).findViewById(R.id.checkFaveBtn);
        box.performClick();
        assertEquals(main.getString(R.string.favorite_mark_description), latestAlert());
        assertFalse(box.isChecked());
        assertFalse(App.graph().localContentManager().isFavorite("v25"));
    }

    private static RecyclerView search(CODESMainActivity main, String query) throws InterruptedException {
        // Sets the query, fires the IME search action, idles, and returns the result list of the
        // SearchFragment. Tests press back between searches to leave the results screen.
        EditText box = main.findViewById(R.id.search_query);
        box.setText(query);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(50);
        return list(main.getSupportFragmentManager().findFragmentByTag("SearchFragment").requireView());
    }

    @Test
    public void searchListsMatchingEpisodesPageByPage() throws Exception {
        CODESMainActivity main = TestSupport.openApp(controllers);
        chooseSection(main, "search");
        // "the" matches four episodes. The query with no matches shows the searchEmpty view.
        assertEquals(4, search(main, "the").getAdapter().getItemCount());
        main.onBackPressed();
        search(main, "nothing-like-this");
        assertEquals(View.VISIBLE, main.findViewById(R.id.searchEmpty).getVisibility());
        main.onBackPressed();

        RecyclerView episodes = search(main, "episode");
        // The first page has 20 results. Scrolling to position 19, for at most 100 rounds, loads
        // the next page. It adds one more, and the id set of 21 shows no duplicates.
        assertEquals(20, episodes.getAdapter().getItemCount());
        for (int i = 0; i < 100 && episodes.getAdapter().getItemCount() == 20; i++) {
            episodes.scrollToPosition(19);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        idle(20);
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < episodes.getAdapter().getItemCount(); i++) {
            ids.add(((BaseItemsAdapter) episodes.getAdapter()).getItem(i).getId());
        }
        assertEquals(21, episodes.getAdapter().getItemCount());
        assertEquals(21, ids.size());
    }

    @Test
    public void withoutAThemeTheSearchTitleIsWhite() throws Exception {
        CODESMainActivity main = TestSupport.openApp(controllers);
        chooseSection(main, "search");
        // Clears the theme inside the static configuration by reflection after the search section
        // opens. The search title then falls back to white.
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(ConfigurationManager.class, "configuration"), "theme", null);
        search(main, "the");
        TextView title = main.getSupportFragmentManager().findFragmentByTag("SearchFragment").requireView().findViewById(R.id.row_title);
        assertEquals(Color.WHITE, title.getCurrentTextColor());
    }

    @Test
    public void aRowTitleWithALinkRoutesToItsSection() throws Exception {
        CODESMainActivity main = TestSupport.openApp(controllers);
        // Tapping the Featured row title follows its link to the Shows section, hiding Home.
        row(main, "Featured").findViewById(R.id.row_title).performClick();
        idle(20);
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("Shows").isHidden());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("Home").isHidden());
    }
}
