/*
 * Lets the user enter six rows of heera quantity and bhav rate for one day, shows each row's total
 * and a grand total, and posts them to the server. On start it either fills the form from a record
 * passed in the launching intent (edit mode) or picks today's date. In that second case it asks
 * the server for that day's invoice, and if none comes back it uses the user's bhav list. Text
 * watchers on all twelve inputs call updateRowTotal, so every typed or programmatic change
 * rewrites the row label and the grand total. Saving copies the fields through readInputs and
 * builds one JSON payload with the date, grand total, stored user id and six row objects; on a
 * true status it broadcasts a local "isUpadte" intent and closes. Connectivity is checked before
 * the initial load and before saving, and a retry dialog appears when offline.
 */
package ixrizo.daimonddairypro.hiraapp;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ixrizo.daimonddairypro.hiraapp.api.ApiClient;
import ixrizo.daimonddairypro.hiraapp.model.BhavListResponse;
import ixrizo.daimonddairypro.hiraapp.model.InvoiceEntry;
import ixrizo.daimonddairypro.hiraapp.model.InvoiceResponse;
import ixrizo.daimonddairypro.hiraapp.model.StatusFlag;
import ixrizo.daimonddairypro.hiraapp.util.AppUtils;
import ixrizo.daimonddairypro.hiraapp.util.NetworkUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so a single onClick, switching on view id, handles the date row,
 * the back arrow and the save button.
 */
