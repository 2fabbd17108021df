/*
 * Stand-in for the month-year picker library (com.github.dewinjm:monthyear-picker), which is not
 * served. This class only holds the picker's listener type.
 */
package com.github.dewinjm.monthyearpicker;

public class MonthYearPickerDialog {

    /** Told the picked year and month; the month is 0-based, as Calendar.MONTH. */
    public interface OnDateSetListener {
        void onDateSet(int year, int monthOfYear);
    }
}
