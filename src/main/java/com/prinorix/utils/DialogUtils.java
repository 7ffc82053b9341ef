/*
 * Shows alert dialogs, single-choice lists and toasts, each built and shown in one call with
 * AlertDialog.Builder or Toast. Every method returns silently without a context, and the Activity
 * variants also skip a finishing activity. Button and item taps go back through the listener
 * arguments, and a null button listener just closes the dialog.
 */
package com.prinorix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.prinorix.R;
import com.prinorix.app.Common;
import com.prinorix.entity.social.Comment;

import java.util.ArrayList;
import java.util.List;

import java8.util.Optional;
import java8.util.function.Consumer;

public final class DialogUtils {

    /**
     * The actions of the "more" dialog of a comment or post.
     */
    public interface OnMoreDialogListener {
        <T extends Comment> void onClickDelete(T comment);

        <T extends Comment> void onClickReport(T comment);
    }

    /**
     * The answers of a dialog with a text field.
     */
    public interface OnETDialogClickListener {
        /**
         * Gets the field's text with leading and trailing spaces trimmed.
         */
        void onClickOk(String input);

        /**
         * Called when the negative button closes the dialog; no input is passed.
         */
        void onClickCancel();
    }

    /**
     * No instances; every member is static.
     */
    private DialogUtils() {
    }

    public static void showAlert(Context context, String title, String message) {
        if (context == null) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Message-only alert without a title.
     */
    public static void showAlert(Context context, int messageRes) {
        if (context == null) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Tells that parental controls block the content; a non-zero title resource titles the alert.
     */
    public static void showParentalControlsAlert(Context context, int titleRes) {
        if (context == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(R.string.parental_controls_blocked)
                .setPositiveButton(android.R.string.ok, null);
        // Zero is never a valid resource id, so it marks an alert without a title.
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        builder.show();
    }

    public static void showLongToast(Context context, int messageRes) {
        if (context != null) {
            Toast.makeText(context, messageRes, Toast.LENGTH_LONG).show();
        }
    }

    public static void showLongToast(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks whether to turn on notifications, which needs a parent's email: accept, decline for good or
     * decide later.
     */
    public static void showNotificationDialog(Activity activity, DialogInterface.OnClickListener onDecline,
                                              DialogInterface.OnClickListener onAccept, DialogInterface.OnClickListener onLater) {
        // A finishing activity's window is going away, so no dialog is shown for it.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Not cancelable, so back or an outside tap can't close it and the user has to pick
        // accept, decline or later.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.notifications_dialog_title)
                .setMessage(R.string.notifications_dialog_message)
                .setPositiveButton(R.string.notifications_dialog_accept, onAccept)
                .setNegativeButton(R.string.notifications_dialog_decline, onDecline)
                .setNeutralButton(R.string.notifications_dialog_later, onLater)
                .setCancelable(false)
                .show();
    }

    public static void showAlertWithEditText(Activity activity, int titleRes, int positiveRes, int negativeRes,
                                             OnETDialogClickListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Single-line, so the input holds no line breaks.
        final EditText editText = new EditText(activity);
        editText.setSingleLine(true);
        // Not cancelable, so the dialog ends through one of its two buttons and the listener hears
        // either onClickOk, e.g. with "abc" for "  abc ", or onClickCancel.
        new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setView(editText)
                .setPositiveButton(positiveRes, (dialog, which) -> listener.onClickOk(editText.getText().toString().trim()))
                .setNegativeButton(negativeRes, (dialog, which) -> listener.onClickCancel())
                .setCancelable(false)
                .show();
    }

    public static void showAlert(Context context, int titleRes, String message) {
        // Same alert with an OK button that only closes it.
        showAlert(context, titleRes, message, null);
    }

    /**
     * okListener runs when OK is tapped; null leaves the button to just close the alert.
     */
    public static void showAlert(Context context, int titleRes, String message, DialogInterface.OnClickListener okListener) {
        if (context == null) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .show();
    }

    public static void showShortToast(Context context, int messageRes) {
        if (context != null) {
            Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A single-choice list; the chosen item goes to the consumer.
     */
    public static <T> void showChoiceDialog(Context context, List<ChoiceItem<T>> items, Consumer<ChoiceItem<T>> onChosen) {
        // Both a context and an item list are needed; either one null shows nothing.
        if (context == null || items == null) {
            return;
        }
        // Texts keep the order of the items, so the tapped position indexes straight back into the
        // list; an empty list shows an empty dialog.
        String[] texts = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            texts[i] = items.get(i).getText();
        }
        // onChosen gets the ChoiceItem itself, so its value travels with the text shown.
        new AlertDialog.Builder(context)
                .setItems(texts, (dialog, which) -> onChosen.accept(items.get(which)))
                .show();
    }

    /**
     * Offers the actions the item's permissions allow (report, delete).
     */
    public static void showMoreDialog(Context context, Comment item, Optional<? extends OnMoreDialogListener> listener) {
        if (context == null || item == null) {
            return;
        }
        // Actions and their labels are filled in step so a tapped position picks both; report
        // comes before delete, so with both permissions position 1 means delete.
        final List<Common.PostPermissions> actions = new ArrayList<>();
        final List<String> texts = new ArrayList<>();
        // Permissions are matched against each PostPermissions value string.
        List<String> permissions = item.getPermissionsList();
        if (permissions.contains(Common.PostPermissions.REPORT.getValue())) {
            actions.add(Common.PostPermissions.REPORT);
            texts.add(context.getString(R.string.more_report));
        }
        if (permissions.contains(Common.PostPermissions.DELETE.getValue())) {
            actions.add(Common.PostPermissions.DELETE);
            texts.add(context.getString(R.string.more_delete));
        }
        // No allowed action means no dialog at all.
        if (actions.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setItems(texts.toArray(new String[0]), (dialog, which) -> listener.ifPresent(l -> {
                    // Each position maps to the action added at that index, and the listener gets
                    // the same item that opened the dialog.
                    switch (actions.get(which)) {
                        case REPORT:
                            l.onClickReport(item);
                            break;
                        case DELETE:
                            l.onClickDelete(item);
                            break;
                    }
                }))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The message with Cancel and Login/Register; the latter calls onLogin.
     */
    public static void showLoginAlert(Context context, int messageRes, int eventRes, DialogInterface.OnClickListener onLogin) {
        if (context == null) {
            return;
        }
        // Cancel just closes; the login/register button hands the tap to onLogin.
        new AlertDialog.Builder(context)
                .setMessage(messageRes)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.login_register, onLogin)
                .show();
    }

    public static void showAlert(Context context, int titleRes, int messageRes) {
        if (context == null) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showAlert(Activity activity, int titleRes, int messageRes, int positiveRes, DialogInterface.OnClickListener positive,
                                 int neutralRes, DialogInterface.OnClickListener neutral) {
        // Only the positive and neutral buttons are offered, each with its own label and listener.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(positiveRes, positive)
                .setNeutralButton(neutralRes, neutral)
                .show();
    }
}
