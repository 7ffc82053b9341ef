/*
 * Robolectric tests of two start-up flows of the main activity: the app update prompt and the push
 * notification opt-in. Tests open the app one or more times with openApp and close it with
 * closeApp in between, so a later launch sees what an earlier one stored through SharedPreffUtils.
 * The dialog helper polls the shown dialogs by title instead of assuming a dialog is there at
 * once, because the dialogs are raised by work that finishes while the looper idles. The update
 * tests follow a download to the installer intent or to the closing of its progress dialog, and
 * the push tests check when a push token gets stored.
 */
package com.prinorix.ui.base;

import static com.prinorix.TestSupport.idle;
import static com.prinorix.TestSupport.openApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import com.prinorix.AppTestCase;
import com.prinorix.R;
import com.prinorix.TestSupport;
import com.prinorix.app.App;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.ui.CODESMainActivity;
import com.prinorix.utils.SharedPreffUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UpdatesAndPushTest extends AppTestCase {
    /** The showing alert with this title (or, for 0, without a title), once it is there. */
    private static AlertDialog dialog(int title) throws InterruptedException {
        // Title 0 means no title: a dialog without one reports null, which String.valueOf turns
        // into "null" and the replace turns into the empty string, so it matches here.
        String text = title == 0 ? "" : App.getInstance().getString(title);
        // At most 300 rounds of one idle step each; on timeout the method returns null, which the
        // first-launch asserts use to show that no dialog appeared.
        for (int i = 0; i < 300; i++) {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Only AlertDialogs that are still showing count, so dismissed dialogs kept in the
                // shadow's history are skipped.
                if (dialog instanceof AlertDialog && dialog.isShowing()
                        && text.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()).replace("null", ""))) {
                    return (AlertDialog) dialog;
                }
            }
            idle(1);
        }
        return null;
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void aRecommendedUpdateWaitsForTheSecondLaunchAndARequiredOneDownloadsAndInstalls() throws Exception {
        openApp(controllers);
        // The first launch must not offer the update even though the server has version 14.0.
        assertNull("not offered on the first launch", dialog(R.string.title_alert_update));
        closeApp();

        openApp(controllers);
        // On the second launch the recommended update is offered; its message is the resource text
        // followed by the server version in parentheses.
        AlertDialog recommended = dialog(R.string.title_alert_update);
        assertEquals(App.getInstance().getString(R.string.alert_update_ru) + " (version 14.0)", message(recommended));
        // The neutral button declines and is followed by an untitled alert whose message is the
        // can_upgrade text.
        recommended.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals(App.getInstance().getString(R.string.can_upgrade), message(dialog(0)));
        closeApp();

        // an older install than the server still supports
        shadowOf(App.getInstance().getPackageManager()).getInternalMutablePackageInfo(App.getInstance().getPackageName()).versionName = "13.0";
        // The version change is made while the app is closed, so this launch reads 13.0 and gets
        // the alert_update_cu text instead of the recommended one.
        CODESMainActivity main = openApp(controllers);
        AlertDialog required = dialog(R.string.title_alert_update);
        assertEquals(App.getInstance().getString(R.string.alert_update_cu) + " (version 14.0)", message(required));
        // The positive button starts the download; the loop below polls for up to 500 idle steps
        // for the activity it starts.
        required.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent install = null;
        for (int i = 0; i < 500 && install == null; i++) {
            idle(1);
            install = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull("the installer was not started", install);
        // The installer is started as a VIEW of an APK through a content URI with read permission
        // granted, so the installing app can open the file.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The file is saved as update.apk in the cache directory and must hold all 204800 bytes
        // sent by the test server.
        assertEquals(204800, new File(main.getCacheDir(), "update.apk").length());
        // the progress dialog was shown, and closed when done
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && shadowOf(ShadowDialog.getLatestDialog()).hasBeenDismissed());
        // Once the installer has been started, the main activity finishes.
        assertTrue(main.isFinishing());
    }

    @Test
    public void aFailedUpdateDownloadClosesItsProgress() throws Exception {
        CODESMainActivity main = openApp(controllers);
        // Stores an update record whose download URL fails on the local server, then starts the
        // install directly without going through a dialog.
        SharedPreffUtils.setUpdate("2", 14f, "http://127.0.0.1:8089/missing.apk", false, false, "");
        main.installUpdate();
        // The latest dialog is read right after installUpdate, so the progress dialog must already
        // be shown when that call returns.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Waits up to 500 idle steps for the failed download to dismiss the progress dialog.
        for (int i = 0; i < 500 && progress.isShowing(); i++) idle(1);
        assertFalse(progress.isShowing());
    }

    @Test
    public void withTheParentEmailRequirementPushStartsOnceAValidEmailIsGiven() throws Exception {
        // Turns on the parents' email requirement by writing the private field of the constants
        // object that the configuration has already loaded.
        ReflectionHelpers.setField(ConfigurationManager.getConstants().get(), "pushRequireEmailEnabled", true);
        openApp(controllers);
        // The first launch shows no notifications prompt, yet it clears the first-launch flag, so
        // the prompt appears on the next launch.
        assertNull(dialog(R.string.notifications_dialog_title));
        assertFalse(SharedPreffUtils.isFirstLaunch());
        closeApp();

        openApp(controllers);
        // Accepting the prompt leads to the parents' email dialog instead of registering for push
        // at once.
        dialog(R.string.notifications_dialog_title).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog email = dialog(R.string.enter_parents_email);
        ((EditText) shadowOf(email).getView()).setText("not an email");
        email.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
        // An invalid address is rejected with a toast, and the email dialog is looked up again by
        // title before the second try.
        assertEquals(App.getInstance().getString(R.string.register_valid_email), ShadowToast.getTextOfLatestToast());
        email = dialog(R.string.enter_parents_email);
        ((EditText) shadowOf(email).getView()).setText("parent@example.com");
        // No push token is stored before a valid address is given.
        assertEquals("", SharedPreffUtils.getFCMToken());
        email.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(5);
        // A valid address is stored, a push token is saved, and the stored app version reads
        // 13700.
        assertEquals("parent@example.com", SharedPreffUtils.getParentEmailAddress());
        assertNotEquals("", SharedPreffUtils.getFCMToken());
        assertEquals(13700, SharedPreffUtils.getAppVersion());
    }

    @Test
    public void withoutTheEmailRequirementPushStartsAtOnce() throws Exception {
        openApp(controllers);
        // Without the requirement there is no prompt on the first launch, and a push token is
        // stored right away.
        assertNull(dialog(R.string.notifications_dialog_title));
        assertNotEquals("", SharedPreffUtils.getFCMToken());
    }
}
