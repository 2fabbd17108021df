/*
 * Shows one user's invoice entries for a chosen month, fetched over the network, with column
 * totals and overall totals beneath them. Opening the screen loads the current month from its
 * first day to today. The calendar icon opens a month-year picker that loads either that same
 * range or a whole other month. Each load sets the date bounds, then refreshData checks
 * connectivity, resets the totals and calls fetchRecords, whose callback refills the shared
 * entries list, notifies the adapter and runs updateTotals. A local broadcast re-runs the fetch
 * for the current range, the PDF icon hands the loaded entries to another screen, and label texts
 * follow the SelectedLanguage preference: Hindi, English, or a third default set.
 */
package ixrizo.daimonddairypro.hiraapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.dewinjm.monthyearpicker.MonthYearPickerDialog;
import com.github.dewinjm.monthyearpicker.MonthYearPickerDialogFragment;

import ixrizo.daimonddairypro.hiraapp.adapter.InvoiceRowAdapter;
import ixrizo.daimonddairypro.hiraapp.api.ApiClient;
import ixrizo.daimonddairypro.hiraapp.model.InvoiceEntry;
import ixrizo.daimonddairypro.hiraapp.model.InvoiceListResponse;
import ixrizo.daimonddairypro.hiraapp.util.AppUtils;
import ixrizo.daimonddairypro.hiraapp.util.NetworkUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewHiraByMonth extends AppCompatActivity implements View.OnClickListener {

    /**
     * Today's day, month and year, read once in onCreate; they decide the default range, the
     * picker bounds and which picked month counts as the current one.
     */
    int currentDay, currentMonth, currentYear;
    /**
     * monthCalendar is created once and reused by every load; startCalendar and endCalendar are
     * replaced by each load and read later by fetchRecords, so a load must finish setting them
     * before it fetches.
     */
    Calendar monthCalendar, startCalendar, endCalendar;
    SharedPreferences prefs;
    TextView rankLabel, dateFilterText, rowATotalText, rowBTotalText, rowCTotalText, rowDTotalText, rowETotalText, rowFTotalText,
            totalHeeraText, totalMoneyText, heeraLabel, bhavLabel, totalLabel, noDataText;
    LinearLayout bottomLayout, numberLayout;
    ImageView calendarIcon, pdfIcon;
    RecyclerView recyclerView;
    /**
     * The adapter is built on this same list instance, so it is cleared and refilled in place;
     * assigning a new list here would leave the adapter showing the old one.
     */
    ArrayList<InvoiceEntry> entries = new ArrayList<>();
    /**
     * Running sums that updateTotals adds to rather than overwrites, so every path that fetches
     * zeroes them first; without that a reload would double the figures.
     */
    double totalA = 0.0, totalB = 0.0, totalC = 0.0, totalD = 0.0, totalE = 0.0, totalF = 0.0, totalAmount = 0.0;
    InvoiceRowAdapter adapter;
    ProgressDialog progressDialog;

    /**
     * Loads the first day of the given month up to today's day number, both at midnight. Both
     * callers pass the current month and year, so currentDay exists in that month; on the 15th,
     * for example, the range reads from the 1st to the 15th of this month.
     */
    private void loadMonthToDate(int month, int year) {
        endCalendar = Calendar.getInstance();
        startCalendar = Calendar.getInstance();
        monthCalendar.set(Calendar.MONTH, month);
        monthCalendar.set(Calendar.YEAR, year);
        monthCalendar.set(Calendar.HOUR_OF_DAY, 0);
        monthCalendar.set(Calendar.MINUTE, 0);
        monthCalendar.set(Calendar.SECOND, 0);
        monthCalendar.set(Calendar.MILLISECOND, 0);

        // getActualMinimum of DATE is 1 for every month; month and year are copied from
        // monthCalendar so the start falls in the requested month.
        startCalendar.set(Calendar.DAY_OF_MONTH, monthCalendar.getActualMinimum(Calendar.DATE));
        startCalendar.set(Calendar.MONTH, monthCalendar.get(Calendar.MONTH));
        startCalendar.set(Calendar.YEAR, monthCalendar.get(Calendar.YEAR));
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);

        // The end day comes from today's date rather than the month length, which is what limits
        // this range to the days so far.
        endCalendar.set(Calendar.DAY_OF_MONTH, currentDay);
        endCalendar.set(Calendar.MONTH, month);
        endCalendar.set(Calendar.YEAR, year);
        endCalendar.set(Calendar.HOUR_OF_DAY, 0);
        endCalendar.set(Calendar.MINUTE, 0);
        endCalendar.set(Calendar.SECOND, 0);
        endCalendar.set(Calendar.MILLISECOND, 0);

        // The visible range uses dd/MM/yyyy, while fetchRecords sends the same two calendars as
        // yyyy-MM-dd.
        dateFilterText.setText(AppUtils.formatMillis(startCalendar.getTimeInMillis(), "dd/MM/yyyy") + " To " +
                AppUtils.formatMillis(endCalendar.getTimeInMillis(), "dd/MM/yyyy"));
        refreshData();
    }

    /**
     * Loads the whole given month, first to last day at midnight; the picker uses it for any month
     * other than the current one.
     */
    private void loadFullMonth(int month, int year) {
        endCalendar = Calendar.getInstance();
        startCalendar = Calendar.getInstance();
        // Day 1 first, so that a day such as the 31st does not roll a shorter month into the next.
        monthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        monthCalendar.set(Calendar.MONTH, month);
        monthCalendar.set(Calendar.YEAR, year);
        monthCalendar.set(Calendar.HOUR_OF_DAY, 0);
        monthCalendar.set(Calendar.MINUTE, 0);
        monthCalendar.set(Calendar.SECOND, 0);
        monthCalendar.set(Calendar.MILLISECOND, 0);

        startCalendar.set(Calendar.DAY_OF_MONTH, monthCalendar.getActualMinimum(Calendar.DATE));
        startCalendar.set(Calendar.MONTH, monthCalendar.get(Calendar.MONTH));
        startCalendar.set(Calendar.YEAR, monthCalendar.get(Calendar.YEAR));
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);

        // getActualMaximum of DATE gives the real month length, so February ends on day 28 or 29
        // and April on day 30.
        endCalendar.set(Calendar.DAY_OF_MONTH, monthCalendar.getActualMaximum(Calendar.DATE));
        endCalendar.set(Calendar.MONTH, monthCalendar.get(Calendar.MONTH));
        endCalendar.set(Calendar.YEAR, monthCalendar.get(Calendar.YEAR));
        endCalendar.set(Calendar.HOUR_OF_DAY, 0);
        endCalendar.set(Calendar.MINUTE, 0);
        endCalendar.set(Calendar.SECOND, 0);
        endCalendar.set(Calendar.MILLISECOND, 0);

        dateFilterText.setText(AppUtils.formatMillis(startCalendar.getTimeInMillis(), "dd/MM/yyyy") + " To " +
                AppUtils.formatMillis(endCalendar.getTimeInMillis(), "dd/MM/yyyy"));
        refreshData();
    }

    /**
     * Starts a reload of the current range. Totals and their labels are reset before the request,
     * so a response without data leaves only the bare prefixes instead of figures from the
     * previous range. When offline, nothing is fetched and the retry dialog is shown instead.
     */
    private void refreshData() {
        if (NetworkUtils.isConnected(this)) {
            totalA = 0;
            totalB = 0;
            totalC = 0;
            totalD = 0;
            totalE = 0;
            totalF = 0;
            totalAmount = 0;
            rowATotalText.setText("A: ");
            rowBTotalText.setText("B: ");
            rowCTotalText.setText("C: ");
            rowDTotalText.setText("D: ");
            rowETotalText.setText("E: ");
            rowFTotalText.setText("F: ");

            // Hindi and English are matched ignoring case; any other value, including an absent
            // preference, picks the third string set.
            if (prefs.getString("SelectedLanguage", "").equalsIgnoreCase("Hindi")) {
                totalHeeraText.setText(getResources().getString(R.string.hin_total_heera));
                totalMoneyText.setText(getResources().getString(R.string.hin_total_rupiya));
            } else if (prefs.getString("SelectedLanguage", "").equalsIgnoreCase("English")) {
                totalHeeraText.setText(getResources().getString(R.string.eng_total_heera));
                totalMoneyText.setText(getResources().getString(R.string.eng_total_rupiya));
            } else {
                totalHeeraText.setText(getResources().getString(R.string.total_heera));
                totalMoneyText.setText(getResources().getString(R.string.total_rupiya));
            }

            fetchRecords();
        } else {
            showNoInternetDialog();
        }
    }

    /**
     * The retry text closes the dialog and calls refreshData again, which shows a new dialog if
     * the device is still offline; cancelling the dialog with back leaves the screen as it was,
     * without a reload.
     */
    private void showNoInternetDialog() {
        final Dialog dialog = new Dialog(this, R.style.UploadDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_no_internet);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        TextView noInternetText = dialog.findViewById(R.id.tv_titel);
        TextView tryAgainText = dialog.findViewById(R.id.tv_tay_agin);
        if (prefs.getString("SelectedLanguage", "").equalsIgnoreCase("Hindi")) {
            noInternetText.setText(getResources().getString(R.string.hin_connect_internet));
            tryAgainText.setText(getResources().getString(R.string.hin_try_again));
        } else if (prefs.getString("SelectedLanguage", "").equalsIgnoreCase("English")) {
            noInternetText.setText(getResources().getString(R.string.eng_connect_internet));
            tryAgainText.setText(getResources().getString(R.string.eng_try_again));
        } else {
            noInternetText.setText(getResources().getString(R.string.connect_internet));
            tryAgainText.setText(getResources().getString(R.string.try_again));
        }
        tryAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                refreshData();
            }
        });
        dialog.show();
    }

    /**
     * The list is emptied before the request, but the adapter is only notified when the call
     * returns.
     */
    private void fetchRecords() {
        if (entries.size() > 0)
            entries.clear();

        // The progress dialog is not cancelable, so the screen stays blocked until one of the two
        // callbacks dismisses it.
        progressDialog.show();
        Log.e("tag", prefs.getString("UserId", "") + "_" + AppUtils.formatMillis(startCalendar.getTimeInMillis(), "yyyy-MM-dd") + "_" +
                AppUtils.formatMillis(endCalendar.getTimeInMillis(), "yyyy-MM-dd"));

        // Asks for the stored user id's entries between the start and end days, both sent as
        // yyyy-MM-dd; the call runs asynchronously and only its callbacks touch the views.
        ApiClient.getApiService(ApiClient.getClient(this)).getRecordsByDate(prefs.getString("UserId", ""),
                AppUtils.formatMillis(startCalendar.getTimeInMillis(), "yyyy-MM-dd"), AppUtils.formatMillis(endCalendar.getTimeInMillis(),
                        "yyyy-MM-dd")).enqueue(new Callback<InvoiceListResponse>() {
            @Override
            public void onResponse(Call<InvoiceListResponse> call, Response<InvoiceListResponse> response) {
                progressDialog.dismiss();
                // Only status 1 counts as data. Any other status, or an error status without a
                // body, hides the list and both summary layouts and shows the no-data text.
                if (response.body() != null && response.body().getStatus() == 1) {
                    noDataText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    numberLayout.setVisibility(View.VISIBLE);
                    // The cleared list is refilled before the adapter is notified, and the totals
                    // are computed from it afterwards, relying on the zeroing done before the
                    // fetch.
                    entries.addAll(response.body().getInvoiceList());
                    adapter.notifyDataSetChanged();
                    updateTotals(entries);
                } else {
                    noDataText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    numberLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<InvoiceListResponse> call, Throwable t) {
                // The list was cleared before the request: the adapter is told so, and the user
                // why.
                progressDialog.dismiss();
                adapter.notifyDataSetChanged();
                Toast.makeText(ViewHiraByMonth.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Adds each entry's six hira values into totalA to totalF and its grand total into
     * totalAmount, then writes them out. A hira value counts only when neither it nor its matching
     * price is the text "0": hira1 "2" with price1 "500" adds 2 to totalA, while hira2 "3" with
     * price2 "0" adds nothing to totalB. The test compares text, so a value such as "0.0" is not
     * skipped.
     */
    private void updateTotals(ArrayList<InvoiceEntry> entries) {

        // #.## rounds to at most two decimals and drops trailing zeros: 2.456 shows as 2.46 and
        // 3.0 as 3.
        DecimalFormat formatter = new DecimalFormat("#.##");
        for (int i = 0; i < entries.size(); i++) {
            if (!entries.get(i).getHira1().equalsIgnoreCase("0") && !entries.get(i).getPrice1().equalsIgnoreCase("0"))
                totalA = totalA + Double.parseDouble(entries.get(i).getHira1());
            if (!entries.get(i).getHira2().equalsIgnoreCase("0") && !entries.get(i).getPrice2().equalsIgnoreCase("0"))
                totalB = totalB + Double.parseDouble(entries.get(i).getHira2());
            if (!entries.get(i).getHira3().equalsIgnoreCase("0") && !entries.get(i).getPrice3().equalsIgnoreCase("0"))
                totalC = totalC + Double.parseDouble(entries.get(i).getHira3());
            if (!entries.get(i).getHira4().equalsIgnoreCase("0") && !entries.get(i).getPrice4().equalsIgnoreCase("0"))
                totalD = totalD + Double.parseDouble(entries.get(i).getHira4());
            if (!entries.get(i).getHira5().equalsIgnoreCase("0") && !entries.get(i).getPrice5().equalsIgnoreCase("0"))
                totalE = totalE + Double.parseDouble(entries.get(i).getHira5());
            if (!entries.get(i).getHira6().equalsIgnoreCase("0") && !entries.get(i).getPrice6().equalsIgnoreCase("0"))
                totalF = totalF + Double.parseDouble(entries.get(i).getHira6());
            // The grand total is added for every entry, whichever hira slots were skipped above.
            totalAmount = totalAmount + Double.parseDouble(entries.get(i).getGrandTotal());
        }
        // The overall count is the sum of the six column totals, so it leaves out the same skipped
        // slots.
        Double totalCount = totalA + totalB + totalC + totalD + totalE + totalF;

        rowATotalText.setText("A: " + formatter.format(totalA));
        rowBTotalText.setText("B: " + formatter.format(totalB));
        rowCTotalText.setText("C: " + formatter.format(totalC));
        rowDTotalText.setText("D: " + formatter.format(totalD));
        rowETotalText.setText("E: " + formatter.format(totalE));
        rowFTotalText.setText("F: " + formatter.format(totalF));

        if (prefs.getString("SelectedLanguage", "").equalsIgnoreCase("Hindi")) {
            totalHeeraText.setText(getResources().getString(R.string.hin_total_heera) + " " + formatter.format(totalCount));
            totalMoneyText.setText(getResources().getString(R.string.hin_total_rupiya) + " " + formatter.format(totalAmount));
        } else if (prefs.getString("SelectedLanguage", "").equalsIgnoreCase("English")) {
            totalHeeraText.setText(getResources().getString(R.string.eng_total_heera) + " " + formatter.format(totalCount));
            totalMoneyText.setText(getResources().getString(R.string.eng_total_rupiya) + " " + formatter.format(totalAmount));
        } else {
            totalHeeraText.setText(getResources().getString(R.string.total_heera) + " " + formatter.format(totalCount));
            totalMoneyText.setText(getResources().getString(R.string.total_rupiya) + " " + formatter.format(totalAmount));
        }
    }

    /**
     * Opens a month-year picker that starts on the current month, with a fixed lower bound and an
     * upper bound in December of the current year, so every month of this year can be picked.
     */
    private void showDatePicker() {
        Calendar c = Calendar.getInstance();
        // clear() resets every field, so the time of day from getInstance does not carry into
        // either bound.
        c.clear();
        c.set(2010, Calendar.JANUARY, 1);
        long startDate = c.getTimeInMillis();
        c.clear();
        c.set(currentYear, Calendar.DECEMBER, currentDay);
        long endDate = c.getTimeInMillis();
        MonthYearPickerDialogFragment dialogFragment = MonthYearPickerDialogFragment.getInstance(currentMonth, currentYear, startDate, endDate);
        dialogFragment.show(getSupportFragmentManager(), null);
        dialogFragment.setOnDateSetListener(new MonthYearPickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(int selectedYear, int selectedMonth) {

                Log.e("tag", "date___" + selectedYear + "__" + selectedMonth);
                // The current month is shown up to today, any other month in full
                if (currentMonth == selectedMonth && currentYear == selectedYear) {
                    loadMonthToDate(selectedMonth, selectedYear);
                } else {
                    loadFullMonth(selectedMonth, selectedYear);
                }
            }
        });
    }

    /**
     * Refetches the current range when a local broadcast with action isUpadte arrives. It zeroes
     * the totals itself because it calls fetchRecords directly, which also skips the connectivity
     * check and label reset done in refreshData.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            totalA = 0;
            totalB = 0;
            totalC = 0;
            totalD = 0;
            totalE = 0;
            totalF = 0;
            totalAmount = 0;
            fetchRecords();
        }
    };

    /**
     * Registered at the end of onCreate and removed in onDestroy, so update broadcasts are only
     * received while this activity exists.
     */
    void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter("isUpadte");
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_cal:
                showDatePicker();
                break;
            case R.id.iv_pdf:
                // The list is empty both before any data arrives and after a fetch that failed or
                // returned no data, and in those cases a toast is shown instead of opening the PDF
                // screen.
                if (entries.size() > 0) {
                    Intent intent = new Intent(this, PdfActivity.class);
                    intent.putExtra("arrayList", entries);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "Recond not found!!", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Order matters here: prefs, the views, today's date fields, the progress dialog and the
     * adapter are all set up before loadMonthToDate. That call reads monthCalendar and currentDay
     * and goes straight on to fetchRecords, which uses the dialog, the list and the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_by_moth);

        prefs = getSharedPreferences(AppUtils.prefsName, Context.MODE_PRIVATE);
        rankLabel = findViewById(R.id.tv_rank);
        dateFilterText = findViewById(R.id.tv_date_filter);
        rowATotalText = findViewById(R.id.row_a_heera_total);
        rowBTotalText = findViewById(R.id.row_b_heera_total);
        rowCTotalText = findViewById(R.id.row_c_heera_total);
        rowDTotalText = findViewById(R.id.row_d_heera_total);
        rowETotalText = findViewById(R.id.row_e_heera_total);
        rowFTotalText = findViewById(R.id.row_f_heera_total);
        totalHeeraText = findViewById(R.id.total_count_heera);
        totalMoneyText = findViewById(R.id.total_count_money);

        heeraLabel = findViewById(R.id.tv_heera);
        bhavLabel = findViewById(R.id.tv_bhav);
        totalLabel = findViewById(R.id.tv_total);
        calendarIcon = findViewById(R.id.iv_cal);
        recyclerView = findViewById(R.id.rv_list);
        noDataText = findViewById(R.id.tv_nodata);
        bottomLayout = findViewById(R.id.ll_bottom);
        numberLayout = findViewById(R.id.ll_number);

        pdfIcon = findViewById(R.id.iv_pdf);

        calendarIcon.setOnClickListener(this);
        pdfIcon.setOnClickListener(this);

        // monthCalendar starts as now, and the current day, month and year are read from it once
        // for the life of the activity.
        monthCalendar = Calendar.getInstance();
        currentYear = monthCalendar.get(Calendar.YEAR);
        currentMonth = monthCalendar.get(Calendar.MONTH);
        currentDay = monthCalendar.get(Calendar.DAY_OF_MONTH);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new InvoiceRowAdapter(this, entries);
        recyclerView.setAdapter(adapter);

        loadMonthToDate(currentMonth, currentYear);

        if (prefs.getString("SelectedLanguage", "").equalsIgnoreCase("Hindi")) {
            rankLabel.setText(getResources().getString(R.string.hin_rank));
            heeraLabel.setText(getResources().getString(R.string.hin_heera));
            bhavLabel.setText(getResources().getString(R.string.hin_bhav));
            totalLabel.setText(getResources().getString(R.string.hin_total));
        } else if (prefs.getString("SelectedLanguage", "").equalsIgnoreCase("English")) {
            rankLabel.setText(getResources().getString(R.string.eng_rank));
            heeraLabel.setText(getResources().getString(R.string.eng_heera));
            bhavLabel.setText(getResources().getString(R.string.eng_bhav));
            totalLabel.setText(getResources().getString(R.string.eng_total));
        } else {
            rankLabel.setText(getResources().getString(R.string.guj_rank));
            heeraLabel.setText(getResources().getString(R.string.heera));
            bhavLabel.setText(getResources().getString(R.string.bhav));
            totalLabel.setText(getResources().getString(R.string.total));
        }

        // The receiver is registered last, after the first fetch has already been started, so a
        // broadcast sent before this point is not received.
        registerUpdateReceiver();
    }

}
