/*
 * Shows a date picker dialog that opens on today, optionally bounded to a day range relative to
 * now, and passes the chosen day on as text. The bounds travel in the arguments bundle, where an
 * absent key means no limit; onCreateDialog turns them into picker limits, and onDateSet formats
 * the result and looks for a listener on the parent fragment first, then on the activity.
 */
package com.prinorix.ui.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Picks a date between today plus the minimum and today plus the maximum number of days (either
 * may be null for no limit) and hands it as "yyyy-MM-dd" to the parent fragment, or else the
 * activity, when it is an {@link OnDateSelectedListener}.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private static final String ARG_MIN_DAYS = "min_days";
    private static final String ARG_MAX_DAYS = "max_days";

    public interface OnDateSelectedListener {
        void onDateSelected(String date);
    }

    public static DatePickerFragment newInstance(Integer minDays, Integer maxDays) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        // A null bound leaves its key out, which onCreateDialog reads as no limit.
        if (minDays != null) args.putInt(ARG_MIN_DAYS, minDays);
        if (maxDays != null) args.putInt(ARG_MAX_DAYS, maxDays);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), this,
                today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        long now = System.currentTimeMillis();
        if (args.containsKey(ARG_MIN_DAYS)) {
            // Limits are now plus whole days in milliseconds, e.g. a minimum of 1 allows tomorrow
            // onward; negative counts reach into the past.
            dialog.getDatePicker().setMinDate(now + TimeUnit.DAYS.toMillis(args.getInt(ARG_MIN_DAYS)));
        }
        if (args.containsKey(ARG_MAX_DAYS)) {
            dialog.getDatePicker().setMaxDate(now + TimeUnit.DAYS.toMillis(args.getInt(ARG_MAX_DAYS)));
        }
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The picker counts months from 0, so month 0 becomes "01" in the yyyy-MM-dd text.
        String date = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
        // With neither a listening parent fragment nor a listening activity the date is dropped.
        if (getParentFragment() instanceof OnDateSelectedListener) {
            ((OnDateSelectedListener) getParentFragment()).onDateSelected(date);
        } else if (getActivity() instanceof OnDateSelectedListener) {
            ((OnDateSelectedListener) getActivity()).onDateSelected(date);
        }
    }
}
