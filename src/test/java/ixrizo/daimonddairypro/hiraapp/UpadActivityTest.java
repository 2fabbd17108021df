/*
 * Checks UpadActivity's month summary: earnings from saved hira, total upad and the balance left,
 * for the month so far or a whole picked month. Adding a new upad must update them. Failed or
 * refused calls must leave the screen open, and an empty amount must send nothing.
 */
package ixrizo.daimonddairypro.hiraapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Salary, upad and balance, and a new upad. */
public class UpadActivityTest extends AppTestBase {

    @Test
    public void theBalanceIsTheSalaryLessTheUpadsAndANewUpadCounts() throws Exception {
        login("1", "1", "English");
        saveHira("1", date(), "10", "50");
        api.addUpad("1", date(), "100").execute();
        UpadActivity screen = open(UpadActivity.class);
        waitForProgress();

        // By default the range runs from the first of this month to today.
        assertEquals(shown(monthBounds(0)[0], "dd/MM/yyyy") + " To " + shown(date(), "dd/MM/yyyy"), text(screen, R.id.tv_date_filter));
        // The month label drops the leading zero, so a yyyy-03-dd date shows as 3/yyyy.
        assertEquals(Integer.parseInt(date().substring(5, 7)) + "/" + date().substring(0, 4), text(screen, R.id.tv_Month));
        assertEquals("500.00", text(screen, R.id.tv_total_month));
        assertEquals("100", text(screen, R.id.tv_total_upad));
        // The balance is 10 x 50 = 500 earned less the 100 upad, shown as 400.0.
        assertEquals("400.0", text(screen, R.id.tv_total));

        type(screen, R.id.et_upad, "50");
        click(screen, R.id.tv_save);
        // A new upad of 50 takes the balance to 400 - 50 = 350.0 and the upad total to 150.
        waitUntil(() -> text(screen, R.id.tv_total).equals("350.0"));
        assertEquals("Upad added", ShadowToast.getTextOfLatestToast());
        assertEquals("150", text(screen, R.id.tv_total_upad));
    }

    @Test
    public void aPickedMonthIsSummedWhole() throws Exception {
        login("1", "1", "English");
        String[] lastMonth = monthBounds(-1);
        // The entry on last month's final day counts only if the picked month is summed through
        // its end: 1 x 50 = 50 less 20 upad leaves 30.0.
        saveHira("1", lastMonth[1], "1", "50");
        api.addUpad("1", lastMonth[1], "20").execute();
        UpadActivity screen = open(UpadActivity.class);
        waitForProgress();
        pickMonth(screen, lastMonth[0]);

        assertEquals(shown(lastMonth[0], "dd/MM/yyyy") + " To " + shown(lastMonth[1], "dd/MM/yyyy"), text(screen, R.id.tv_date_filter));
        assertEquals("50.00", text(screen, R.id.tv_total_month));
        assertEquals("30.0", text(screen, R.id.tv_total));

        // opened on a 31st, a shorter month keeps its own range
        screen.calendar.set(2023, Calendar.JANUARY, 31);
        pickMonth(screen, "2023-02-01");
        // February 2023 is not a leap year, so the range stops at the 28th and does not spill into
        // March.
        assertEquals("01/02/2023 To 28/02/2023", text(screen, R.id.tv_date_filter));
        // this month of last year is a past month: summed whole
        String[] lastYear = monthBounds(-12);
        pickMonth(screen, lastYear[0]);
        assertEquals(shown(lastYear[0], "dd/MM/yyyy") + " To " + shown(lastYear[1], "dd/MM/yyyy"), text(screen, R.id.tv_date_filter));
    }

    @Test
    public void aFailedOrRefusedCallIsSurvivedAndAFailedSaveIsTold() throws Exception {
        login("1", "1", "English");
        UpadActivity screen = open(UpadActivity.class);
        waitForProgress();
        // With the server stopped the save cannot connect, yet a toast must still appear.
        server.stop();
        type(screen, R.id.et_upad, "50");
        click(screen, R.id.tv_save);
        waitForProgress();
        assertNotNull(ShadowToast.getTextOfLatestToast());

        // 500 answers for the picked month's load and for another save must leave the screen open.
        answerWith(500, "");
        pickMonth(screen, monthBounds(-1)[0]);
        click(screen, R.id.tv_save);
        waitForProgress();
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anEmptyAmountIsRefused() throws Exception {
        login("1", "1", "English");
        UpadActivity screen = open(UpadActivity.class);
        waitForProgress();
        click(screen, R.id.tv_save);
        waitForProgress();

        // No toast is shown, and the server's upad total for today stays 0.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("0", api.getUpadSummary("1", date(), date()).execute().body().getTotalWithdrawal());
    }
}
