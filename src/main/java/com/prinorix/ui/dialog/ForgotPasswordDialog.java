/*
 * Collects an email address and submits a password reset in two requests. The positive button
 * passes the trimmed text to send, which checks it locally, fetches a form token for the form
 * name, and only then posts the email with that token. A failed check, a failed request and
 * success each end in a short toast. Both requests answer through callbacks, after the dialog has
 * already closed, so send captures the activity before starting them.
 */
package com.prinorix.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.network.content.PermissionCheckContent;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.utils.DialogUtils;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Asks for the account's email and sends it as the server form "forgotpassword".
 */
public class ForgotPasswordDialog extends DialogFragment {
    /**
     * Used both to request the token and as the "form" parameter of the submission.
     */
    private static final String FORM_NAME = "forgotpassword";

    public static ForgotPasswordDialog newInstance() {
        return new ForgotPasswordDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The field is built in code and exists only in this dialog instance; its text is read
        // once, when the positive button is pressed.
        final EditText emailView = new EditText(requireContext());
        emailView.setHint(R.string.forgot_password_email_hint);
        emailView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.forgot_password_title)
                .setMessage(R.string.forgot_password_message)
                .setView(emailView)
                .setPositiveButton(R.string.forgot_password_send, (dialog, which) -> send(emailView.getText().toString().trim()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void send(String email) {
        final Context context = getActivity();
        // Empty or malformed input only shows the error toast, and no request is made.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            DialogUtils.showShortToast(context, R.string.form_error_email);
            return;
        }
        App.graph().apiClient().getToken(FORM_NAME, tokenResponse -> {
            String token = null;
            // A DataRequestException from getData, or a response without a form or token, leaves
            // token null and ends in the request_failed toast.
            try {
                PermissionCheckContent content = tokenResponse.getData();
                if (content != null && content.getForm() != null) token = content.getForm().getToken();
            } catch (DataRequestException e) {
                Timber.e(e);
            }
            if (token == null) {
                DialogUtils.showShortToast(context, R.string.request_failed);
                return;
            }
            Map<String, String> parameters = new HashMap<>();
            parameters.put("email", email);
            parameters.put("form", FORM_NAME);
            // Only whether getData throws matters: a normal return counts as success and a
            // DataRequestException as failure.
            App.graph().apiClient().sendForm(parameters, token, response -> {
                try {
                    response.getData();
                    DialogUtils.showShortToast(context, R.string.forgot_password_sent);
                } catch (DataRequestException e) {
                    Timber.e(e);
                    DialogUtils.showShortToast(context, R.string.request_failed);
                }
            });
        });
    }
}
