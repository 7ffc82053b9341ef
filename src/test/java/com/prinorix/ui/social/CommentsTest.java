/*
 * Robolectric tests of the comments screen opened from a post link on the Shows row: comments load
 * in server order, new comments can be posted, each comment has a more menu, and pulling the list
 * reloads it. setUp opens the app; openComments taps the link, and list waits for the
 * CommentsFragment and its nested BaseRowFragment list, storing the fragment in screen, which send
 * and the refresh test need. signIn authenticates through the API client and posts
 * UserAuthenticatedEvent with the returned user. Some checks read the comments straight from the
 * local test server over HTTP to confirm what the app changed there.
 */
package com.prinorix.ui.social;

import static com.prinorix.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.prinorix.AppTestCase;
import com.prinorix.R;
import com.prinorix.TestSupport;
import com.prinorix.app.App;
import com.prinorix.entity.UserInfo;
import com.prinorix.entity.social.Comment;
import com.prinorix.entity.social.Post;
import com.prinorix.event.UserAuthenticatedEvent;
import com.prinorix.network.ResponseContainer;
import com.prinorix.ui.CODESMainActivity;
import com.prinorix.ui.adapter.BaseItemsAdapter;
import com.prinorix.ui.base.rows.BaseRowFragment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest extends AppTestCase {
    private CODESMainActivity main;
    private Fragment screen;

    @Before
    public void setUp() throws Exception {
        main = TestSupport.openApp(controllers);
    }

    /**
     * Depth-first search through fragments and their child fragment managers that returns the
     * first instance of the type or null; the comments list sits in a row fragment nested inside
     * CommentsFragment, so a flat lookup would miss it.
     */
    private static Fragment find(FragmentManager manager, Class<?> type) {
        for (Fragment fragment : manager.getFragments()) {
            Fragment found = type.isInstance(fragment) ? fragment : find(fragment.getChildFragmentManager(), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The comments list once it shows more than this many comments. */
    private RecyclerView list(int moreThan) throws Exception {
        RecyclerView list = null;
        // Polls up to 500 idle steps, finding the fragments afresh each round because they may not
        // exist yet or may still lack a view, until the list shows more than moreThan items; the
        // assert after the loop fails the test on timeout.
        for (int i = 0; i < 500 && (list == null || list.getAdapter().getItemCount() <= moreThan); i++) {
            idle(1);
            screen = find(main.getSupportFragmentManager(), CommentsFragment.class);
            Fragment row = screen == null ? null : find(screen.getChildFragmentManager(), BaseRowFragment.class);
            list = row == null || row.getView() == null ? null : row.getView().findViewById(R.id.recyclerView);
        }
        assertTrue(list.getAdapter().getItemCount() > moreThan);
        return list;
    }

    /** Taps the post link on the Shows row. */
    private RecyclerView openComments() throws Exception {
        // The post link is the row's image view; tapping it opens the comments for that post.
        TestSupport.row(main, "Shows").findViewById(R.id.view_row_image).performClick();
        // 0 means wait until at least one comment is shown.
        return list(0);
    }

    private static void signIn(String name, String password) throws Exception {
        AtomicReference<ResponseContainer<UserInfo>> user = new AtomicReference<>();
        App.graph().apiClient().authenticate(Map.of("username", name, "password", password), user::set);
        // The event carries the user returned by the API, so the app sees the account as signed in
        // for the rest of the test.
        EventBus.getDefault().post(new UserAuthenticatedEvent(name, password, TestSupport.await(user).getData()));
    }

    private static View child(RecyclerView list, int position) {
        // RecyclerView only creates children during layout, so the list is measured and laid out
        // in a 1000 by 10000 box before a child is fetched.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        return list.getChildAt(position);
    }

    private static String text(RecyclerView list, int position, int view) {
        return ((TextView) child(list, position).findViewById(view)).getText().toString();
    }

    /**
     * screen must already have been set by list, which openComments calls.
     */
    private void send(String text) {
        ((EditText) screen.getView().findViewById(R.id.commentEditText)).setText(text);
        screen.getView().findViewById(R.id.commentSubmitView).performClick();
    }

    @Test
    public void followingThePostLinkShowsItsCommentsInTheServersOrder() throws Exception {
        RecyclerView list = openComments();
        // The first two comments appear in the order the server returns them.
        assertEquals("Can't wait! #harbourlights", text(list, 0, R.id.bodyView));
        assertEquals("Finally. Trailer at https://example.com/trailer", text(list, 1, R.id.bodyView));
        assertEquals("bob", ((Comment) ((BaseItemsAdapter) list.getAdapter()).getItem(0)).getUserInfo().getUsername());
        // Only the end of the date is checked, so the assert does not depend on the rest of the
        // date format.
        assertTrue(text(list, 0, R.id.dateView).endsWith("2024"));
        // signed out, no action is allowed
        assertEquals(View.GONE, child(list, 0).findViewById(R.id.socialMoreView).getVisibility());
    }

    @Test
    public void postingACommentAddsItToTheList() throws Exception {
        RecyclerView list = openComments();
        int count = list.getAdapter().getItemCount();
        // An empty comment is not sent: after 50 idle steps there is still no toast.
        send("");
        idle(50);
        assertNull(ShadowToast.getLatestToast());
        send("Signed out");
        // While signed out, a non-empty comment fails and comment_failed is shown as a toast.
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) idle(1);
        assertEquals(main.getString(R.string.comment_failed), ShadowToast.getTextOfLatestToast());

        signIn("alice", "alice-pass1");
        EditText field = screen.getView().findViewById(R.id.commentEditText);
        field.setText("See you there");
        // The keyboard's send action posts the comment the same way the submit button does.
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Waits until the list shows more than the count it had before, that is, until the new
        // comment has been added at the end.
        list(count);
        assertEquals(count + 1, list.getAdapter().getItemCount());
        assertEquals("See you there", text(list, count, R.id.bodyView));
        // A comment posted just now shows its age as 0 minutes ago, and the input field is
        // cleared.
        assertEquals("0 minutes ago", text(list, count, R.id.dateView));
        assertEquals("", field.getText().toString());
    }

    private static String more(RecyclerView list, int position) throws Exception {
        // The more view opens a dialog with a single action, and which action it is depends on
        // whose comment it is.
        child(list, position).findViewById(R.id.socialMoreView).performClick();
        idle(5);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(1, dialog.getListView().getCount());
        shadowOf(dialog.getListView()).performItemClick(0);
        // Waits up to 500 idle steps for the row to become disabled, the sign that the chosen
        // action was carried out.
        for (int i = 0; i < 500 && child(list, position).isEnabled(); i++) idle(1);
        assertFalse(child(list, position).isEnabled());
        // Returns the label of that single action so the caller can check whether it was report or
        // delete.
        return dialog.getListView().getAdapter().getItem(0).toString();
    }

    private static String comments() throws Exception {
        // Reads the raw comments of post p1 from the test server, without going through the app.
        try (InputStream in = new URL("http://127.0.0.1:8089/api/comments?id=p1").openStream()) {
            return new String(in.readAllBytes());
        }
    }

    @Test
    public void theMoreDialogReportsOthersCommentsAndDeletesOnesOwn() throws Exception {
        signIn("alice", "alice-pass1");
        RecyclerView list = openComments();
        int mine = list.getAdapter().getItemCount();
        send("Mine to delete");
        list(mine);
        // The new comment's id, in quotes, is searched for in the raw server JSON to show that the
        // server stored it.
        String id = "\"" + ((BaseItemsAdapter) list.getAdapter()).getItem(mine).getPrimaryId() + "\"";
        assertTrue(comments().contains(id));

        // Another user's comment at position 0 offers report, while the signed-in user's own
        // comment offers delete.
        assertEquals(main.getString(R.string.more_report), more(list, 0));
        assertEquals(main.getString(R.string.more_delete), more(list, mine));
        // Neither action showed a toast, and the deleted comment is gone from the server.
        assertNull(ShadowToast.getLatestToast());
        assertFalse(comments().contains(id));
    }

    @Test
    public void pullingTheListReloadsIt() throws Exception {
        signIn("bob", "bob-pass2");
        RecyclerView list = openComments();
        int count = list.getAdapter().getItemCount();
        AtomicReference<Object> added = new AtomicReference<>();
        // Adds a comment through the API, as if from another device, to the post held in the
        // screen's arguments.
        App.graph().apiClient().addComment("From another phone", (Post) screen.requireArguments().getSerializable("post"), added::set);
        TestSupport.await(added);
        idle(20);
        // Without a refresh the list keeps its old count.
        assertEquals(count, list.getAdapter().getItemCount());

        // Robolectric draws no frame, so the spinner animation, whose end calls the listener, never ends.
        Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
        // The layout's private listener is read through reflection and called with TOP, the same
        // call a finished pull would make.
        listener.setAccessible(true);
        ((SwipyRefreshLayout.OnRefreshListener) listener.get(screen.getView().findViewById(R.id.swipyRefreshLayout)))
                .onRefresh(SwipyRefreshLayoutDirection.TOP);
        // The reloaded list now ends with the comment added through the API.
        list = list(count);
        assertEquals("From another phone", text(list, count, R.id.bodyView));
    }
}
