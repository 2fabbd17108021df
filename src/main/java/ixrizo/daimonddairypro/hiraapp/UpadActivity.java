/*
 * Shows the salary total, withdrawal total and their difference for a chosen month, and records a
 * new withdrawal amount. The fields fromCalendar and toCalendar hold the date range. One of the
 * two range setters fills them, and both fetchTotals (as the query range) and submitUpad (for the
 * entry date) read them, so a range must exist before either runs. onCreate sets the current month
 * up to today. The month picker zeroes the totals, records the choice, recomputes the range and
 * reloads. Every network call first checks connectivity; if there is none, a retry dialog calls
 * the same entry method again.
 */
package ixrizo.daimonddairypro.hiraapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.dewinjm.monthyearpicker.MonthYearPickerDialog;
import com.github.dewinjm.monthyearpicker.MonthYearPickerDialogFragment;

import ixrizo.daimonddairypro.hiraapp.api.ApiClient;
import ixrizo.daimonddairypro.hiraapp.model.MessageResponse;
import ixrizo.daimonddairypro.hiraapp.model.SalaryResponse;
import ixrizo.daimonddairypro.hiraapp.util.AppUtils;
import ixrizo.daimonddairypro.hiraapp.util.NetworkUtils;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpadActivity extends AppCompatActivity implements View.OnClickListener {
    SharedPreferences prefs;
    /**
     * Month (zero-based, as in Calendar.MONTH) and year last chosen; fetchTotals uses them only
     * for the month label.
     */
    int selectedMonth, selectedYear;
    ImageView backButton, calButton;
    ProgressDialog progressDialog;
    TextView titleLabel, dateFilterText, totalMonthText, totalUpadText, totalText, monthText, saveLabel;
    EditText upadInput;

    /**
     * calendar is a working calendar that the range setters move to the chosen month. fromCalendar
     * and toCalendar are replaced on every range change and supply the query dates and the date
     * sent with a new entry.
     */
    Calendar calendar, fromCalendar, toCalendar;
    /**
     * Today's date, captured once in onCreate. It decides which month counts as current, gives the
     * end day of the partial range and sets the picker's initial month and its upper bound.
     */
    int currentMonth, currentYear, currentDay;

    /**
     * Sets the range from day 1 of the given month to today's day number in that month. Called
     * from onCreate, it covers the first of this month up to today.
     */
    private void setPartialMonthRange(int month, int year) {
        fromCalendar = Calendar.getInstance();
        toCalendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // getActualMinimum of DAY_OF_MONTH is 1 in the Gregorian calendar, so the range starts on
        // the first.
        fromCalendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        fromCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        fromCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
        fromCalendar.set(Calendar.MINUTE, 0);
        fromCalendar.set(Calendar.SECOND, 0);
        fromCalendar.set(Calendar.MILLISECOND, 0);


        // The end day is today's day number, not the last day of the month.
        toCalendar.set(Calendar.DAY_OF_MONTH, currentDay);
        toCalendar.set(Calendar.MONTH, month);
        toCalendar.set(Calendar.YEAR, year);
        toCalendar.set(Calendar.HOUR_OF_DAY, 0);
        toCalendar.set(Calendar.MINUTE, 0);
        toCalendar.set(Calendar.SECOND, 0);
        toCalendar.set(Calendar.MILLISECOND, 0);

        // The label shows the range as dd/MM/yyyy, while the request sends yyyy-MM-dd; both come
        // from the same two calendars.
        dateFilterText.setText(AppUtils.formatMillis(fromCalendar.getTimeInMillis(), "dd/MM/yyyy") + " To " + AppUtils.formatMillis(toCalendar.getTimeInMillis(), "dd/MM/yyyy"));
        // Totals are reloaded each time the range changes.
        loadTotals();

    }

    /**
     * Sets a range that covers the whole given month, from day 1 to its last day.
     */
    private void setFullMonthRange(int month, int year) {
        fromCalendar = Calendar.getInstance();
        toCalendar = Calendar.getInstance();
        // Day 1 first, so that a day such as the 31st does not roll a shorter month into the next.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        fromCalendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        fromCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        fromCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
        fromCalendar.set(Calendar.MINUTE, 0);
        fromCalendar.set(Calendar.SECOND, 0);
        fromCalendar.set(Calendar.MILLISECOND, 0);


        // getActualMaximum gives the length of the month, 28 to 31: a 30-day month ends on 30, and
        // February ends on 29 in a leap year.
        toCalendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        toCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        toCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        toCalendar.set(Calendar.HOUR_OF_DAY, 0);
        toCalendar.set(Calendar.MINUTE, 0);
        toCalendar.set(Calendar.SECOND, 0);
        toCalendar.set(Calendar.MILLISECOND, 0);

        dateFilterText.setText(AppUtils.formatMillis(fromCalendar.getTimeInMillis(), "dd/MM/yyyy") + " To " + AppUtils.formatMillis(toCalendar.getTimeInMillis(), "dd/MM/yyyy"));
        loadTotals();

    }

    /**
     * Connectivity gate for loading totals, used by both range setters and by the load retry.
     */
    private void loadTotals() {
        if (NetworkUtils.isConnected(this)) {
            fetchTotals();
        } else {
            showRetryDialogForLoad();
        }
    }

    /**
     * Connectivity gate for a new entry. The amount is read only inside submitUpad, so a retry
     * sends whatever the field holds at that moment.
     */
    private void trySubmitUpad() {
        if (NetworkUtils.isConnected(this)) {
            submitUpad();
        } else {
            showRetryDialogForSubmit();
        }
    }

    /**
     * Retry dialog for loading; cancelling it leaves the totals on screen as they were.
     */
    private void showRetryDialogForLoad() {
        final Dialog dialog = new Dialog(UpadActivity.this, R.style.UploadDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_no_internet);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;

        TextView tv_titel = dialog.findViewById(R.id.tv_titel);
        TextView tv_tay_agin = dialog.findViewById(R.id.tv_tay_agin);

        // Any stored language other than Hindi or English falls back to the default strings.
        if (prefs.getString("SelectedLanguage", "").equalsIgnoreCase("Hindi")) {
            tv_titel.setText(getResources().getString(R.string.hin_connect_internet));
            tv_tay_agin.setText(getResources().getString(R.string.hin_try_again));
        } else if (prefs.getString("SelectedLanguage", "").equalsIgnoreCase("English")) {
            tv_titel.setText(getResources().getString(R.string.eng_connect_internet));
            tv_tay_agin.setText(getResources().getString(R.string.eng_try_again));
        } else {
            tv_titel.setText(getResources().getString(R.string.connect_internet));
            tv_tay_agin.setText(getResources().getString(R.string.try_again));
        }

        tv_tay_agin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                loadTotals();
            }
        });
        dialog.show();

    }

    /**
     * Same dialog as the one for loading, but its retry calls trySubmitUpad.
     */
    private void showRetryDialogForSubmit() {

        final Dialog dialog = new Dialog(UpadActivity.this, R.style.UploadDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_no_internet);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;

        TextView tv_titel = dialog.findViewById(R.id.tv_titel);
        TextView tv_tay_agin = dialog.findViewById(R.id.tv_tay_agin);

        if (prefs.getString("SelectedLanguage", "").equalsIgnoreCase("Hindi")) {
            tv_titel.setText(getResources().getString(R.string.hin_connect_internet));
            tv_tay_agin.setText(getResources().getString(R.string.hin_try_again));
        } else if (prefs.getString("SelectedLanguage", "").equalsIgnoreCase("English")) {
            tv_titel.setText(getResources().getString(R.string.eng_connect_internet));
            tv_tay_agin.setText(getResources().getString(R.string.eng_try_again));
        } else {
            tv_titel.setText(getResources().getString(R.string.connect_internet));
            tv_tay_agin.setText(getResources().getString(R.string.try_again));
        }

        tv_tay_agin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                trySubmitUpad();
            }
        });
        dialog.show();

    }

    /**
     * Queries the summary for the current from/to range, with dates sent as yyyy-MM-dd. The month
     * label adds 1 because Calendar months start at 0: month 0 with year Y shows "1/Y".
     */
    private void fetchTotals() {
        monthText.setText((selectedMonth + 1) + "/" + selectedYear);
        progressDialog.show();
        ApiClient.getApiService(ApiClient.getClient(this)).getUpadSummary(prefs.getString("UserId", ""),
                AppUtils.formatMillis(fromCalendar.getTimeInMillis(), "yyyy-MM-dd"),
                AppUtils.formatMillis(toCalendar.getTimeInMillis(), "yyyy-MM-dd")).enqueue(new Callback<SalaryResponse>() {
            @Override
            public void onFailure(Call<SalaryResponse> call, Throwable t) {
                progressDialog.dismiss();
                // A failure shows the error text and leaves the figures on screen unchanged.
                Toast.makeText(UpadActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Call<SalaryResponse> call, Response<SalaryResponse> response) {
                progressDialog.dismiss();
                // totalText first gets the salary, then the difference when both figures are
                // present. With no withdrawal it keeps the salary. Example: "5000" and "1200" give
                // "3800.0", since String.valueOf on a double keeps a decimal part. An error status
                // has no body.
                if (response.body() != null && response.body().getStatus() == 1) {
                    if (response.body().getTotalSalary() != null) {
                        totalMonthText.setText(response.body().getTotalSalary());
                        totalText.setText(response.body().getTotalSalary());
                    }
                    if (response.body().getTotalWithdrawal() != null) {
                        totalUpadText.setText(response.body().getTotalWithdrawal());
                    }

                    if (response.body().getTotalSalary() != null && response.body().getTotalWithdrawal() != null) {
                        double salary = Double.parseDouble(response.body().getTotalSalary());
                        double upad = Double.parseDouble(response.body().getTotalWithdrawal());
                        totalText.setText(String.valueOf(salary - upad));
                    }
                }


            }
        });
    }

    /**
     * Zeroes the three totals before the picker opens; if no month is picked, they stay at zero.
     */
    private void openDatePicker() {
        totalMonthText.setText("0");
        totalUpadText.setText("0");
        totalText.setText("0");

        Calendar minCal = Calendar.getInstance();
        minCal.clear();
        // Lower bound is 1 January 2010.
        minCal.set(2010, Calendar.JANUARY, 1);
        long minDateMillis = minCal.getTimeInMillis();

        Calendar maxCal = Calendar.getInstance();
        maxCal.clear();
        // Upper bound is December of the current year, at today's day number.
        maxCal.set(currentYear, Calendar.DECEMBER, currentDay);
        long maxDateMillis = maxCal.getTimeInMillis();


        // The picker opens on the current month and year, not on the last selected one.
        MonthYearPickerDialogFragment dialog = MonthYearPickerDialogFragment.getInstance(
                currentMonth,
                currentYear,
                minDateMillis,
                maxDateMillis);
        dialog.show(getSupportFragmentManager(), null);

        // The listener is attached right after show, on the same main-thread pass, so it is in
        // place before the user can pick anything.
        dialog.setOnDateSetListener(new MonthYearPickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(int year, int monthOfYear) {
                Log.e("tag", "date___" + year + "__" + monthOfYear);
                // The choice is recorded before the range is set, because the range setter's load
                // leads to fetchTotals, which reads these fields for the label.
                selectedMonth = monthOfYear;
                selectedYear = year;
                // The current month is shown up to today, any other month in full
                if (currentMonth == monthOfYear && currentYear == year)
                    setPartialMonthRange(monthOfYear, year);
                else
                    setFullMonthRange(monthOfYear, year);

            }
        });
    }

    /**
     * Records the amount typed in upadInput, sent as text. The entry date comes from toCalendar:
     * today when the current month is shown, otherwise the last day of the chosen month.
     */
    private void submitUpad() {
        progressDialog.show();

        ApiClient.getApiService(ApiClient.getClient(this)).addUpad(prefs.getString("UserId", ""),
                AppUtils.formatMillis(toCalendar.getTimeInMillis(), "yyyy-MM-dd"),
                upadInput.getText().toString()).enqueue(new Callback<MessageResponse>() {
            @Override
            public void onFailure(Call<MessageResponse> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(UpadActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                progressDialog.dismiss();
                // A false status or empty body ends with the dialog closed and no message.
                if (response.body() != null && response.body().getStatus()) {
                    Toast.makeText(UpadActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
                    // After a success the hint is set and the totals are reloaded for the same
                    // range, so the new entry shows in the withdrawal total and the difference.
                    upadInput.setHint("Enter Upad");
                    fetchTotals();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The calendar icon, the save label and the back button are the views given this listener
        // in onCreate; other ids are ignored.
        switch (v.getId()) {
            case R.id.iv_cal:
                openDatePicker();
                break;

            case R.id.tv_save:
                trySubmitUpad();
                break;

            case R.id.iv_back:
                finish();
                break;

            default:
                break;
        }

    }

    /**
     * Views and the progress dialog must exist before the setPartialMonthRange call at the end,
     * which writes the range label and starts a load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upad);
        prefs = getSharedPreferences(AppUtils.prefsName, MODE_PRIVATE);

        titleLabel = findViewById(R.id.tv_title);
        dateFilterText = findViewById(R.id.tv_date_filter);
        totalMonthText = findViewById(R.id.tv_total_month);
        totalUpadText = findViewById(R.id.tv_total_upad);
        totalText = findViewById(R.id.tv_total);
        monthText = findViewById(R.id.tv_Month);
        calButton = findViewById(R.id.iv_cal);
        backButton = findViewById(R.id.iv_back);
        saveLabel = findViewById(R.id.tv_save);
        upadInput = findViewById(R.id.et_upad);


        if (prefs.getString("SelectedLanguage", "").equalsIgnoreCase("Hindi")) {
            titleLabel.setText(getResources().getString(R.string.hin_upad));
        } else if (prefs.getString("SelectedLanguage", "").equalsIgnoreCase("English")) {
            titleLabel.setText(getResources().getString(R.string.eng_upad));
        } else {
            titleLabel.setText(getResources().getString(R.string.upad));
        }

        calButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        saveLabel.setOnClickListener(this);
        progressDialog = new ProgressDialog(UpadActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        // This is the same calendar object that the range setters later change, so today's values
        // are copied out of it first.
        calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        // The selection starts at the current month, matching the first, partial range.
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedYear = calendar.get(Calendar.YEAR);

        setPartialMonthRange(currentMonth, currentYear);
    }
}
