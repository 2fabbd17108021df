/*
 * Lets the user view and save six rate values. On creation it labels the screen in the stored
 * language. It then loads the user's saved rates into six input fields when the device is
 * connected, and otherwise offers a retry dialog. Saving reads the fields, turns blanks into "0",
 * wraps them with the user id into a JSON body and posts it. A successful save stores the returned
 * SetBhav value in prefs and closes the screen after three seconds. One progress dialog covers
 * both the load request and the save request, and each request is preceded by a connectivity
 * check.
 */
package ixrizo.daimonddairypro.hiraapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ixrizo.daimonddairypro.hiraapp.api.ApiClient;
import ixrizo.daimonddairypro.hiraapp.model.BhavListResponse;
import ixrizo.daimonddairypro.hiraapp.model.SetBhavListResponse;
import ixrizo.daimonddairypro.hiraapp.util.AppUtils;
import ixrizo.daimonddairypro.hiraapp.util.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetBhavActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds the keys this screen uses: UserId for both requests, SelectedLanguage for the labels,
     * and SetBhav, which is written after a successful save.
     */
    SharedPreferences prefs;

    ImageView backButton;
    TextView titleLabel;
    TextView rankLabel;
    TextView textBhav;
    TextView saveLabel;
    EditText editA, editB, editC, editD, editE, editF;

    /**
     * Last values read from the six inputs by readBhavInputs, with blanks already replaced by "0";
     * buildAndSubmitBhav is the only reader.
     */
    String bhavA, bhavB, bhavC, bhavD, bhavE, bhavF;

    LinearLayout saveButton;

    /**
     * One dialog shared by the load and save requests. It is created in onCreate before the first
     * load and is not cancelable, so it stays up until a callback dismisses it.
     */
    ProgressDialog progressDialog;

    /**
     * Posts the prepared JSON text and keeps the progress dialog up until the outcome is known.
     */
    private void submitBhav(String jsonString) {
        progressDialog.show();
        ApiClient.getApiService(ApiClient.getClient(this)).setBhav(jsonString).enqueue(new Callback<SetBhavListResponse>() {
            @Override
            public void onFailure(Call<SetBhavListResponse> call, Throwable t) {
                // A network failure closes the dialog and says why, with no retry.
                progressDialog.dismiss();
                Toast.makeText(SetBhavActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Call<SetBhavListResponse> call, Response<SetBhavListResponse> response) {

                // Status here is a boolean, unlike the integer status checked in fetchBhav. On
                // true, the first data entry's SetBhav is saved to prefs before the screen closes.
                // An error status has no body.
                if (response.body() != null && response.body().getStatus()) {

                    // Stored under "SetBhav" as soon as the successful response arrives, before
                    // the delayed close below.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("SetBhav", response.body().getData().get(0).getSetBhav());
                    editor.apply();

                    Log.e("tag", "setbhav__" + response.body().getData().get(0).getSetBhav());
                    // After a success the dialog stays up for 3000 ms; only then is the server
                    // message shown and the screen closed.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The screen may have been destroyed (rotated) in the meantime.
                            if (isDestroyed()) return;
                            progressDialog.dismiss();
                            Toast.makeText(SetBhavActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }, 3000);
                } else {
                    // A false status or missing body only closes the dialog, so the screen stays
                    // open with the entered values and the user can save again.
                    progressDialog.dismiss();
                }

            }
        });

    }

    /**
     * Entry point for the first load and for its retry; the connectivity check runs again on every
     * call.
     */
    private void loadBhavData() {
        if (NetworkUtils.isConnected(this)) {
            fetchBhav();
        } else {
            showRetryDialogForLoad();
        }
    }

    /**
     * The inputs are read only after the connection check passes, so a retry after reconnecting
     * sends any edits made in the meantime.
     */
    private void trySubmitBhav() {
        if (NetworkUtils.isConnected(this)) {
            buildAndSubmitBhav();
        } else {
            showRetryDialogForSubmit();
        }
    }

    /**
     * Builds the request body from the six inputs in order A to F, one object per rate. Example: A
     * holds "52" and the rest are blank, which gives sethirabhav [{"Bhav":"52"},{"Bhav":"0"},…]
     * with six entries, plus user_id from prefs (an empty string if none is stored). The values
     * stay strings, as typed.
     */
    private void buildAndSubmitBhav() {
        readBhavInputs();
        JSONObject object = null;
        try {
            //input your API parameters
            object = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (int i = 1; i <= 6; i++) {
                JSONObject rateObject = new JSONObject();
                // Picks the field for index i: 1 is A, 2 is B, and so on up to 6, which falls
                // through to F.
                String rate = i == 1 ? bhavA : i == 2 ? bhavB : i == 3 ? bhavC : i == 4 ? bhavD : i == 5 ? bhavE : bhavF;
                rateObject.put("Bhav", rate);
                jsonArray.put(rateObject);
            }
            object.put("user_id", prefs.getString("UserId", ""));
            object.put("sethirabhav", jsonArray);
            System.out.print(object);
            Log.v("JsonObject", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        submitBhav(object.toString());
    }

    /**
     * Blank fields become "0", so the request always carries six values; any other text, including
     * non-numbers, passes through unchanged.
     */
    private void readBhavInputs() {
        bhavA = editA.getText().toString().isEmpty() ? "0" : editA.getText().toString();
        bhavB = editB.getText().toString().isEmpty() ? "0" : editB.getText().toString();
        bhavC = editC.getText().toString().isEmpty() ? "0" : editC.getText().toString();
        bhavD = editD.getText().toString().isEmpty() ? "0" : editD.getText().toString();
        bhavE = editE.getText().toString().isEmpty() ? "0" : editE.getText().toString();
        bhavF = editF.getText().toString().isEmpty() ? "0" : editF.getText().toString();
    }

    /**
     * Shown when the first load finds no connection. The dialog is cancelable, so closing it
     * without tapping retry leaves the fields empty.
     */
    private void showRetryDialogForLoad() {
        final Dialog dialog = new Dialog(SetBhavActivity.this, R.style.UploadDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_no_internet);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;

        TextView tv_titel = dialog.findViewById(R.id.tv_titel);
        TextView tv_tay_agin = dialog.findViewById(R.id.tv_tay_agin);

        // The language choice follows the same rule as the labels in onCreate: any value other
        // than Hindi or English, including an empty one, uses the default strings.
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
                // The retry goes through the connectivity check again, so if there is still no
                // connection a fresh dialog appears.
                loadBhavData();
            }
        });
        dialog.show();
    }

    /**
     * Same dialog as the one for loading, but its retry resubmits instead.
     */
    private void showRetryDialogForSubmit() {
        final Dialog dialog = new Dialog(SetBhavActivity.this, R.style.UploadDialog);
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
                trySubmitBhav();
            }
        });
        dialog.show();
    }

    /**
     * Fetches the user's stored rates and copies the six values of the first list entry into
     * fields A to F, overwriting whatever they held.
     */
    private void fetchBhav() {
        progressDialog.show();
        ApiClient.getApiService(ApiClient.getClient(this)).getBhavList(prefs.getString("UserId", "")).enqueue(new Callback<BhavListResponse>() {
            @Override
            public void onFailure(Call<BhavListResponse> call, Throwable t) {
                // A failed load closes the dialog without a message and leaves the fields as they
                // were.
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(Call<BhavListResponse> call, Response<BhavListResponse> response) {
                // The dialog closes on every response, before the status is checked. An error
                // status has no body, and a user without rates may get an empty list.
                progressDialog.dismiss();
                if (response.body() != null && response.body().getStatus() == 1 && !response.body().getBhavList().isEmpty()) {
                    // Bhav1 to Bhav6 fill fields A to F in order, the same order in which
                    // buildAndSubmitBhav sends them back.
                    editA.setText(response.body().getBhavList().get(0).getBhav1());
                    editB.setText(response.body().getBhavList().get(0).getBhav2());
                    editC.setText(response.body().getBhavList().get(0).getBhav3());
                    editD.setText(response.body().getBhavList().get(0).getBhav4());
                    editE.setText(response.body().getBhavList().get(0).getBhav5());
                    editF.setText(response.body().getBhavList().get(0).getBhav6());
                }

            }
        });

    }

    /**
     * Finishing after the default back handling closes the screen without saving.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {

        // Save and back are the only views given this listener in onCreate; any other id is
        // ignored.
        switch (v.getId()) {
            case R.id.save_heera:
                // The keyboard is hidden through AppUtils before the save starts.
                AppUtils.hideKeyboard(SetBhavActivity.this, saveButton);
                trySubmitBhav();
                break;

            case R.id.iv_back:
                finish();
                break;

            default:
                break;
        }

    }

    /**
     * Views are looked up before anything writes to them, and the progress dialog is created
     * before loadBhavData, which shows it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_bhav);
        prefs = getSharedPreferences(AppUtils.prefsName, MODE_PRIVATE);
        backButton = findViewById(R.id.iv_back);
        saveLabel = findViewById(R.id.text_save_heera);
        textBhav = findViewById(R.id.text_bhav);
        rankLabel = findViewById(R.id.tv_rank);
        titleLabel = findViewById(R.id.tv_title);

        editA = findViewById(R.id.edit_a_bhav);
        editB = findViewById(R.id.edit_b_bhav);
        editC = findViewById(R.id.edit_c_bhav);
        editD = findViewById(R.id.edit_d_bhav);
        editE = findViewById(R.id.edit_e_bhav);
        editF = findViewById(R.id.edit_f_bhav);

        saveButton = findViewById(R.id.save_heera);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Labels use the Hindi or English strings according to the stored choice; otherwise they
        // use the default set, with the guj_rank string for the rank label.
        if (prefs.getString("SelectedLanguage", "").equalsIgnoreCase("Hindi")) {
            titleLabel.setText(getResources().getString(R.string.hin_set_bhav));
            rankLabel.setText(getResources().getString(R.string.hin_rank));
            textBhav.setText(getResources().getString(R.string.hin_bhav));
            saveLabel.setText(getResources().getString(R.string.hin_save));
        } else if (prefs.getString("SelectedLanguage", "").equalsIgnoreCase("English")) {
            titleLabel.setText(getResources().getString(R.string.eng_set_bhav));
            rankLabel.setText(getResources().getString(R.string.eng_rank));
            textBhav.setText(getResources().getString(R.string.eng_bhav));
            saveLabel.setText(getResources().getString(R.string.eng_save));
        } else {
            titleLabel.setText(getResources().getString(R.string.set_bhav));
            rankLabel.setText(getResources().getString(R.string.guj_rank));
            textBhav.setText(getResources().getString(R.string.bhav));
            saveLabel.setText(getResources().getString(R.string.save));
        }

        progressDialog = new ProgressDialog(SetBhavActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        // The first load runs on every creation, so the fields are refilled from the server each
        // time the screen is created.
        loadBhavData();
    }

}
