/*
 * Builds and immediately shows alert dialogs tied to an activity. Each factory returns null
 * without showing anything when the activity is null or finishing, so callers must handle null.
 */
package com.prinorix.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.prinorix.R;

/**
 * Holds only static factories; the private constructor prevents instances.
 */
public final class DialogFactory {

    /**
     * The answer to a confirmation dialog.
     */
    public interface DialogListener {
        void onDialogPositiveButtonClick(DialogInterface dialog, int which);

        void onDialogNegativeButtonClick(DialogInterface dialog, int which);
    }

    private DialogFactory() {
    }

    /**
     * A single OK button whose only effect is to close the dialog; the returned dialog is already
     * showing.
     */
    public static AlertDialog createDialogExternalLinkNotAvailable(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.external_link_not_available)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Asks before leaving the app for an external link; cancelling counts as the negative answer.
     */
    public static AlertDialog createDialogExternalLinkWarning(Activity activity, DialogListener listener) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        // The method references dereference listener while the builder is set up, so listener must
        // be non-null. Each button passes the dialog and its button id through unchanged.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.external_link_warning_title)
                .setMessage(R.string.external_link_warning)
                .setPositiveButton(R.string.external_link_continue, listener::onDialogPositiveButtonClick)
                .setNegativeButton(android.R.string.cancel, listener::onDialogNegativeButtonClick)
                .setOnCancelListener(dialog -> listener.onDialogNegativeButtonClick(dialog, DialogInterface.BUTTON_NEGATIVE))
                .show();
    }
}