public class AddHeeraActiviy extends AppCompatActivity implements View.OnClickListener {
    ImageView backButton;
    /**
     * totalA to totalF are the per-row total labels; besides showing values they are the text that
     * updateRowTotal parses back to build allTotalText.
     */
    TextView addDateText, heeraLabel, saveText, bhavLabel, rankText, titleText, totalA, totalB, totalC, totalD, totalE, totalF, totalLabel, allTotalLabel, allTotalText;
    LinearLayout addDateLayout, saveLayout;
    Calendar calendar;
    /**
     * The bhav inputs are disabled in onCreate, so rates only change through setText from the
     * record, the invoice, the bhav list or resetFields.
     */
    EditText bhavInput1, bhavInput2, bhavInput3, bhavInput4, bhavInput5, bhavInput6, heeraInput1, heeraInput2, heeraInput3, heeraInput4, heeraInput5, heeraInput6;
    SharedPreferences prefs;
    /**
     * Always held in yyyy-MM-dd form; it is the date sent to the invoice lookup and the "Date"
     * field of the save payload.
     */
    String selectedDate;
    ProgressDialog progressDialog;
    InvoiceEntry heeraRecord;
    /**
     * Chosen from the intent in onCreate and read again only to pick the success toast text; the
     * save request is the same addHira call in both modes.
     */
    Boolean isUpdate;
    String apiDatePattern = "yyyy-MM-dd";
    String displayDatePattern = "dd/MM/yyyy";
    /**
     * These two formatters are used only in the edit path of onCreate, to turn the record's
     * yyyy-MM-dd date into the dd/MM/yyyy label.
     */
    SimpleDateFormat apiDateFormat = new SimpleDateFormat(apiDatePattern);
    SimpleDateFormat displayDateFormat = new SimpleDateFormat(displayDatePattern);
    Date parsedDate = null;
    String displayDate = null;
    /**
     * Per-row string copies filled by readInputs just before submitHira builds the payload;
     * nothing else reads them.
     */
    String heeraValue1, heeraValue2, heeraValue3, heeraValue4, heeraValue5, heeraValue6, bhavValue1, bhavValue2, bhavValue3, bhavValue4, bhavValue5, bhavValue6, totalValue1, totalValue2, totalValue3, totalValue4, totalValue5, totalValue6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_heera);
        // prefs supplies "UserId" for every request and "SelectedLanguage" for applyLanguage and
        // the offline dialogs.
        prefs = getSharedPreferences(AppUtils.prefsName, Context.MODE_PRIVATE);
        calendar = Calendar.getInstance();
        backButton = findViewById(R.id.iv_back);
        addDateText = findViewById(R.id.text_add_date);
        heeraLabel = findViewById(R.id.text_heera);
        bhavLabel = findViewById(R.id.text_bhav);
        saveText = findViewById(R.id.text_save_heera);
        rankText = findViewById(R.id.tv_rank);
        titleText = findViewById(R.id.tv_title);
        totalA = findViewById(R.id.print_a_total);
        totalB = findViewById(R.id.print_b_total);
        totalC = findViewById(R.id.print_c_total);
        totalD = findViewById(R.id.print_d_total);
        totalE = findViewById(R.id.print_e_total);
        totalF = findViewById(R.id.print_f_total);
        totalLabel = findViewById(R.id.text_total);
        allTotalLabel = findViewById(R.id.text_all_total);
        allTotalText = findViewById(R.id.print_all_total);

        addDateLayout = findViewById(R.id.layout_add_date);
        saveLayout = findViewById(R.id.save_heera);
        heeraInput1 = findViewById(R.id.edit_a_heera);
        heeraInput2 = findViewById(R.id.edit_b_heera);
        heeraInput3 = findViewById(R.id.edit_c_heera);
        heeraInput4 = findViewById(R.id.edit_d_heera);
        heeraInput5 = findViewById(R.id.edit_e_heera);
        heeraInput6 = findViewById(R.id.edit_f_heera);
        bhavInput1 = findViewById(R.id.edit_a_bhav);
        bhavInput2 = findViewById(R.id.edit_b_bhav);
        bhavInput3 = findViewById(R.id.edit_c_bhav);
        bhavInput4 = findViewById(R.id.edit_d_bhav);
        bhavInput5 = findViewById(R.id.edit_e_bhav);
        bhavInput6 = findViewById(R.id.edit_f_bhav);
        // Watchers are attached before any field is filled, so the setText calls in the edit path
        // and in the server callbacks recompute the row totals as they go.
        heeraInput1.addTextChangedListener(new Row1HeeraWatcher());
        heeraInput2.addTextChangedListener(new Row2HeeraWatcher());
        heeraInput3.addTextChangedListener(new Row3HeeraWatcher());
        heeraInput4.addTextChangedListener(new Row4HeeraWatcher());
        heeraInput5.addTextChangedListener(new Row5HeeraWatcher());
        heeraInput6.addTextChangedListener(new Row6HeeraWatcher());
        // Rates are not typed by the user; the watchers added below still fire because setText on
        // a disabled EditText changes its text all the same.
        bhavInput1.setEnabled(false);
        bhavInput2.setEnabled(false);
        bhavInput3.setEnabled(false);
        bhavInput4.setEnabled(false);
        bhavInput5.setEnabled(false);
        bhavInput6.setEnabled(false);
        bhavInput1.addTextChangedListener(new Row1BhavWatcher());
        bhavInput2.addTextChangedListener(new Row2BhavWatcher());
        bhavInput3.addTextChangedListener(new Row3BhavWatcher());
        bhavInput4.addTextChangedListener(new Row4BhavWatcher());
        bhavInput5.addTextChangedListener(new Row5BhavWatcher());
        bhavInput6.addTextChangedListener(new Row6BhavWatcher());
        // Must run after every view is looked up, since it sets labels and hints on them.
        applyLanguage();
        Log.e("tag", "user_id" + prefs.getString("UserId", ""));
        saveLayout.setOnClickListener(this);
        addDateLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // One dialog is shared by the invoice load, the bhav list fallback and the save; making it
        // non-cancelable keeps the form blocked until a callback dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        Intent mIntent = getIntent();
        if (mIntent != null) {
            // The extra defaults to true, so only a launch that passes false takes the new-entry
            // branch.
            isUpdate = getIntent().getBooleanExtra("isUpdate", true);
            if (isUpdate) {
                // Edit mode expects the record as a Serializable extra under "arraylistPos"; its
                // six heera and six price strings are copied into the matching rows.
                heeraRecord = (InvoiceEntry) mIntent.getSerializableExtra("arraylistPos");
                heeraInput1.setText(heeraRecord.getHira1());
                heeraInput2.setText(heeraRecord.getHira2());
                heeraInput3.setText(heeraRecord.getHira3());
                heeraInput4.setText(heeraRecord.getHira4());
                heeraInput5.setText(heeraRecord.getHira5());
                heeraInput6.setText(heeraRecord.getHira6());
                bhavInput1.setText(heeraRecord.getPrice1());
                bhavInput2.setText(heeraRecord.getPrice2());
                bhavInput3.setText(heeraRecord.getPrice3());
                bhavInput4.setText(heeraRecord.getPrice4());
                bhavInput5.setText(heeraRecord.getPrice5());
                bhavInput6.setText(heeraRecord.getPrice6());
                // The record's date becomes selectedDate, so saving writes back to that same day.
                // calendar is not moved to it, so the date picker still opens on today.
                selectedDate = heeraRecord.getDate();
                try {
                    // The record's yyyy-MM-dd string is parsed and re-rendered as dd/MM/yyyy for
                    // the label.
                    parsedDate = apiDateFormat.parse(selectedDate);
                    displayDate = displayDateFormat.format(parsedDate);
                } catch (ParseException e) {
                    // If parsing fails, displayDate keeps its null and setText(null) leaves the
                    // date label empty, while selectedDate still holds the record's raw string.
                    e.printStackTrace();
                }
                addDateText.setText(displayDate);
            } else {
                // New entry: set today's date and load whatever the server already holds for it.
                loadTodayData();
            }
        }
    }


    /**
     * Splits the given millis into day, month and year strings with AppUtils.formatMillis and
     * writes them into calendar. The effect matches dateSetListener, so both paths leave calendar
     * at midnight of the chosen day.
     */
    private void setSelectedDate(long currentTimeMils) {
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(AppUtils.formatMillis(currentTimeMils, "dd")));
        // Calendar months are zero-based, so a formatted month of "07" becomes 6, which is JULY.
        calendar.set(Calendar.MONTH, Integer.parseInt(AppUtils.formatMillis(currentTimeMils, "MM")) - 1);
        calendar.set(Calendar.YEAR, Integer.parseInt(AppUtils.formatMillis(currentTimeMils, "yyyy")));
        // Clearing the time fields makes calendar.getTimeInMillis() point at the start of the day
        // before it is formatted into selectedDate.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // selectedDate gets the API form, while the label is built from the original millis in a
        // display form.
        selectedDate = AppUtils.formatMillis(calendar.getTimeInMillis(), "yyyy-MM-dd");
        addDateText.setText(AppUtils.formatMillis(currentTimeMils, "dd/MM/yyy"));
        Log.e(AddHeeraActiviy.class.getName(), AppUtils.formatMillis(currentTimeMils, "dd/MM/yyy"));
    }

    /**
     * Posts the prebuilt JSON string through ApiClient; the progress dialog stays up until one of
     * the two callbacks runs.
     */
    private void sendHiraJson(String hiraPayload) {
        progressDialog.show();
        ApiClient.getApiService(ApiClient.getClient(this)).addHira(hiraPayload).enqueue(new Callback<StatusFlag>() {
            @Override
            public void onResponse(Call<StatusFlag> call, Response<StatusFlag> response) {
                progressDialog.dismiss();
                // This endpoint reports status as a boolean, while the invoice and bhav list calls
                // compare their status with 1. An error status has no body.
                if (response.body() != null && response.body().getStatus()) {
                    // The broadcast goes out before finish so a listening screen can reload. A
                    // body whose status is false only dismisses the dialog and leaves the form
                    // open with its values.
                    sendUpdateBroadcast();
                    Toast.makeText(AddHeeraActiviy.this, isUpdate ? "Update Hira Succefuully" : "Add Hira Succefuully", Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            public void onFailure(Call<StatusFlag> call, Throwable t) {
                progressDialog.dismiss();
                // Network or conversion failures show the throwable's message and keep the screen
                // open for another save.
                Toast.makeText(AddHeeraActiviy.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Entry point for new-entry mode and for the retry button of the load dialog; each call resets
     * selectedDate and the label to the current day.
     */
    private void loadTodayData() {
        setSelectedDate(System.currentTimeMillis());
        // Only with a connection does it query the invoice; otherwise the retry dialog offers to
        // call this method again.
        if (NetworkUtils.isConnected(this)) loadHiraForDate();
        else showNoInternetForLoad();
    }

    /**
     * Retry from the save dialog comes back here, so connectivity is checked again on every
     * attempt.
     */
    private void saveHira() {
        if (NetworkUtils.isConnected(this)) submitHira();
        else showNoInternetForSave();
    }

    /**
     * readInputs runs first so the payload uses the fields as they are at the moment of saving,
     * with blanks already turned into "0".
     */
    private void submitHira() {
        readInputs();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            JSONArray mArray = new JSONArray();
            // pos picks the three copies of the matching row, so the array index of each object is
            // always the row number minus one; for example pos 3 sends heeraValue3, bhavValue3 and
            // totalValue3 at index 2.
            for (int pos = 1; pos <= 6; pos++) {
                JSONObject mObject = new JSONObject();
                String heeraValue, bhavValue, totalValue;
                if (pos == 1) {
                    heeraValue = heeraValue1;
                    bhavValue = bhavValue1;
                    totalValue = totalValue1;
                } else if (pos == 2) {
                    heeraValue = heeraValue2;
                    bhavValue = bhavValue2;
                    totalValue = totalValue2;
                } else if (pos == 3) {
                    heeraValue = heeraValue3;
                    bhavValue = bhavValue3;
                    totalValue = totalValue3;
                } else if (pos == 4) {
                    heeraValue = heeraValue4;
                    bhavValue = bhavValue4;
                    totalValue = totalValue4;
                } else if (pos == 5) {
                    heeraValue = heeraValue5;
                    bhavValue = bhavValue5;
                    totalValue = totalValue5;
                } else {
                    heeraValue = heeraValue6;
                    bhavValue = bhavValue6;
                    totalValue = totalValue6;
                }
                mObject.put("Hira", heeraValue);
                mObject.put("Bhav", bhavValue);
                mObject.put("total", totalValue);
                mArray.put(mObject);
            }
            // Resulting shape: {"Date": selectedDate, "FinalTotal": ..., "user_id": ...,
            // "addhira": [six {"Hira","Bhav","total"} objects]}.
            jsonObject.put("Date", selectedDate);
            // FinalTotal is read straight from the label, not through readInputs. It therefore
            // carries whatever the label shows: a "%.2f" value such as "42.00", a server grand
            // total, or "0".
            jsonObject.put("FinalTotal", allTotalText.getText().toString());
            // The stored user id; an empty string is sent when "UserId" was never saved.
            jsonObject.put("user_id", prefs.getString("UserId", ""));
            jsonObject.put("addhira", mArray);
            System.out.print(jsonObject);
            Log.v("JsonObject", jsonObject.toString());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // The JSON is sent as a plain string; the request itself goes through sendHiraJson.
        sendHiraJson(jsonObject.toString());
    }

    /**
     * Takes a string snapshot of every field for the payload, turning blank fields (and a heera of
     * a lone decimal point) into "0". Totals come from the row labels, so they keep the label
     * formatting, for example "42.00".
     */
    private void readInputs() {
        if (heeraInput1.getText().toString().replace(".", "").isEmpty()) heeraValue1 = "0";
        else heeraValue1 = heeraInput1.getText().toString();
        if (heeraInput2.getText().toString().replace(".", "").isEmpty()) heeraValue2 = "0";
        else heeraValue2 = heeraInput2.getText().toString();
        if (heeraInput3.getText().toString().replace(".", "").isEmpty()) heeraValue3 = "0";
        else heeraValue3 = heeraInput3.getText().toString();
        if (heeraInput4.getText().toString().replace(".", "").isEmpty()) heeraValue4 = "0";
        else heeraValue4 = heeraInput4.getText().toString();
        if (heeraInput5.getText().toString().replace(".", "").isEmpty()) heeraValue5 = "0";
        else heeraValue5 = heeraInput5.getText().toString();
        if (heeraInput6.getText().toString().replace(".", "").isEmpty()) heeraValue6 = "0";
        else heeraValue6 = heeraInput6.getText().toString();

        if (bhavInput1.getText().toString().isEmpty()) bhavValue1 = "0";
        else bhavValue1 = bhavInput1.getText().toString();
        if (bhavInput2.getText().toString().isEmpty()) bhavValue2 = "0";
        else bhavValue2 = bhavInput2.getText().toString();
        if (bhavInput3.getText().toString().isEmpty()) bhavValue3 = "0";
        else bhavValue3 = bhavInput3.getText().toString();
        if (bhavInput4.getText().toString().isEmpty()) bhavValue4 = "0";
        else bhavValue4 = bhavInput4.getText().toString();
        if (bhavInput5.getText().toString().isEmpty()) bhavValue5 = "0";
        else bhavValue5 = bhavInput5.getText().toString();
        if (bhavInput6.getText().toString().isEmpty()) bhavValue6 = "0";
        else bhavValue6 = bhavInput6.getText().toString();

        if (totalA.getText().toString().isEmpty()) totalValue1 = "0";
        else totalValue1 = totalA.getText().toString();
        if (totalB.getText().toString().isEmpty()) totalValue2 = "0";
        else totalValue2 = totalB.getText().toString();
        if (totalC.getText().toString().isEmpty()) totalValue3 = "0";
        else totalValue3 = totalC.getText().toString();
        if (totalD.getText().toString().isEmpty()) totalValue4 = "0";
        else totalValue4 = totalD.getText().toString();
        if (totalE.getText().toString().isEmpty()) totalValue5 = "0";
        else totalValue5 = totalE.getText().toString();
        if (totalF.getText().toString().isEmpty()) totalValue6 = "0";
        else totalValue6 = totalF.getText().toString();

    }

    /**
     * Each setText on an input fires its watcher, so the "0" written to allTotalText is
     * overwritten at once. Trace: after bhavInput6 is set, updateRowTotal(6) sums five labels
     * already at "0.00" plus totalF "0.00" and writes "0.00". The plain "0" writes to the six
     * total labels come last, and no watcher sees them.
     */
    private void resetFields() {
        allTotalText.setText("0");
        heeraInput1.setText("0");
        heeraInput2.setText("0");
        heeraInput3.setText("0");
        heeraInput4.setText("0");
        heeraInput5.setText("0");
        heeraInput6.setText("0");
        bhavInput1.setText("0");
        bhavInput2.setText("0");
        bhavInput3.setText("0");
        bhavInput4.setText("0");
        bhavInput5.setText("0");
        bhavInput6.setText("0");
        totalA.setText("0");
        totalB.setText("0");
        totalC.setText("0");
        totalD.setText("0");
        totalE.setText("0");
        totalF.setText("0");
    }

    /**
     * Shown when the initial load finds no connection. Its two texts follow the same
     * Hindi/English/other choice as applyLanguage. It is cancelable, so it can be closed without
     * retrying.
     */
    private void showNoInternetForLoad() {
        final Dialog dialog = new Dialog(this, R.style.UploadDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_no_internet);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;

        TextView tv_titel = dialog.findViewById(R.id.tv_titel);
        TextView tv_tay_agin = dialog.findViewById(R.id.tv_tay_agin);

        if (prefs.getString("SelectedLanguage", "").equalsIgnoreCase("Hindi")) {// for hindi
            tv_titel.setText(getResources().getString(R.string.hin_connect_internet));
            tv_tay_agin.setText(getResources().getString(R.string.hin_try_again));
        } else if (prefs.getString("SelectedLanguage", "").equalsIgnoreCase("English")) {// for english
            tv_titel.setText(getResources().getString(R.string.eng_connect_internet));
            tv_tay_agin.setText(getResources().getString(R.string.eng_try_again));
        } else {
            tv_titel.setText(getResources().getString(R.string.connect_internet));
            tv_tay_agin.setText(getResources().getString(R.string.try_again));
        }

        tv_tay_agin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View mView) {
                dialog.dismiss();
                // Retrying goes through loadTodayData, which resets the date to today, checks
                // connectivity again and may show this dialog again.
                loadTodayData();
            }
        });
        dialog.show();
    }

    /**
     * Same layout and language choice as the load dialog; only the retry action differs and calls
     * saveHira.
     */
    private void showNoInternetForSave() {
        final Dialog dialog = new Dialog(this, R.style.UploadDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_no_internet);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;

        TextView tv_titel = dialog.findViewById(R.id.tv_titel);
        TextView tv_tay_agin = dialog.findViewById(R.id.tv_tay_agin);

        if (prefs.getString("SelectedLanguage", "").equalsIgnoreCase("Hindi")) {// for hindi
            tv_titel.setText(getResources().getString(R.string.hin_connect_internet));
            tv_tay_agin.setText(getResources().getString(R.string.hin_try_again));
        } else if (prefs.getString("SelectedLanguage", "").equalsIgnoreCase("English")) {// for english
            tv_titel.setText(getResources().getString(R.string.eng_connect_internet));
            tv_tay_agin.setText(getResources().getString(R.string.eng_try_again));
        } else {
            tv_titel.setText(getResources().getString(R.string.connect_internet));
            tv_tay_agin.setText(getResources().getString(R.string.try_again));
        }

        tv_tay_agin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View mView) {
                dialog.dismiss();
                saveHira();
            }
        });
        dialog.show();
    }

    /**
     * Looks up the saved invoice for the stored user id and selectedDate; the dialog shown here is
     * dismissed either in this callback or, on the fallback path, by loadBhavList.
     */
    private void loadHiraForDate() {
        progressDialog.show();
        ApiClient.getApiService(ApiClient.getClient(this)).getInvoice(prefs.getString("UserId", ""), selectedDate).enqueue(new Callback<InvoiceResponse>() {
            @Override
            public void onResponse(Call<InvoiceResponse> call, Response<InvoiceResponse> response) {
                // Only status 1 with a body fills the form; a null body or any other status moves
                // to the bhav list while the progress dialog stays up.
                if (response.body() != null && response.body().getStatus() == 1) {
                    progressDialog.dismiss();
                    // This grand total is overwritten almost at once, because each heera and bhav
                    // setText below runs updateRowTotal and rewrites allTotalText from the row
                    // labels.
                    allTotalText.setText(response.body().getInvoiceList().get(0).getGrandTotal());
                    // Products are taken by index 0 to 5, one per row, so the response needs at
                    // least six products and at least one invoice entry.
                    heeraInput1.setText(response.body().getInvoiceProducts().get(0).getHira());
                    heeraInput2.setText(response.body().getInvoiceProducts().get(1).getHira());
                    heeraInput3.setText(response.body().getInvoiceProducts().get(2).getHira());
                    heeraInput4.setText(response.body().getInvoiceProducts().get(3).getHira());
                    heeraInput5.setText(response.body().getInvoiceProducts().get(4).getHira());
                    heeraInput6.setText(response.body().getInvoiceProducts().get(5).getHira());

                    bhavInput1.setText(response.body().getInvoiceProducts().get(0).getPrice());
                    bhavInput2.setText(response.body().getInvoiceProducts().get(1).getPrice());
                    bhavInput3.setText(response.body().getInvoiceProducts().get(2).getPrice());
                    bhavInput4.setText(response.body().getInvoiceProducts().get(3).getPrice());
                    bhavInput5.setText(response.body().getInvoiceProducts().get(4).getPrice());
                    bhavInput6.setText(response.body().getInvoiceProducts().get(5).getPrice());

                    // The row labels have no watchers, so these server totals stay as written.
                    // allTotalText keeps the sum computed by the last watcher call above, which
                    // read the labels before these lines.
                    totalA.setText(response.body().getInvoiceProducts().get(0).getTotal());
                    totalB.setText(response.body().getInvoiceProducts().get(1).getTotal());
                    totalC.setText(response.body().getInvoiceProducts().get(2).getTotal());
                    totalD.setText(response.body().getInvoiceProducts().get(3).getTotal());
                    totalE.setText(response.body().getInvoiceProducts().get(4).getTotal());
                    totalF.setText(response.body().getInvoiceProducts().get(5).getTotal());

                } else {
                    // No saved invoice for the day: pre-fill the rates from the bhav list instead
                    // and leave the heera fields as they are.
                    loadBhavList();
                }
            }

            @Override
            public void onFailure(Call<InvoiceResponse> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(AddHeeraActiviy.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fetches the user's stored rates and, when present, copies the first entry's six bhav values
     * into the rows; each setText recomputes that row's total through its watcher.
     */
    private void loadBhavList() {
        ApiClient.getApiService(ApiClient.getClient(this)).getBhavList(prefs.getString("UserId", "")).enqueue(new Callback<BhavListResponse>() {
            @Override
            public void onResponse(Call<BhavListResponse> call, Response<BhavListResponse> response) {
                // Both callbacks dismiss the dialog, which loadHiraForDate left showing before
                // calling here.
                progressDialog.dismiss();
                // The isEmpty check guards get(0); a null body, any status other than 1 or an
                // empty list leaves every field unchanged.
                if (response.body() != null && response.body().getStatus() == 1 && !response.body().getBhavList().isEmpty()) {
                    bhavInput1.setText(response.body().getBhavList().get(0).getBhav1());
                    bhavInput2.setText(response.body().getBhavList().get(0).getBhav2());
                    bhavInput3.setText(response.body().getBhavList().get(0).getBhav3());
                    bhavInput4.setText(response.body().getBhavList().get(0).getBhav4());
                    bhavInput5.setText(response.body().getBhavList().get(0).getBhav5());
                    bhavInput6.setText(response.body().getBhavList().get(0).getBhav6());
                }
            }

            @Override
            public void onFailure(Call<BhavListResponse> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(AddHeeraActiviy.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Picks label and hint strings from "SelectedLanguage": Hindi and English match
     * case-insensitively, and anything else, including a missing value, falls to the last branch.
     * Both total labels share one string in every branch.
     */
    private void applyLanguage() {
        if (prefs.getString("SelectedLanguage", "").equalsIgnoreCase("Hindi")) {//for Hindi
            titleText.setText(getResources().getString(R.string.hin_add_hira));
            rankText.setText(getResources().getString(R.string.hin_rank));
            heeraLabel.setText(getResources().getString(R.string.hin_heera));
            bhavLabel.setText(getResources().getString(R.string.hin_bhav));
            totalLabel.setText(getResources().getString(R.string.hin_total));
            allTotalLabel.setText(getResources().getString(R.string.hin_total));
            saveText.setText(getResources().getString(R.string.hin_save));
            heeraInput1.setHint(getResources().getString(R.string.hin_heera));
            heeraInput2.setHint(getResources().getString(R.string.hin_heera));
            heeraInput3.setHint(getResources().getString(R.string.hin_heera));
            heeraInput4.setHint(getResources().getString(R.string.hin_heera));
            heeraInput5.setHint(getResources().getString(R.string.hin_heera));
            heeraInput6.setHint(getResources().getString(R.string.hin_heera));
            bhavInput1.setHint(getResources().getString(R.string.hin_bhav));
            bhavInput2.setHint(getResources().getString(R.string.hin_bhav));
            bhavInput3.setHint(getResources().getString(R.string.hin_bhav));
            bhavInput4.setHint(getResources().getString(R.string.hin_bhav));
            bhavInput5.setHint(getResources().getString(R.string.hin_bhav));
            bhavInput6.setHint(getResources().getString(R.string.hin_bhav));
        } else if (prefs.getString("SelectedLanguage", "").equalsIgnoreCase("English")) {//for English
            titleText.setText(getResources().getString(R.string.eng_add_hira));
            rankText.setText(getResources().getString(R.string.eng_rank));
            heeraLabel.setText(getResources().getString(R.string.eng_heera));
            bhavLabel.setText(getResources().getString(R.string.eng_bhav));
            totalLabel.setText(getResources().getString(R.string.eng_total));
            allTotalLabel.setText(getResources().getString(R.string.eng_total));
            saveText.setText(getResources().getString(R.string.eng_save));
            heeraInput1.setHint(getResources().getString(R.string.eng_heera));
            heeraInput2.setHint(getResources().getString(R.string.eng_heera));
            heeraInput3.setHint(getResources().getString(R.string.eng_heera));
            heeraInput4.setHint(getResources().getString(R.string.eng_heera));
            heeraInput5.setHint(getResources().getString(R.string.eng_heera));
            heeraInput6.setHint(getResources().getString(R.string.eng_heera));
            bhavInput1.setHint(getResources().getString(R.string.eng_bhav));
            bhavInput2.setHint(getResources().getString(R.string.eng_bhav));
            bhavInput3.setHint(getResources().getString(R.string.eng_bhav));
            bhavInput4.setHint(getResources().getString(R.string.eng_bhav));
            bhavInput5.setHint(getResources().getString(R.string.eng_bhav));
            bhavInput6.setHint(getResources().getString(R.string.eng_bhav));
        } else {//for Gujrati
            titleText.setText(getResources().getString(R.string.add_hira));
            rankText.setText(getResources().getString(R.string.guj_rank));
            heeraLabel.setText(getResources().getString(R.string.heera));
            bhavLabel.setText(getResources().getString(R.string.bhav));
            totalLabel.setText(getResources().getString(R.string.total));
            allTotalLabel.setText(getResources().getString(R.string.total));
            saveText.setText(getResources().getString(R.string.save));
            heeraInput1.setHint(getResources().getString(R.string.heera));
            heeraInput2.setHint(getResources().getString(R.string.heera));
            heeraInput3.setHint(getResources().getString(R.string.heera));
            heeraInput4.setHint(getResources().getString(R.string.heera));
            heeraInput5.setHint(getResources().getString(R.string.heera));
            heeraInput6.setHint(getResources().getString(R.string.heera));
            bhavInput1.setHint(getResources().getString(R.string.bhav));
            bhavInput2.setHint(getResources().getString(R.string.bhav));
            bhavInput3.setHint(getResources().getString(R.string.bhav));
            bhavInput4.setHint(getResources().getString(R.string.bhav));
            bhavInput5.setHint(getResources().getString(R.string.bhav));
            bhavInput6.setHint(getResources().getString(R.string.bhav));
        }
    }


    // date picker
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Log.e(getClass().getName(), "After Date picker " + calendar.getTimeInMillis());
            // Like setSelectedDate, it keeps selectedDate in API form and shows the label as
            // dd/MM/yyyy.
            selectedDate = AppUtils.formatMillis(calendar.getTimeInMillis(), "yyyy-MM-dd");
            addDateText.setText(AppUtils.formatMillis(calendar.getTimeInMillis(), "dd/MM/yyyy"));
            // Clearing first means a day with no saved invoice does not show the previous day's
            // figures; the bhav list fallback then refills only the rates.
            resetFields();
            loadHiraForDate();
        }
    };


    /**
     * Only onTextChanged does work, recomputing row 1 and the grand total on every character. The
     * twelve watcher classes differ only in the row number and field pair they pass.
     */
    class Row1HeeraWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            updateRowTotal(1, heeraInput1, bhavInput1);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    class Row2HeeraWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            updateRowTotal(2, heeraInput2, bhavInput2);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    class Row3HeeraWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            updateRowTotal(3, heeraInput3, bhavInput3);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    class Row4HeeraWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            updateRowTotal(4, heeraInput4, bhavInput4);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    class Row5HeeraWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            updateRowTotal(5, heeraInput5, bhavInput5);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    class Row6HeeraWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            updateRowTotal(6, heeraInput6, bhavInput6);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * The bhav fields are disabled, so this and the other bhav watchers fire only on setText from
     * onCreate, the server callbacks or resetFields.
     */
    class Row1BhavWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            updateRowTotal(1, heeraInput1, bhavInput1);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    class Row2BhavWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            updateRowTotal(2, heeraInput2, bhavInput2);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    class Row3BhavWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            updateRowTotal(3, heeraInput3, bhavInput3);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    class Row4BhavWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            updateRowTotal(4, heeraInput4, bhavInput4);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    class Row5BhavWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            updateRowTotal(5, heeraInput5, bhavInput5);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    class Row6BhavWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            updateRowTotal(6, heeraInput6, bhavInput6);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Row total is heera times bhav, with a blank field or a lone decimal point counting as 0,
     * formatted to two decimals.
     * For example, 12 and 3.5 give "42.00". The grand total then re-parses all six row labels, so
     * each must already hold text that Float.parseFloat accepts. A rowNumber outside 1..6 updates
     * no row but still recomputes the grand total.
     */
    public void updateRowTotal(int rowNumber, EditText heeraValueIn, EditText bhavValueIn) {
        Log.e(AddHeeraActiviy.class.getName(), "Heera " + heeraValueIn.getText().toString() + " Bhaav " + bhavValueIn.getText().toString());
        // A blank field or one made only of dots counts as 0. Any other text goes to
        // Float.parseFloat as is, so "1.2.3" survives the dot check and throws
        // NumberFormatException.
        float totalValue = (heeraValueIn.getText().toString().replace(".", "").isEmpty() ? 0 : Float.parseFloat(heeraValueIn.getText().toString())) *
                (bhavValueIn.getText().toString().replace(".", "").isEmpty() ? 0 : Float.parseFloat(bhavValueIn.getText().toString()));
        if (rowNumber == 1)
            totalA.setText(String.format("%.2f", totalValue));
        else if (rowNumber == 2)
            totalB.setText(String.format("%.2f", totalValue));
        else if (rowNumber == 3)
            totalC.setText(String.format("%.2f", totalValue));
        else if (rowNumber == 4)
            totalD.setText(String.format("%.2f", totalValue));
        else if (rowNumber == 5)
            totalE.setText(String.format("%.2f", totalValue));
        else if (rowNumber == 6)
            totalF.setText(String.format("%.2f", totalValue));

        // The sum reads the six label strings rather than recomputing the products, so the other
        // five rows count with whatever their labels show, including server-supplied totals.
        float grandTotal = Float.parseFloat(totalA.getText().toString()) + Float.parseFloat(totalB.getText().toString()) + Float.parseFloat(totalC.getText().toString())
                + Float.parseFloat(totalD.getText().toString()) + Float.parseFloat(totalE.getText().toString()) + Float.parseFloat(totalF.getText().toString());
        allTotalText.setText(String.format("%.2f", grandTotal));
    }

    /**
     * Sends a local, in-process broadcast whose action is the literal "isUpadte"; receivers must
     * register that exact string to hear about a successful save.
     */
    void sendUpdateBroadcast() {
        Intent intent = new Intent("isUpadte");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    @Override
    public void onClick(View mView) {
        // Dispatches on the id of the clicked view; only the three views registered in onCreate
        // reach here.
        switch (mView.getId()) {
            case R.id.layout_add_date:
                AppUtils.hideKeyboard(this, addDateLayout);
                // The picker opens on calendar's day: today in new mode, or the last date picked
                // here.
                DatePickerDialog datePickerDialog = new DatePickerDialog(this, R.style.DialogTheme, dateSetListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                // The cap sits one second before now, so today stays selectable while any later
                // day is blocked.
                datePickerDialog.getDatePicker().setMaxDate((new Date()).getTime() - 1000);
                datePickerDialog.show();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.save_heera:
                // Saving is blocked only when both row-1 fields are empty; blanks in other rows
                // are sent as "0" by readInputs.
                if (heeraInput1.getText().toString().isEmpty() && bhavInput1.getText().toString().isEmpty())
                    Toast.makeText(this, "Please enter first hira and bhav", Toast.LENGTH_LONG).show();
                else
                    saveHira();
                break;
        }
    }
}
