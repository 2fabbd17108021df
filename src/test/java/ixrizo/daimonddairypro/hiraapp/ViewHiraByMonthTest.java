/*
 * Checks ViewHiraByMonth: the list of a month's saved hira, the per-letter counts and money totals
 * beneath it, the empty state and picking a month. It also checks reloading on the isUpadte
 * broadcast until the activity is destroyed, and the PDF built from the shown entries through
 * PdfActivity. saveHira takes a user, a date and count and rate pairs for A, B, C and D in turn.
 * Each entry is worth the sum of its count x rate.
 */
package ixrizo.daimonddairypro.hiraapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

/** A month's entries with their totals, and its PDF. */
public class ViewHiraByMonthTest extends AppTestBase {

    /**
     * Reads the adapter's count, so it works before the RecyclerView has been laid out.
     */
    private static int rows(ViewHiraByMonth screen) {
        return ((RecyclerView) screen.findViewById(R.id.rv_list)).getAdapter().getItemCount();
    }

    @Test
    public void theMonthSoFarIsListedWithItsTotalsAndReloadsOnUpdate() throws Exception {
        login("1", "1", "English");
        saveHira("1", date(), "10", "52", "2", "40");
        // Last month's entry lies outside this month's range and must not be listed.
        saveHira("1", date(Calendar.MONTH, -1), "5", "52");
        ViewHiraByMonth screen = open(ViewHiraByMonth.class);
        waitForProgress();

        assertEquals(shown(monthBounds(0)[0], "dd/MM/yyyy") + " To " + shown(date(), "dd/MM/yyyy"), text(screen, R.id.tv_date_filter));
        assertEquals(1, rows(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_nodata).getVisibility());
        assertEquals("A: 10", text(screen, R.id.row_a_heera_total));
        assertEquals("B: 2", text(screen, R.id.row_b_heera_total));
        assertEquals("Total Hira 12", text(screen, R.id.total_count_heera));
        // 10 x 52 + 2 x 40 = 520 + 80 = 600.
        assertEquals("Total Rs 600", text(screen, R.id.total_count_money));
        // The list must be laid out before a view holder exists for position 0.
        layOut(screen);
        View row = ((RecyclerView) screen.findViewById(R.id.rv_list)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals(shown(date(), "dd-MM-yyyy"), ((TextView) row.findViewById(R.id.text_row_date)).getText().toString());
        assertEquals(context.getString(R.string.eng_total), ((TextView) row.findViewById(R.id.tv_total)).getText().toString());
        assertEquals("600.00", ((TextView) row.findViewById(R.id.row_total)).getText().toString());
        // No C pair was saved, so the row hides its C block.
        assertEquals(View.GONE, row.findViewById(R.id.layout_c).getVisibility());

        // Replaces today's A count with 20, giving 20 x 52 + 80 = 1040 + 80 = 1120 after the
        // broadcast.
        saveHira("1", date(), "20", "52", "2", "40");
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("isUpadte"));
        waitUntil(() -> text(screen, R.id.total_count_money).equals("Total Rs 1120"));
        assertEquals("A: 20", text(screen, R.id.row_a_heera_total));
    }

    @Test
    public void aMonthWithoutEntriesShowsNoData() {
        login("1", "1", "English");
        ViewHiraByMonth screen = open(ViewHiraByMonth.class);
        waitForProgress();

        // With no entries only the no-data text shows; the list and the totals bar are hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_nodata).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rv_list).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_bottom).getVisibility());
    }

