/*
 * Checks MainActivity against the test server. The tests cover the month and yesterday totals it
 * loads, and the reload on the local isUpadte broadcast, which stops once the activity is
 * destroyed. They also cover the four tiles, the bhav check on adding hira, the language icon and
 * the logout confirmation. Every test first stores a user with login(...); passing 0 as its second
 * value makes the add-hira tile refuse.
 */
package ixrizo.daimonddairypro.hiraapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The dashboard, changing the language, logging out. */
public class MainActivityTest extends AppTestBase {

    @Test
    public void theMonthAndYesterdayTotalsComeFromTheServerAndReloadOnUpdate() throws Exception {
        login("1", "1", "English");
        // Each count and rate pair adds count x rate: today is 10 x 50 = 500, and yesterday is 2 x
        // 50 = 100.
        saveHira("1", date(), "10", "50");
        saveHira("1", date(Calendar.DATE, -1), "2", "50");
        // Yesterday is in the current month unless today is the 1st; the check compares the
        // yyyy-MM prefixes of the two dates.
        boolean yesterdayThisMonth = date(Calendar.DATE, -1).startsWith(date().substring(0, 7));
        MainActivity main = open(MainActivity.class);

        waitUntil(() -> text(main, R.id.text_yesterday_total1).equals("Rs : 100.00"));
        // The month total is 500 + 100 = 600 when yesterday is in this month, otherwise just
        // today's 500.
        assertEquals(yesterdayThisMonth ? "Rs : 600.00" : "Rs : 500.00", text(main, R.id.text_month_total));
        assertEquals(shown(date(Calendar.DATE, -1), "dd/MM/yyyy"), text(main, R.id.text_yesterday1));

        // Replaces today's entry with 20 x 50 = 1000, so after the broadcast the month total
        // becomes 1000 + 100 = 1100, or 1000 on the 1st.
        saveHira("1", date(), "20", "50");
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("isUpadte"));
        String reloaded = yesterdayThisMonth ? "Rs : 1100.00" : "Rs : 1000.00";
        waitUntil(() -> text(main, R.id.text_month_total).equals(reloaded));
    }

    @Test
    public void aServerErrorLeavesTheTotalsAsTheyWere() throws Exception {
        login("1", "1", "English");
        answerWith(500, "");
        MainActivity main = open(MainActivity.class);
        waitForAnswers(1);

        // With the server answering 500, the month total keeps its initial text Rs : 0.
        assertEquals("Rs : 0", text(main, R.id.text_month_total));
    }

    @Test
    public void aClosedDashboardNoLongerReloads() {
        login("1", "1", "English");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().stop().destroy();
        // The activity is destroyed before the broadcast. The month label is blanked by hand so
        // that any reload would refill it, and it must stay empty.
        TextView month = controller.get().findViewById(R.id.text_month);
        month.setText("");
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("isUpadte"));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("", month.getText().toString());
    }

    @Test
    public void theFourTilesOpenTheirScreens() {
        login("1", "1", "English");
        MainActivity main = open(MainActivity.class);
        // tiles and screens are parallel arrays: the tile at index i must start the screen at
        // index i.
        int[] tiles = {R.id.add_heera, R.id.view_heera, R.id.set_bhav, R.id.ll_upad};
        Class<?>[] screens = {AddHeeraActiviy.class, ViewHiraByMonth.class, SetBhavActivity.class, UpadActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            click(main, tiles[i]);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Only the add-hira tile carries isUpdate, and it must be false. The default of true
            // makes a missing extra fail the check.
            if (i == 0) assertFalse(next.getBooleanExtra("isUpdate", true));
        }
    }

    @Test
    public void addHiraWaitsUntilTheBhavIsSet() {
        login("1", "0", "Hindi");
        MainActivity main = open(MainActivity.class);
        click(main, R.id.add_heera);

        // The toast uses the Hindi string because the stored language is Hindi and SetBhav is 0.
        assertEquals(context.getString(R.string.hin_not_set_bhav), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theLanguageIconClearsTheChoiceAndAsksAgain() {
        login("1", "1", "English");
        MainActivity main = open(MainActivity.class);
        click(main, R.id.iv_lag);

        // The stored language is removed, the language screen opens, and the dashboard finishes.
        assertFalse(prefs.contains("SelectedLanguage"));
        assertEquals(SelectLanguageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoutAsksFirstThenForgetsTheUser() {
        login("1", "1", "English");
        // Stores the number as well, so the test can see logout remove it.
        prefs.edit().putString("Number", "9876543210").apply();
        MainActivity main = open(MainActivity.class);
        click(main, R.id.iv_logout);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Nothing is cleared while the confirmation is only showing; the positive button must be
        // pressed first.
        assertTrue(prefs.contains("UserId"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the work triggered by the click runs before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // All four keys must be gone, and each key name doubles as the assertion message.
        for (String key : new String[]{"SelectedLanguage", "Number", "UserId", "SetBhav"}) assertFalse(key, prefs.contains(key));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
