/*
 * Drives the login path against the test server: LoginActivity sends a mobile number, OtpActivity
 * checks the four typed digits, and SelectLanguageActivity stores a language before MainActivity
 * opens. Tests read the OTP the server recorded through server.sentOtp instead of using a fixed
 * value. They check results through started intents, shared preferences and snackbar text. Some
 * tests set up state directly with api calls or login(...), so only the screen under test runs.
 */
package ixrizo.daimonddairypro.hiraapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Log in, verify the OTP, resend it, choose the language. */
public class LoginFlowTest extends AppTestBase {

    @Test
    public void aNumberIsSentForAnOtpAndOpensTheOtpScreen() {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_mobile, "9876543210");
        click(login, R.id.bt_login);

        // The OTP request runs asynchronously, so the test waits for a started intent. Peeking
        // leaves it queued, so getNextStartedActivity on the next line still returns it.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(OtpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9876543210", next.getStringExtra("mobile"));
        // The server must hold an OTP for the number, which shows the request was really made and
        // the screen did not just switch.
        assertNotNull(server.sentOtp("9876543210"));
        // Opening OtpActivity with the same intent checks that the mobile extra reaches the OTP
        // screen's number label.
        assertEquals("9876543210", text(open(OtpActivity.class, next), R.id.tv_number));
    }

    @Test
    public void aNumberThatIsNotTenDigitsShowsTheServersMessage() {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_mobile, "98765");
        click(login, R.id.bt_login);

        waitUntil(() -> snackbar(login) != null);
        // The snackbar carries the server's text for the five-digit number, and no screen is
        // started afterwards.
        assertEquals("Please enter a valid 10 digit mobile number", snackbar(login));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aStoredUserGoesStraightToTheDashboard() {
        // With a user already stored by login(...), LoginActivity forwards to MainActivity as it
        // is created and finishes itself.
        login("1", "1", "English");
        LoginActivity login = open(LoginActivity.class);

        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    /**
     * Opens OtpActivity the way LoginActivity does, with the number in the mobile extra.
     */
    private OtpActivity otpScreen(String mobile) {
        return open(OtpActivity.class, new Intent(context, OtpActivity.class).putExtra("mobile", mobile));
    }

    /**
     * Types one character into each box in order. A shorter otp leaves the later boxes untouched,
     * and one longer than four would run past the fields array.
     */
    private static void typeOtp(OtpActivity screen, String otp) {
        int[] fields = {R.id.et_one, R.id.et_two, R.id.et_three, R.id.et_four};
        for (int i = 0; i < otp.length(); i++) type(screen, fields[i], otp.substring(i, i + 1));
    }

    @Test
    public void theRightOtpStoresTheUserAndOpensTheLanguageScreen() throws Exception {
        // Requests the OTP straight through the api, so the server holds one to verify without
        // going through LoginActivity.
        api.requestOtp("9876543210").execute();
        OtpActivity screen = otpScreen("9876543210");
        // Typing one digit into the focused first box must move focus to the second box; the full
        // OTP is then typed over all four.
        screen.findViewById(R.id.et_one).requestFocus();
        type(screen, R.id.et_one, server.sentOtp("9876543210").substring(0, 1));
        assertTrue(screen.findViewById(R.id.et_two).hasFocus());
        typeOtp(screen, server.sentOtp("9876543210"));
        click(screen, R.id.bt_submit);

        // Verification is asynchronous, and the preferences hold the user only once it succeeds.
        waitUntil(() -> prefs.contains("UserId"));
        assertEquals("9876543210", prefs.getString("Number", null));
        assertEquals("1", prefs.getString("UserId", null));
        // A new user has no saved bhav yet, so SetBhav is stored as 0.
        assertEquals("0", prefs.getString("SetBhav", null));
        // The language screen does not start at once; it appears only after the main looper
        // advances two seconds.
        assertNull(shadowOf(screen).getNextStartedActivity());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(SelectLanguageActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLaterLoginKeepsTheUserAndReportsItsSavedBhav() throws Exception {
        api.requestOtp("9876543210").execute();
        // A first verification creates user 1, and saving a bhav for it makes this second login
        // store SetBhav as 1 instead of 0.
        api.verifyOtp("9876543210", server.sentOtp("9876543210")).execute();
        saveBhav("1", "50", "0", "0", "0", "0", "0");
        api.requestOtp("9876543210").execute();
        OtpActivity screen = otpScreen("9876543210");
        typeOtp(screen, server.sentOtp("9876543210"));
        click(screen, R.id.bt_submit);

        waitUntil(() -> prefs.contains("UserId"));
        assertEquals("1", prefs.getString("UserId", null));
        assertEquals("1", prefs.getString("SetBhav", null));
    }

    @Test
    public void aMissingDigitOrAWrongOtpIsRefused() throws Exception {
        api.requestOtp("9876543210").execute();
        OtpActivity screen = otpScreen("9876543210");
        // Three digits leave the fourth box empty, which is refused with the enter_otp message
        // before any user is stored.
        typeOtp(screen, "123");
        click(screen, R.id.bt_submit);
        waitUntil(() -> snackbar(screen) != null);
        assertEquals(context.getString(R.string.enter_otp), snackbar(screen));

        // Picks a code that differs from the sent one: 0000, or 1111 when 0000 happens to be the
        // real OTP.
        String wrong = server.sentOtp("9876543210").equals("0000") ? "1111" : "0000";
        typeOtp(screen, wrong);
        click(screen, R.id.bt_submit);
        waitUntil(() -> "Invalid OTP".equals(snackbar(screen)));
        assertTrue(!prefs.contains("UserId"));
    }

    @Test
    public void aServerErrorIsShownAndTheScreenStays() throws Exception {
        OtpActivity screen = otpScreen("9876543210");
        // The server answers 500 with an empty body, so the verification and the resend that
        // follow both fail.
        answerWith(500, "");
        typeOtp(screen, "1234");
        click(screen, R.id.bt_submit);
        waitForProgress();
        // The snackbar shows the HTTP reason phrase of the failed call.
        assertEquals("Internal Server Error", snackbar(screen));
        click(screen, R.id.tv_resend);
        waitForProgress();

        // After both failures no user is stored and the OTP screen stays open.
        assertFalse(prefs.contains("UserId"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void resendWaitsSixtySecondsThenAsksForANewOtp() {
        OtpActivity screen = otpScreen("9876543210");
        // The resend countdown starts when the screen opens. One second in, 60 - 1 = 59 seconds
        // remain, so the label starts with "Resend Otp ( 5".
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(screen, R.id.tv_resend).startsWith("Resend Otp ( 5"));
        // After the full sixty seconds the label is plain Resend Otp, and opening the screen alone
        // sent no OTP.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("Resend Otp", text(screen, R.id.tv_resend));
        assertNull(server.sentOtp("9876543210"));

        // A click on resend requests a new OTP and restarts the countdown, so one second later the
        // label again reads 59.
        click(screen, R.id.tv_resend);
        waitUntil(() -> snackbar(screen) != null);
        assertNotNull(server.sentOtp("9876543210"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(screen, R.id.tv_resend).startsWith("Resend Otp ( 5"));
    }

    @Test
    public void eachLanguageIsStoredAndTheDashboardSpeaksIt() {
        // No language is stored, and each pass of the loop opens a fresh SelectLanguageActivity.
        login("1", "1", null);
        // Each row pairs a language button, the value stored under SelectedLanguage, and the
        // string the dashboard's add-hira label must show in that language.
        List<Object[]> choices = Arrays.asList(
                new Object[]{R.id.tv_gujarati, "Gujarati", R.string.add_hira},
                new Object[]{R.id.tv_hindi, "Hindi", R.string.hin_add_hira},
                new Object[]{R.id.tv_english, "English", R.string.eng_add_hira});
        for (Object[] choice : choices) {
            SelectLanguageActivity screen = open(SelectLanguageActivity.class);
            click(screen, (Integer) choice[0]);

            assertEquals(choice[1], prefs.getString("SelectedLanguage", null));
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            // Opening MainActivity with the started intent checks that the dashboard uses the
            // stored language.
            assertEquals(context.getString((Integer) choice[2]), text(open(MainActivity.class, next), R.id.text_add_heera));
        }
    }
}
