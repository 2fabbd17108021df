/*
 * Home screen that shows localized menu entries and two money totals: the sum for the current
 * month up to today, and yesterday's invoice total. onCreate fills the yesterday label, turns that
 * label back into a yyyy-MM-dd date for the API, then builds the month's date range and, if the
 * device is online, fetches the month summary. Only a successful month response starts the
 * yesterday invoice request, so the two calls always run in that order. A local broadcast named
 * "isUpadte" reruns the same chain, and an interstitial ad is reloaded each time it is closed.
 * Taps on the menu rows start other screens, clear the language preference or log out.
 */
package ixrizo.daimonddairypro.hiraapp;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import ixrizo.daimonddairypro.hiraapp.api.ApiClient;
import ixrizo.daimonddairypro.hiraapp.model.InvoiceResponse;
import ixrizo.daimonddairypro.hiraapp.model.SalaryResponse;
import ixrizo.daimonddairypro.hiraapp.util.AppUtils;
import ixrizo.daimonddairypro.hiraapp.util.NetworkUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as the click listener for every tappable row and icon, so the single onClick
 * below tells them apart by view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    LinearLayout addHeeraLayout, viewHeeraLayout, setBhavLayout, upadLayout, monthLayout, yesterdayLayout;
    TextView addHeeraText, viewHeeraText, setBhavText,upadText, monthLabel, yesterdayText, monthTotalText, yesterdayTotalText;
    ImageView languageIcon, logoutIcon;
    /**
     * calendar supplies the month and year being summarised. startCalendar and endCalendar are
     * rebuilt by setMonthRange and read by loadMonthTotal, so setMonthRange must run before any
     * month load.
     */
    Calendar calendar, startCalendar, endCalendar;
    /**
     * currentMonth is zero-based, as Calendar.MONTH is, and todayDay is today's day of the month;
     * onCreate sets all three before building the range.
     */
    int currentYear, currentMonth, todayDay;
    SharedPreferences prefs;
    /**
     * Set true only by tapping the yesterday row; every other menu tap except logout resets it to
     * false.
     */
    Boolean yesterdaySelected = false;
    String displayPattern = "dd/MM/yyyy";
    String apiPattern = "yyyy-MM-dd";

    /**
     * The two formats convert yesterday's date from the dd/MM/yyyy label text into the yyyy-MM-dd
     * form that the invoice request sends.
     */
    SimpleDateFormat displayFormat = new SimpleDateFormat(displayPattern);
    SimpleDateFormat apiFormat = new SimpleDateFormat(apiPattern);
    Date yesterdayDate = null;
    /**
     * Filled once in onCreate; if parsing the label fails it stays null and is passed to
     * getInvoice as null.
     */
    String yesterdayApiDate = null;
    DateFormat dateFormat;
    // Reloads the totals when an "isUpadte" broadcast arrives
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reuses the month and year captured in onCreate and the range last built by
            // setMonthRange, so the refreshed figures cover the same period.
            loadMonthTotal(currentMonth,currentYear);
        }};

    /**
     * The label adds 1 to the zero-based month, so index 2 with year Y shows "3/Y". The request
     * range is read from startCalendar and endCalendar, not from these arguments, and the user id
     * falls back to an empty string when it is not stored.
     */
    private void loadMonthTotal(int currentMonth,int year) {
        monthLabel.setText(currentMonth + 1 + "/" + year);
        ApiClient.getApiService(ApiClient.getClient(MainActivity.this))
                .getUpadSummary(prefs.getString("UserId", ""),
                        AppUtils.formatMillis(startCalendar.getTimeInMillis(), "yyyy-MM-dd"),
                        AppUtils.formatMillis(endCalendar.getTimeInMillis(), "yyyy-MM-dd")
                ).enqueue(new Callback<SalaryResponse>() {
            @Override
            public void onFailure(Call<SalaryResponse> call, Throwable t) {
                // On failure the throwable's message is shown and yesterday's total is never
                // requested.
                Toast.makeText(MainActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();

            }

            @Override
            public void onResponse(Call<SalaryResponse> call, Response<SalaryResponse> response) {

                // An error status has no body
                if (response.body() != null && response.body().getStatus() == 1) {
                    // A null total leaves the previous text in place.
                    if(response.body().getTotalSalary() != null){
                        monthTotalText.setText("Rs : "+ response.body().getTotalSalary());
                    }
                   // Chained here so yesterday's invoice loads only after a successful month
                   // summary.
                   loadYesterdayTotal();

                }
            }
        });

    }

    /**
     * Parses the yesterday label with a fresh dd/MM/yyyy format; a ParseException is printed and
     * otherwise ignored.
     */
    private void parseYesterdayDate(Boolean yesterdaySelected) {
        dateFormat  = new SimpleDateFormat("dd/MM/yyyy");
        try {
            dateFormat.parse(yesterdayText.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Start is day 1 of the given month and year at midnight, and end is todayDay of that month at
     * midnight. For example, if today is the 17th and the month index is 2, the range runs from
     * the 1st to the 17th of the third month. The method reads calendar and todayDay, so onCreate
     * sets both first, and it ends by starting the load.
     */
    private void setMonthRange(int mCurrentMonth, int mCurrentYear) {
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        // Only the time fields are cleared on calendar; its day is left as it was and is not used.
        // getActualMinimum(DAY_OF_MONTH) gives 1 for the Gregorian calendar.
        calendar.set(Calendar.MONTH, mCurrentMonth);
        calendar.set(Calendar.YEAR, mCurrentYear);

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        startCalendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        startCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        startCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);

        // When called with the current month, as onCreate does, this day always fits, so the end
        // date equals today.
        endCalendar.set(Calendar.DAY_OF_MONTH, todayDay);
        endCalendar.set(Calendar.MONTH, mCurrentMonth);
        endCalendar.set(Calendar.YEAR, mCurrentYear);
        endCalendar.set(Calendar.HOUR_OF_DAY, 0);
        endCalendar.set(Calendar.MINUTE, 0);
        endCalendar.set(Calendar.SECOND, 0);
        endCalendar.set(Calendar.MILLISECOND, 0);

        loadIfConnected();

    }

    /**
     * The retry button in the offline dialog calls back here. The check repeats until the device
     * is online or the dialog is dismissed.
     */
    private void loadIfConnected() {
        if (NetworkUtils.isConnected(this)) {
            loadMonthTotal(currentMonth,currentYear);
        } else {
            showNoInternetDialog();
        }

    }

    /**
     * Chooses the toast text from SelectedLanguage, compared without case against "Hindi" and then
     * "English". Any other value, including a missing one read as an empty string, falls through
     * to the default string.
     */
    private void showNotSetBhavMessage() {

        if (prefs.getString("SelectedLanguage", "").equalsIgnoreCase("Hindi")) {
            Toast.makeText(this,getResources().getString(R.string.hin_not_set_bhav), Toast.LENGTH_LONG).show();
        }else if (prefs.getString("SelectedLanguage", "").equalsIgnoreCase("English")) {
            Toast.makeText(this, getResources().getString(R.string.eng_not_set_bhav), Toast.LENGTH_LONG).show();
        }else {
            Toast.makeText(this, getResources().getString(R.string.not_set_bhav), Toast.LENGTH_LONG).show();

        }

    }
    private void showNoInternetDialog() {
        final Dialog noInternetDialog = new Dialog(this, R.style.UploadDialog);
        // FEATURE_NO_TITLE has to be requested before setContentView; Android throws if the order
        // is reversed.
        noInternetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noInternetDialog.setContentView(R.layout.dialog_no_internet);
        noInternetDialog.setCancelable(true);
        noInternetDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;

        TextView titleText = noInternetDialog.findViewById(R.id.tv_titel);
        final TextView tryAgainText = noInternetDialog.findViewById(R.id.tv_tay_agin);


        if (prefs.getString("SelectedLanguage", "").equalsIgnoreCase("Hindi")) {
            titleText.setText(getResources().getString(R.string.hin_connect_internet));
            tryAgainText.setText(getResources().getString(R.string.hin_try_again));

        } else if (prefs.getString("SelectedLanguage", "").equalsIgnoreCase("English")) {
            titleText.setText(getResources().getString(R.string.eng_connect_internet));
            tryAgainText.setText(getResources().getString(R.string.eng_try_again));

        } else {
            titleText.setText(getResources().getString(R.string.connect_internet));
            tryAgainText.setText(getResources().getString(R.string.try_again));

        }
        // Retry closes this dialog before checking again, so a second failure opens a new dialog
        // rather than stacking on this one.
        tryAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noInternetDialog.dismiss();
                loadIfConnected();


            }
        });
        noInternetDialog.show();

    }

    /**
     * Fetches the invoice list for the stored user and yesterdayApiDate. On status 1 it shows the
     * grand total of the list's first entry; failures only show a toast.
     */
    private void loadYesterdayTotal() {
        ApiClient.getApiService(ApiClient.getClient(MainActivity.this))
                .getInvoice(prefs.getString("UserId",""),yesterdayApiDate)
                .enqueue(new Callback<InvoiceResponse>() {
                    @Override
                    public void onFailure(Call<InvoiceResponse> call, Throwable t) {
                        Toast.makeText(MainActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void onResponse(Call<InvoiceResponse> call, Response<InvoiceResponse> response) {

                        if (response.body() != null && response.body().getStatus() == 1) {
                            yesterdayTotalText.setText("Rs : "+ response.body().getInvoiceList().get(0).getGrandTotal());

                        }
                    }
                });

    }

    /**
     * Produces the dd/MM/yyyy text that onCreate puts in the yesterday label.
     */
    private String formatYesterday() {
        return new SimpleDateFormat("dd/MM/yyyy").format(getYesterdayDate());
    }

    /**
     * On "yes", removes the language, number, user id and SetBhav keys, opens LoginActivity and
     * finishes this screen so Back does not return here; "no" just closes the dialog.
     */
    private void showLogoutDialog() {
        new android.app.AlertDialog.Builder(this)
                .setTitle("Logout")
                .setMessage("Are you sure you want to logout?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.remove("SelectedLanguage");
                        editor.remove("Number");
                        editor.remove("UserId");
                        editor.remove("SetBhav");
                        // apply writes to disk in the background, but the removed keys are gone
                        // from prefs immediately.
                        editor.apply();

                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();


    }

    private void loadAdRequest() {

        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Calendar.add carries across month and year boundaries, so on the first of a month this
     * returns the last day of the previous month. The current time of day is kept.
     */
    private Date getYesterdayDate() {
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return cal.getTime();
    }

    /**
     * Created in onCreate and shown after the Add, View and Set Bhav screens are started, but only
     * once it has loaded.
     */
    InterstitialAd interstitialAd;

    class InterstitialAdListener extends AdListener {
        // Requests the next interstitial
        @Override
        public void onAdClosed() {
           loadAdRequest();
        }
    }
    /**
     * LocalBroadcastManager delivers only broadcasts sent inside this app; onDestroy unregisters
     * the receiver.
     */
    void registerUpdateReceiver() {
        IntentFilter filter = new IntentFilter("isUpadte");
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, filter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // prefs must be ready before the language choice and the user id are read below.
        prefs = getSharedPreferences(AppUtils.prefsName, Context.MODE_PRIVATE);

        addHeeraText = findViewById(R.id.text_add_heera);
        viewHeeraText = findViewById(R.id.text_view_heera);
        setBhavText = findViewById(R.id.text_set_bhav);

        addHeeraLayout = findViewById(R.id.add_heera);
        viewHeeraLayout = findViewById(R.id.view_heera);
        setBhavLayout = findViewById(R.id.set_bhav);
        upadLayout = findViewById(R.id.ll_upad);

        languageIcon = findViewById(R.id.iv_lag);
        logoutIcon = findViewById(R.id.iv_logout);

        monthLayout = findViewById(R.id.ll_month);
        yesterdayLayout = findViewById(R.id.ll_yesterday1);

        monthLabel = findViewById(R.id.text_month);
        yesterdayText = findViewById(R.id.text_yesterday1);
        monthTotalText = findViewById(R.id.text_month_total);
        yesterdayTotalText = findViewById(R.id.text_yesterday_total1);
        upadText = findViewById(R.id.tv_upad);

        // Same three-way language choice as the dialogs: Hindi, English, or default resources.
        if (prefs.getString("SelectedLanguage", "").equalsIgnoreCase("Hindi")) {
            addHeeraText.setText(getResources().getString(R.string.hin_add_hira));
            viewHeeraText.setText(getResources().getString(R.string.hin_view_hira));
            setBhavText.setText(getResources().getString(R.string.hin_set_bhav));
            upadText.setText(getResources().getString(R.string.hin_upad));

        }else if (prefs.getString("SelectedLanguage", "").equalsIgnoreCase("English")) {
            addHeeraText.setText(getResources().getString(R.string.eng_add_hira));
            viewHeeraText.setText(getResources().getString(R.string.eng_view_hira));
            setBhavText.setText(getResources().getString(R.string.eng_set_bhav));
            upadText.setText(getResources().getString(R.string.eng_upad));
        }else {
            addHeeraText.setText(getResources().getString(R.string.add_hira));
            viewHeeraText.setText(getResources().getString(R.string.view_hira));
            setBhavText.setText(getResources().getString(R.string.set_bhav));
            upadText.setText(getResources().getString(R.string.upad));
        }

        addHeeraLayout.setOnClickListener(this);
        viewHeeraLayout.setOnClickListener(this);
        setBhavLayout.setOnClickListener(this);
        monthLayout.setOnClickListener(this);
        yesterdayLayout.setOnClickListener(this);
        upadLayout.setOnClickListener(this);

        languageIcon.setOnClickListener(this);
        logoutIcon.setOnClickListener(this);

        // Round trip from label text to Date to API string; yesterdayApiDate is ready before
        // setMonthRange starts the requests.
        yesterdayText.setText(formatYesterday());
        parseYesterdayDate(yesterdaySelected);
        try {

            this.yesterdayDate = displayFormat.parse(yesterdayText.getText().toString());
            yesterdayApiDate = apiFormat.format(this.yesterdayDate);


        } catch (ParseException e) {
            e.printStackTrace();
        }




        Log.e("tag", "user_id__" + prefs.getString("UserId", ""));
        Log.e("tag", "user_id__SetBhav_" + prefs.getString("SetBhav", ""));

        // These four values must be set before setMonthRange, which reads calendar and todayDay.
        calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        todayDay = calendar.get(Calendar.DAY_OF_MONTH);

        setMonthRange(currentMonth,currentYear);

        // The listener reloads the ad after each close, and this first load makes one ready for
        // the first menu tap.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.setAdListener(new InterstitialAdListener());
        loadAdRequest();
        registerUpdateReceiver();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerUpdateReceiver in onCreate so the receiver does not outlive the
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }
    Dialog dialog;

    @Override
    protected void onResume() {
        super.onResume();
        // The yesterday label is parsed again each time the screen comes back to the foreground.
        parseYesterdayDate(yesterdaySelected);
    }

    @Override
    public void onClick(View v) {
        Intent addHeeraIntent;
        switch (v.getId()) {
            case R.id.add_heera:
                yesterdaySelected = false;
                    // A stored SetBhav of "0" blocks adding and shows the localized message; any
                    // other value, including a missing one, opens the add screen with isUpdate set
                    // to false.
                    if (prefs.getString("SetBhav", "").equalsIgnoreCase("0")) {
                        showNotSetBhavMessage();
                    } else {
                        addHeeraIntent = new Intent(this, AddHeeraActiviy.class);
                        addHeeraIntent.putExtra("isUpdate", false);
                        startActivity(addHeeraIntent);
                        // If no ad has loaded yet, the screen opens without one.
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }
                    }

                break;

            case R.id.view_heera:
                yesterdaySelected = false;
                    Intent intent = new Intent(this, ViewHiraByMonth.class);
                    startActivity(intent);

                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                break;

            case R.id.set_bhav:
                yesterdaySelected = false;
                    Intent setBhavIntent = new Intent(this, SetBhavActivity.class);
                    startActivity(setBhavIntent);
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                break;


            case R.id.ll_upad:
                yesterdaySelected = false;

                startActivity(new Intent(this, UpadActivity.class));

                break;

            // Clears only the language choice, then finishes, so the language screen replaces this
            // one.
            case R.id.iv_lag:
                yesterdaySelected = false;

                SharedPreferences.Editor editor = prefs.edit();
                editor.remove("SelectedLanguage");
                editor.apply();

                Intent languageIntent = new Intent(this, SelectLanguageActivity.class);
                startActivity(languageIntent);
                finish();
                break;
            case R.id.iv_logout:
                showLogoutDialog();
                break;
            // Marks yesterday as selected and parses the label again; no new request is made here.
            case R.id.ll_yesterday1:
                yesterdaySelected = true;
                parseYesterdayDate(yesterdaySelected);
                break;
        }


    }
}
