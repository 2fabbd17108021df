/*
 * Screen for checking a four-digit one-time code sent for the mobile number passed in the "mobile"
 * extra. Four one-character fields move focus forward as they fill. Submit joins them into otpCode
 * and, when online, sends it with the number for verification, while the resend link asks for a
 * new code and restarts a 60-second countdown that keeps the link unclickable. Both actions share
 * one progress dialog and a no-internet dialog whose retry repeats whichever action was tried.
 * After a successful check, the number, the returned user id and SetBhav are saved, and two
 * seconds later the language screen opens as a fresh task.
 */
package ixrizo.daimonddairypro.hiraapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import ixrizo.daimonddairypro.hiraapp.api.ApiClient;
import ixrizo.daimonddairypro.hiraapp.model.GenericResponse;
import ixrizo.daimonddairypro.hiraapp.model.SetBhavResponse;
import ixrizo.daimonddairypro.hiraapp.util.AppUtils;
import ixrizo.daimonddairypro.hiraapp.util.NetworkUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OtpActivity extends AppCompatActivity implements View.OnClickListener {

    EditText otpDigit1, otpDigit2, otpDigit3, otpDigit4;
    TextView resendText, numberText;
    Button submitButton;
    ProgressDialog progressDialog;
    /**
     * otpCode is built from the four fields on submit and is also overwritten with the data field
     * of a successful resend response.
     */
    String mobileNumber, otpCode;
    SharedPreferences prefs;
    /**
     * First started from setupOtpFields and replaced on each successful resend; onDestroy cancels
     * whichever timer the field holds last.
     */
    CountDownTimer resendTimer;

    /**
     * Focus moves from field 1 to 2 to 3 to 4; the fourth field has no watcher, so focus stays
     * there. The countdown also starts here, so resend is locked for the first 60 seconds.
     */
    private void setupOtpFields() {
        otpDigit1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Moves on only when the field holds exactly one character, so deleting a digit
                // leaves focus where it is.
                if (otpDigit1.getText().toString().length() == 1) {
                    otpDigit2.requestFocus();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        otpDigit2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (otpDigit2.getText().toString().length() == 1) {
                    otpDigit3.requestFocus();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        otpDigit3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (otpDigit3.getText().toString().length() == 1) {
                    otpDigit4.requestFocus();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        startResendCountdown();

    }
    /**
     * Passing false makes the dialog's retry call submitOtp again rather than resendOtp.
     */
    private void submitOtp() {
        if (NetworkUtils.isConnected(this)) {
            verifyOtp();
        } else {
            showNoInternetDialog(false);
        }
    }
    private void resendOtp() {
        if (NetworkUtils.isConnected(this)) {
            requestOtp();
        } else {
            showNoInternetDialog(true);
        }
    }
    /**
     * isResend decides which action the retry button reruns, so a failed resend is never retried
     * as a submit.
     */
    private void showNoInternetDialog(final boolean isResend) {
        final Dialog noInternetDialog = new Dialog(this, R.style.UploadDialog);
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
        tryAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noInternetDialog.dismiss();
                if (isResend) resendOtp();
                else submitOtp();


            }
        });
        noInternetDialog.show();

    }

    /**
     * The progress dialog shown here is dismissed on every path: failure, success and error
     * status.
     */
    private void verifyOtp() {
        progressDialog.show();
        ApiClient.getApiService(ApiClient.getClient(this))
                .verifyOtp(mobileNumber, otpCode)
                .enqueue(new Callback<SetBhavResponse>() {
                    @Override
                    public void onFailure(Call<SetBhavResponse> call, Throwable t) {
                        progressDialog.dismiss();
                        Snackbar.make(otpDigit4, t.getMessage(), Snackbar.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(Call<SetBhavResponse> call, Response<SetBhavResponse> response) {

                        // An error status has no body: its HTTP message is shown instead.
                        boolean isSuccess = response.body() != null && response.body().getStatus();

                        if (isSuccess) {
                            progressDialog.dismiss();
                            Snackbar.make(otpDigit4, response.body().getMessage(), Snackbar.LENGTH_LONG).show();

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("Number", mobileNumber);
                            // The user id is taken from the first element of the response data.
                            editor.putString("UserId", response.body().getData().get(0).getRegisterId());
                            editor.putString("SetBhav", response.body().getSetBhav());
                            editor.apply();

                            // The two-second delay keeps the success snackbar visible before
                            // leaving. Handler() binds to the looper of the thread that calls it,
                            // which for Retrofit callbacks on Android is the main thread.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    Intent intent = new Intent(OtpActivity.this, SelectLanguageActivity.class);
                                    // NEW_TASK with CLEAR_TASK empties the back stack, so Back
                                    // cannot return to this OTP screen.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();
                                }
                            }, 2000);

                        } else {
                            progressDialog.dismiss();
                            Snackbar.make(otpDigit4, response.body() != null ? response.body().getMessage() : response.message(), Snackbar.LENGTH_LONG).show();
                        }

                    }
                });

    }
    /**
     * Asks the server to send a new code. On success it shows the message, stores the returned
     * data as otpCode and locks the resend link for another 60 seconds.
     */
    private void requestOtp() {
        progressDialog.show();
        ApiClient.getApiService(ApiClient.getClient(this))
                .requestOtp(mobileNumber)
                .enqueue(new Callback<GenericResponse>() {
                    @Override
                    public void onFailure(Call<GenericResponse> call, Throwable t) {
                        progressDialog.dismiss();
                        Snackbar.make(otpDigit4, t.getMessage(), Snackbar.LENGTH_LONG).show();

                    }

                    @Override
                    public void onResponse(Call<GenericResponse> call, Response<GenericResponse> response) {
                        progressDialog.dismiss();
                        boolean isSuccess = response.body() != null && response.body().getStatus();
                        if (isSuccess) {
                            Snackbar.make(otpDigit4, response.body().getMessage(), Snackbar.LENGTH_LONG).show();
                            otpCode = response.body().getData();
                            startResendCountdown();
                        } else {
                            Snackbar.make(otpDigit4, response.body() != null ? response.body().getMessage() : response.message(), Snackbar.LENGTH_LONG).show();
                        }

                    }
                });

    }
    private void startResendCountdown() {
        // Runs for 60000 ms with a tick every 1000 ms. The label shows whole seconds left, so
        // 59500 ms shows 59. Each tick keeps the link unclickable and onFinish makes it clickable
        // again.
        resendTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                resendText.setText("Resend Otp ( " + millisUntilFinished / 1000 + " )");
                resendText.setClickable(false);

            }

            @Override
            public void onFinish() {
                resendText.setText("Resend Otp");
                resendText.setClickable(true);
            }
        }.start();

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_submit:
                // All four fields must be non-empty before anything is sent.
                if(otpDigit1.getText().toString().isEmpty() || otpDigit2.getText().toString().isEmpty() || otpDigit3.getText().toString().isEmpty() || otpDigit4.getText().toString().isEmpty()){
                    Snackbar.make(otpDigit1,getResources().getString(R.string.enter_otp), Snackbar.LENGTH_LONG).show();

                }else {
                    // Digits are joined in field order, so "1", "2", "3", "4" gives "1234".
                    otpCode = otpDigit1.getText().toString() + otpDigit2.getText().toString() + otpDigit3.getText().toString() + otpDigit4.getText().toString();
                    AppUtils.hideKeyboard(OtpActivity.this, submitButton);
                    submitOtp();

                }
                break;
            case R.id.tv_resend:
                // Hides the keyboard before resending so the snackbar and countdown are not
                // covered.
                AppUtils.hideKeyboard(OtpActivity.this, submitButton);
                resendOtp();
            break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        prefs = getSharedPreferences(AppUtils.prefsName, Context.MODE_PRIVATE);

        // mobileNumber stays null if the extra is missing, and that null is both shown and sent.
        if (getIntent() != null) {
            mobileNumber = getIntent().getStringExtra("mobile");
        }

        otpDigit1 = findViewById(R.id.et_one);
        otpDigit2 = findViewById(R.id.et_two);
        otpDigit3 = findViewById(R.id.et_three);
        otpDigit4 = findViewById(R.id.et_four);

        resendText = findViewById(R.id.tv_resend);
        numberText = findViewById(R.id.tv_number);
        submitButton = findViewById(R.id.bt_submit);

        numberText.setText(mobileNumber);

        // Not cancelable, so the user cannot dismiss it while a request is running.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        resendText.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Must run after the views are found, because the watchers and the countdown use them.
        setupOtpFields();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from updating the resend label after the screen is gone.
        resendTimer.cancel();
    }
}
