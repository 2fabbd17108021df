/*
 * Checks that each screen using the network, opened with no active network, shows the connection
 * dialog in the stored language and recovers through its try-again button. offlineThenRetry saves
 * the current network info, clears it on the shadow ConnectivityManager, opens the screen and runs
 * an action that needs the network. It then reads the latest dialog's title and button, and
 * restores the network before clicking try again. Each test then waits for the result the retried
 * call should produce.
 */
package ixrizo.daimonddairypro.hiraapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Consumer;

/** With no connection each screen says so in its language, and "try again" retries. */
public class NoConnectionTest extends AppTestBase {

    /** Opens the screen offline and does what needs the network, checks the dialog's words, then retries online. */
    private <T extends Activity> T offlineThenRetry(Class<T> screen, Intent intent, Consumer<T> action, int title, int tryAgain) {
        // Keeps the active network so it can be put back; setting it to null makes the app see no
        // connection.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        T activity = open(screen, intent);
        action.accept(activity);
        // Takes the most recent dialog, so the connection dialog must be the last one raised by
        // the opening and the action.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(title), ((TextView) dialog.findViewById(R.id.tv_titel)).getText().toString());
        assertEquals(context.getString(tryAgain), ((TextView) dialog.findViewById(R.id.tv_tay_agin)).getText().toString());

        // The network comes back before try again is clicked, so the retry finds a connection.
        shadowOf(manager).setActiveNetworkInfo(network);
        dialog.findViewById(R.id.tv_tay_agin).performClick();
        return activity;
    }

    private <T extends Activity> T offlineThenRetry(Class<T> screen, int title, int tryAgain) {
        // Serves screens that use the network as they open: a plain intent and an action that does
        // nothing.
        return offlineThenRetry(screen, new Intent(context, screen), activity -> { }, title, tryAgain);
    }

    @Test
    public void theDashboardRetriesItsTotals() throws Exception {
        login("1", "1", "Hindi");
        saveHira("1", date(), "10", "50");
        // With Hindi stored, the dialog must use the hin_ strings. After the retry the total is 10
        // x 50 = 500.
        MainActivity screen = offlineThenRetry(MainActivity.class, R.string.hin_connect_internet, R.string.hin_try_again);
        waitUntil(() -> text(screen, R.id.text_month_total).equals("Rs : 500.00"));
    }

    @Test
    public void theOtpScreenRetriesTheVerification() throws Exception {
        // Requests the OTP while online, so the retried verification has a real code to check.
        api.requestOtp("9876543210").execute();
        String otp = server.sentOtp("9876543210");
        offlineThenRetry(OtpActivity.class, new Intent(context, OtpActivity.class).putExtra("mobile", "9876543210"), screen -> {
            int[] digits = {R.id.et_one, R.id.et_two, R.id.et_three, R.id.et_four};
            for (int i = 0; i < 4; i++) type(screen, digits[i], otp.substring(i, i + 1));
            click(screen, R.id.bt_submit);
        }, R.string.connect_internet, R.string.try_again);
        waitUntil(() -> prefs.contains("UserId"));
    }

    @Test
    public void theOtpScreenRetriesTheResend() {
        // Here the resend is what fails offline. After the retry the server holds an OTP and a
        // snackbar appears.
        OtpActivity screen = offlineThenRetry(OtpActivity.class, new Intent(context, OtpActivity.class).putExtra("mobile", "9876543210"),
                activity -> click(activity, R.id.tv_resend), R.string.connect_internet, R.string.try_again);
        waitUntil(() -> snackbar(screen) != null);
        assertNotNull(server.sentOtp("9876543210"));
    }

    @Test
    public void setBhavRetriesLoadingAndSaving() throws Exception {
        login("1", "0", "English");
        saveBhav("1", "52", "0", "0", "0", "0", "0");
        // The first open fails to load the saved rates; after the retry the A field shows the
        // saved 52.
        SetBhavActivity screen = offlineThenRetry(SetBhavActivity.class, R.string.eng_connect_internet, R.string.eng_try_again);
        waitUntil(() -> text(screen, R.id.edit_a_bhav).equals("52"));

        // A second screen is opened offline and saved with 60 as the A rate. Try again repeats the
        // save, after which SetBhav becomes 1.
        offlineThenRetry(SetBhavActivity.class, new Intent(context, SetBhavActivity.class), again -> {
            type(again, R.id.edit_a_bhav, "60");
            click(again, R.id.save_heera);
        }, R.string.eng_connect_internet, R.string.eng_try_again);
        waitUntil(() -> "1".equals(prefs.getString("SetBhav", null)));
        // Reads the rates back from the server, proving the retried save sent the typed value.
        assertEquals("60", api.getBhavList("1").execute().body().getBhavList().get(0).getBhav1());
    }

    @Test
    public void addHiraRetriesLoadingTheDay() throws Exception {
        login("1", "1", "English");
        saveBhav("1", "52", "0", "0", "0", "0", "0");
        // Opened for a new entry with isUpdate false. After the retry its A rate shows the saved
        // bhav of 52.
        AddHeeraActiviy screen = offlineThenRetry(AddHeeraActiviy.class, new Intent(context, AddHeeraActiviy.class).putExtra("isUpdate", false),
                activity -> { }, R.string.eng_connect_internet, R.string.eng_try_again);
        waitUntil(() -> text(screen, R.id.edit_a_bhav).equals("52"));
    }

    @Test
    public void theMonthViewRetriesItsList() throws Exception {
        login("1", "1", "English");
        saveHira("1", date(), "10", "50");
        ViewHiraByMonth screen = offlineThenRetry(ViewHiraByMonth.class, R.string.eng_connect_internet, R.string.eng_try_again);
        // 10 x 50 gives Total Rs 500 once the retried list arrives.
        waitUntil(() -> text(screen, R.id.total_count_money).equals("Total Rs 500"));
    }

    @Test
    public void upadRetriesItsTotals() throws Exception {
        login("1", "1", "English");
        saveHira("1", date(), "10", "50");
        UpadActivity screen = offlineThenRetry(UpadActivity.class, R.string.eng_connect_internet, R.string.eng_try_again);
        // The month's earnings of 10 x 50 show as 500.00 after the retry.
        waitUntil(() -> text(screen, R.id.tv_total_month).equals("500.00"));
    }
}
