/*
 * Robolectric UI tests of the register, sign-in, forgot-password and contact forms, which are
 * reached through the main activity's drawer. Each test opens the app with AppTestCase's
 * controllers and clicks drawer entries by title. It then finds form rows by hint or label text,
 * fills them and taps buttons, idling between actions so requests and fragment changes can finish.
 * setUp clears the user info so each test starts signed out. until() polls a condition and then
 * asserts it.
 */
package com.prinorix.ui;

import static com.prinorix.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prinorix.AppTestCase;
import com.prinorix.R;
import com.prinorix.TestSupport;
import com.prinorix.app.App;
import com.prinorix.entity.CODESObjectTypeAdapterFactory;
import com.prinorix.entity.Video;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.storage.DatabaseHelper;
import com.prinorix.storage.ObjectStorage;
import com.prinorix.ui.view.custom.CodesFieldLayout;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountFormsTest extends AppTestCase {
    /**
     * main is replaced whenever a test reopens the app, so the helpers act on the newest activity.
     */
    private CODESMainActivity main;

    @Before
    public void setUp() throws Exception {
        UserInfoLiveData.updateUserInfo(null);
    }

    private static void until(BooleanSupplier condition) throws InterruptedException {
        // until() allows up to 1500 idle(1) steps. If the condition never holds, the final assert
        // fails with no message.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) idle(1);
        assertTrue(condition.getAsBoolean());
    }

    private void drawer(String title) throws InterruptedException {
        ListView drawer = main.findViewById(R.id.drawer_list);
        // Every entry whose item equals the title is clicked; if nothing matches, the method just
        // idles.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (title.equals(drawer.getAdapter().getItem(i))) drawer.performItemClick(null, i, i);
        }
        idle(20);
    }

    private View form() {
        // The open form is the fragment in rootLayout; requireView throws if that fragment has no
        // view yet.
        return main.getSupportFragmentManager().findFragmentById(R.id.rootLayout).requireView();
    }

    /** A row of the open form by its hint or text (a checkbox by the text beside it); else null. */
    private View find(String label) {
        ViewGroup rows = form().findViewById(R.id.container_form_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // A row that is a ViewGroup but not a CodesFieldLayout counts as a checkbox row. Its
            // child 0 holds the label and its child 1, the control, is returned. Any other row is
            // cast to TextView and matched by its text.
            boolean box = !(row instanceof CodesFieldLayout) && row instanceof ViewGroup;
            CharSequence shown = row instanceof CodesFieldLayout ? ((CodesFieldLayout) row).getEditText().getHint() : ((TextView) (box ? ((ViewGroup) row).getChildAt(0) : row)).getText();
            // String.valueOf turns a missing hint into "null", so the search never throws on it.
            if (label.equals(String.valueOf(shown))) return box ? ((ViewGroup) row).getChildAt(1) : row;
        }
        return null;
    }

    /**
     * fill() throws NullPointerException when no row has that hint, because find returns null.
     */
    private void fill(String hint, String text) {
        ((CodesFieldLayout) find(hint)).setText(text);
    }

    private void tap(String label) throws InterruptedException {
        // An unknown label also throws NullPointerException here.
        find(label).performClick();
        idle(30);
    }

    @Test
    public void registerRefusesBadInputAndSignsInWithAGoodForm() throws Exception {
        main = TestSupport.openApp(controllers);
        drawer("Sign In");
        tap("Create an account");
        // The test opens Contact Us and comes back with its back button. The register form shown
        // again is what the fills below use.
        drawer("Contact Us");
        form().findViewById(R.id.tools_back).performClick();
        idle(20);
        fill("Username", "dora");
        fill("Email", "bad");
        fill("Screen name", "Dora");
        fill("Password", "dora-pass");
        fill("Confirm password", "dora-pass");
        // Create Account stays disabled until the terms checkbox is ticked.
        assertFalse(find("Create Account").isEnabled());
        tap("I accept the terms of use");
        assertTrue(find("Create Account").isEnabled());
        // Both the bad email and, later, the mismatched confirmation must leave the user signed
        // out.
        tap("Create Account");
        fill("Email", "dora@example.com");
        fill("Confirm password", "other");
        tap("Create Account");
        idle(50);
        assertFalse(UserInfoLiveData.isLoggedIn());

        fill("Confirm password", "dora-pass");
        fill("Username", "alice");
        // "alice" is expected to be a taken username, so the latest dialog should show the
        // register_username_taken message.
        tap("Create Account");
        String taken = main.getString(R.string.register_username_taken);
        until(() -> taken.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        fill("Username", "dora");
        // Changing the username back to "dora" lets the same form complete registration and sign
        // in.
        tap("Create Account");
        until(UserInfoLiveData::isLoggedIn);
    }

    @Test
    public void forgotPasswordAndContactFormsSendAGoodEmailWithTheirToken() throws Exception {
        main = TestSupport.openApp(controllers);
        drawer("Sign In");
        tap("Forgot password?");
        until(() -> find("Email") != null);
        // Contact Us is opened from the forgot-password form.
        drawer("Contact Us");
        until(() -> find("Message") != null);
        fill("Email", "bad");
        fill("Message", "Hello");
        tap("Send");
        idle(50);
        // With an invalid email, Send shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());
        fill("Email", "dora@example.com");
        tap("Send");
        until(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(main.getString(R.string.thank_you_feedback), ShadowToast.getTextOfLatestToast());

        // After the contact message is sent, the forgot-password form comes back: there is no
        // Message row, but there is an Email row. A second send there gives toast number 2.
        until(() -> find("Message") == null && find("Email") != null);
        fill("Email", "dora@example.com");
        tap("Send");
        until(() -> ShadowToast.shownToastCount() == 2);
    }

    @Test
    public void coldStartSignsOutAnUnknownTokenAndKeepsAKnownOne() throws Exception {
        App app = TestSupport.initializedApp();
        // An unrecognised token is saved before launch, along with a favourite and a recent show.
        // The cold start is expected to drop all three.
        app.setToken("unknown", 3600);
        App.graph().localContentManager().addFavorite(CODESObjectTypeAdapterFactory.GSON.fromJson("{\"type\":\"video\",\"id\":\"a\"}", Video.class));
        App.graph().localContentManager().addShowToRecentlyWatched("s1");
        main = TestSupport.openApp(controllers);
        assertFalse(UserInfoLiveData.isLoggedIn());
        assertNull(app.getToken());
        assertFalse(App.graph().localContentManager().isFavorite("a"));
        assertFalse(new ObjectStorage(new DatabaseHelper(app)).isInList(ObjectStorage.LIST_RECENT, "s1"));

        drawer("Sign In");
        fill("Username", "alice");
        fill("Password", "alice-pass1");
        tap("Sign In");
        until(UserInfoLiveData::isLoggedIn);
        String token = app.getToken();
        // Only the in-memory user info is cleared, so reopening must sign in again from the saved
        // token and keep it unchanged.
        UserInfoLiveData.updateUserInfo(null);
        main = TestSupport.openApp(controllers);
        assertTrue(UserInfoLiveData.isLoggedIn());
        assertEquals(token, app.getToken());
    }

    @Test
    public void logInAfterTheFormWasRebuilt() throws Exception {
        main = TestSupport.openApp(controllers);
        drawer("Sign In");
        tap("Create an account");
        // Going to registration and back rebuilds the sign-in form; it must still enable and
        // submit once both fields are filled.
        tap("Back to sign in");
        fill("Username", "alice");
        fill("Password", "alice-pass1");
        assertTrue(find("Sign In").isEnabled());
        tap("Sign In");
        until(UserInfoLiveData::isLoggedIn);
    }
}
