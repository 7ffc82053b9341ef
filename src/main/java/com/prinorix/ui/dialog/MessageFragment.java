/*
 * Shows a backend Message in a plain alert dialog. The message travels serialized in the
 * arguments, so the fragment manager can rebuild the dialog after the fragment is recreated.
 */
package com.prinorix.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.prinorix.entity.message.Message;

/**
 * Shows a backend message: its title, its text and its button, which closes it.
 */
public class MessageFragment extends DialogFragment {
    private static final String ARG_MESSAGE = "message";

    public static MessageFragment newInstance(Message message) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws if the fragment was created without arguments; a missing message
        // still yields a dialog with no title or text and an OK button.
        Message message = (Message) requireArguments().getSerializable(ARG_MESSAGE);
        // A null or empty button text falls back to the platform's OK label.
        String button = message != null && !TextUtils.isEmpty(message.getButtonText())
                ? message.getButtonText() : getString(android.R.string.ok);
        return new AlertDialog.Builder(requireContext())
                .setTitle(message != null ? message.getTitle() : null)
                .setMessage(message != null ? message.getText() : null)
                .setPositiveButton(button, (dialog, which) -> dialog.dismiss())
                .create();
    }
}