    @Test
    public void aPickedMonthIsListedWholeAndSkipsZeroCountsAndRates() throws Exception {
        login("1", "1", "Hindi");
        String[] lastMonth = monthBounds(-1);
        // The first day has A 2 x 50, B 0 x 40, C 1.5 x 0 and D 3 x 20; the last day has A 1 x 50.
        saveHira("1", lastMonth[0], "2", "50", "0", "40", "1.5", "0", "3", "20");
        saveHira("1", lastMonth[1], "1", "50");
        ViewHiraByMonth screen = open(ViewHiraByMonth.class);
        waitForProgress();
        pickMonth(screen, lastMonth[0]);

        assertEquals(shown(lastMonth[0], "dd/MM/yyyy") + " To " + shown(lastMonth[1], "dd/MM/yyyy"), text(screen, R.id.tv_date_filter));
        assertEquals(2, rows(screen));
        // A zero count or zero rate adds nothing: A is 2 + 1 = 3, C's 1.5 at rate 0 counts as 0, D
        // is 3, and the total is 6.
        assertEquals("A: 3", text(screen, R.id.row_a_heera_total));
        assertEquals("B: 0", text(screen, R.id.row_b_heera_total));
        assertEquals("C: 0", text(screen, R.id.row_c_heera_total));
        assertEquals("D: 3", text(screen, R.id.row_d_heera_total));
        assertEquals(context.getString(R.string.hin_total_heera) + " 6", text(screen, R.id.total_count_heera));
        // The money is 100 + 60 + 50 = 210, with the zero-rate C adding nothing.
        assertEquals(context.getString(R.string.hin_total_rupiya) + " 210", text(screen, R.id.total_count_money));

        // opened on a 31st, a shorter month keeps its own range
        screen.monthCalendar.set(2023, Calendar.JANUARY, 31);
        pickMonth(screen, "2023-02-01");
        assertEquals("01/02/2023 To 28/02/2023", text(screen, R.id.tv_date_filter));
    }

    @Test
    public void aServerErrorShowsNoData() throws Exception {
        login("1", "1", "English");
        saveHira("1", date(), "10", "52");
        ViewHiraByMonth screen = open(ViewHiraByMonth.class);
        waitForProgress();
        // A 500 on the reload turns the list into the no-data state even though an entry exists.
        answerWith(500, "");
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("isUpadte"));
        waitForAnswers(1);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_nodata).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rv_list).getVisibility());
    }

    @Test
    public void aClosedScreenNoLongerReloads() throws Exception {
        login("1", "1", "English");
        saveHira("1", date(), "10", "52");
        ActivityController<ViewHiraByMonth> controller = Robolectric.buildActivity(ViewHiraByMonth.class).setup();
        waitForProgress();
        // A second entry is saved and broadcast after destroy, and entries still holds only the
        // first, so the receiver no longer reloads.
        controller.pause().stop().destroy();
        saveHira("1", monthBounds(0)[0], "1", "52");
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("isUpadte"));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(1, controller.get().entries.size());
    }

    @Test
    public void thePdfListsTheEntriesShownAndTheirSum() throws Exception {
        login("1", "1", "English");
        saveHira("1", date(), "10", "52", "2", "40");
        ViewHiraByMonth screen = open(ViewHiraByMonth.class);
        waitForProgress();
        click(screen, R.id.iv_pdf);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), next.getComponent().getClassName());

        // PdfActivity shows the saved message, a newline, and then the file's path, which the next
        // lines split off.
        String saved = text(open(PdfActivity.class, next), R.id.tv_path);
        assertTrue(saved.startsWith(context.getString(R.string.eng_pdf_saved) + "\n"));
        // PdfBox on Android needs its resource loader set up before a document can be loaded.
        PDFBoxResourceLoader.init(context);
        String pdf;
        try (PDDocument document = PDDocument.load(new File(saved.substring(saved.indexOf('\n') + 1)))) {
            pdf = new PDFTextStripper().getText(document);
        }
        // Each entry is one line: the date, each count x rate = amount, and the row total.
        assertTrue(pdf, pdf.contains(shown(date(), "dd-MM-yyyy") + "    10 x 52 = 520.00    2 x 40 = 80.00    Total 600.00"));
        // The text ends with the month's sum, 520 + 80 = 600.
        assertTrue(pdf, pdf.trim().endsWith("Total 600"));
    }

    @Test
    public void noPdfWithoutEntries() {
        login("1", "1", "English");
        ViewHiraByMonth screen = open(ViewHiraByMonth.class);
        waitForProgress();
        click(screen, R.id.iv_pdf);

        // With no entries the PDF is refused with a toast and no screen is started.
        assertEquals("Recond not found!!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
