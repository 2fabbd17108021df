/*
 * On create, a non-empty stored UserId skips this screen. Otherwise the layout, the
 * language-dependent labels and a progress dialog are set up before the button's listener, so a
 * click always finds every field ready. A click hides the keyboard and starts one asynchronous
 * requestOtp call. Its callbacks share the progress dialog and the login button with the rest of
 * the class: the dialog stays up for the call and is dismissed in either callback, and the button
 * anchors any error snackbar.
 */
package ixrizo.daimonddairypro.hiraapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import ixrizo.daimonddairypro.hiraapp.api.ApiClient;
import ixrizo.daimonddairypro.hiraapp.model.GenericResponse;
import ixrizo.daimonddairypro.hiraapp.util.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher. A stored UserId goes straight to MainActivity. Otherwise the typed mobile number
 * is sent to requestOtp, and OtpActivity opens with it under "mobile".
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    EditText mobileInput;
    Button loginButton;
    ProgressDialog progressDialog;
    SharedPreferences prefs;

    private void requestOtp() {
        // Captured as final before the call so the callback forwards exactly the number that was
        // sent; it goes out as typed, with no check here.
        final String mobileNumber = mobileInput.getText().toString();
        progressDialog.show();
        // A fresh Retrofit client for each request; its callbacks run on the main looper, which is
        // why they can touch the dialog and views.
        ApiClient.getApiService(ApiClient.getClient(this))
                .requestOtp(mobileNumber)
                .enqueue(new Callback<GenericResponse>() {
                    @Override
                    public void onFailure(Call<GenericResponse> call, Throwable t) {
                        progressDialog.dismiss();
                        Snackbar.make(loginButton, t.getMessage(), Snackbar.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(Call<GenericResponse> call, Response<GenericResponse> response) {
                        progressDialog.dismiss();
                        // Only a body whose status is true moves on. A non-2xx answer leaves
                        // body() null and falls to the snackbar, which then shows the HTTP reason
                        // phrase instead of a server message.
                        if (response.body() != null && response.body().getStatus()) {
                            Intent intent = new Intent(LoginActivity.this, OtpActivity.class);
                            intent.putExtra("mobile", mobileNumber);
                            startActivity(intent);
                        } else {
                            Snackbar.make(loginButton, response.body() != null ? response.body().getMessage() : response.message(), Snackbar.LENGTH_LONG).show();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        AppUtils.hideKeyboard(LoginActivity.this, loginButton);
        requestOtp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences(AppUtils.prefsName, Context.MODE_PRIVATE);

        // A missing key reads as empty, meaning logged out. The return keeps the layout and the
        // listener from being set up on an activity that is finishing.
        if (!prefs.getString("UserId", "").isEmpty()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_login);
        mobileInput = findViewById(R.id.et_mobile);
        loginButton = findViewById(R.id.bt_login);

        if (prefs.getString("SelectedLanguage", "").equalsIgnoreCase("Hindi")) {
            mobileInput.setHint(getResources().getString(R.string.hin_mobile_number));
            loginButton.setText(getResources().getString(R.string.hin_send_otp));
        } else if (prefs.getString("SelectedLanguage", "").equalsIgnoreCase("English")) {
            mobileInput.setHint(getResources().getString(R.string.eng_mobile_number));
            loginButton.setText(getResources().getString(R.string.eng_send_otp));
        } else {
            mobileInput.setHint(getResources().getString(R.string.mobile_number));
            loginButton.setText(getResources().getString(R.string.send_otp));
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        // Not cancelable, so Back cannot hide it; it stays until one of the callbacks dismisses
        // it.
        progressDialog.setCancelable(false);

        loginButton.setOnClickListener(this);
    }
}
