/*
 * Stand-in for the month-year picker library (com.github.dewinjm:monthyear-picker) that
 * UpadActivity and ViewHiraByMonth call (the library is not served): a dialog with a month and a
 * year picker, bounded by the dates it is given, that reports the pick to its OnDateSetListener.
 */
package com.github.dewinjm.monthyearpicker;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class MonthYearPickerDialogFragment extends DialogFragment {

    private MonthYearPickerDialog.OnDateSetListener listener;

    /** A picker opening on month (0-based) and year, limited to minDate..maxDate (millis). */
    public static MonthYearPickerDialogFragment getInstance(int month, int year, long minDate, long maxDate) {
        Bundle args = new Bundle();
        args.putInt("month", month);
        args.putInt("year", year);
        args.putLong("minDate", minDate);
        args.putLong("maxDate", maxDate);
        MonthYearPickerDialogFragment picker = new MonthYearPickerDialogFragment();
        picker.setArguments(args);
        return picker;
    }

    public void setOnDateSetListener(MonthYearPickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        final Calendar min = Calendar.getInstance();
        min.setTimeInMillis(args.getLong("minDate"));
        final Calendar max = Calendar.getInstance();
        max.setTimeInMillis(args.getLong("maxDate"));

        final NumberPicker monthPicker = new NumberPicker(requireContext());
        final String[] monthNames = new DateFormatSymbols().getShortMonths();
        monthPicker.setFormatter(value -> monthNames[value]);
        final NumberPicker yearPicker = new NumberPicker(requireContext());
        yearPicker.setMinValue(min.get(Calendar.YEAR));
        yearPicker.setMaxValue(max.get(Calendar.YEAR));
        yearPicker.setValue(args.getInt("year"));
        // The months on offer depend on the year: the first and last years stop at the bounds
        yearPicker.setOnValueChangedListener((picker, oldYear, newYear) -> boundMonths(monthPicker, newYear, min, max));
        boundMonths(monthPicker, yearPicker.getValue(), min, max);
        monthPicker.setValue(args.getInt("month"));

        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(monthPicker);
        layout.addView(yearPicker);
        return new AlertDialog.Builder(requireContext())
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null) listener.onDateSet(yearPicker.getValue(), monthPicker.getValue());
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private static void boundMonths(NumberPicker monthPicker, int year, Calendar min, Calendar max) {
        monthPicker.setMinValue(year == min.get(Calendar.YEAR) ? min.get(Calendar.MONTH) : 0);
        monthPicker.setMaxValue(year == max.get(Calendar.YEAR) ? max.get(Calendar.MONTH) : 11);
    }
}
