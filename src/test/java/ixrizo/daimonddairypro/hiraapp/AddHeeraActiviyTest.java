/*
 * Drives AddHeeraActiviy under Robolectric against the local server that AppTestBase starts on
 * base_url. Each test stores a login in the preferences and seeds rates or entries through the
 * same api calls the app makes. It then opens the screen, types and clicks, and reads the result
 * back from the server with synchronous calls. The screen's requests answer on another thread, so
 * every check of loaded or saved state first goes through waitUntil or waitForProgress.
 */
package ixrizo.daimonddairypro.hiraapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import ixrizo.daimonddairypro.hiraapp.model.InvoiceEntry;
import ixrizo.daimonddairypro.hiraapp.model.InvoiceResponse;
import ixrizo.daimonddairypro.hiraapp.model.ProductItem;

/** The day's hira, added and edited. */
public class AddHeeraActiviyTest extends AppTestBase {

    private AddHeeraActiviy addScreen() {
        return open(AddHeeraActiviy.class, new Intent(context, AddHeeraActiviy.class).putExtra("isUpdate", false));
    }

    @Test
    public void todaysHiraIsSavedWithItsRowAndGrandTotals() throws Exception {
        login("1", "1", "English");
        // Six rates for the six rows, which the screen fills in as bhav: a gets 52, b 40, c 3.5
        // and d 10.
        saveBhav("1", "52", "40", "3.5", "10", "0", "0");
        // A one-element array, since the anonymous receiver cannot assign a captured local. It
        // counts "isUpadte" broadcasts, of which a save must send exactly one.
        int[] updates = {0};
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates[0]++;
            }
        }, new IntentFilter("isUpadte"));
        AddHeeraActiviy screen = addScreen();
        waitUntil(() -> text(screen, R.id.edit_a_bhav).equals("52"));
        assertEquals(shown(date(), "dd/MM/yyyy"), text(screen, R.id.text_add_date));

        type(screen, R.id.edit_a_heera, "10");
        type(screen, R.id.edit_b_heera, "2");
        type(screen, R.id.edit_c_heera, "12");
        // A lone "." counts as zero: row d shows 0.00, and the server later holds hira "0" for it.
        type(screen, R.id.edit_d_heera, ".");
        // Each total is hira times bhav with two decimals: 10×52=520, 2×40=80, 12×3.5=42 and
        // 0×10=0, summing to 642.00.
        assertEquals("520.00", text(screen, R.id.print_a_total));
        assertEquals("80.00", text(screen, R.id.print_b_total));
        assertEquals("42.00", text(screen, R.id.print_c_total));
        assertEquals("0.00", text(screen, R.id.print_d_total));
        assertEquals("642.00", text(screen, R.id.print_all_total));
        click(screen, R.id.save_heera);

        waitUntil(screen::isFinishing);
        assertEquals("Add Hira Succefuully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, updates[0]);
        InvoiceResponse saved = api.getInvoice("1", date()).execute().body();
        assertEquals("642.00", saved.getInvoiceList().get(0).getGrandTotal());
        List<ProductItem> rows = saved.getInvoiceProducts();
        assertEquals("10 52 520.00", rows.get(0).getHira() + " " + rows.get(0).getPrice() + " " + rows.get(0).getTotal());
        assertEquals("0 10 0.00", rows.get(3).getHira() + " " + rows.get(3).getPrice() + " " + rows.get(3).getTotal());
    }

    @Test
    public void anotherDatePickedLoadsAndSavesThatDaysEntry() throws Exception {
        login("1", "1", "English");
        saveBhav("1", "52", "0", "0", "0", "0", "0");
        String day = date(Calendar.DATE, -3);
        saveHira("1", day, "7", "50");
        AddHeeraActiviy screen = addScreen();
        waitUntil(() -> text(screen, R.id.edit_a_bhav).equals("52"));

        click(screen, R.id.layout_add_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a 0-based month, hence the minus one; the day of month is the text
        // after the second dash.
        picker.updateDate(Integer.parseInt(day.substring(0, 4)), Integer.parseInt(day.substring(5, 7)) - 1, Integer.parseInt(day.substring(8)));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Picking the date loads that day's stored entry, whose bhav of 50 replaces the rate of 52
        // shown before.
        waitUntil(() -> text(screen, R.id.edit_a_heera).equals("7"));
        assertEquals(shown(day, "dd/MM/yyyy"), text(screen, R.id.text_add_date));
        assertEquals("50", text(screen, R.id.edit_a_bhav));

        type(screen, R.id.edit_a_heera, "8");
        // 8×50=400.00, the edited hira times the loaded bhav.
        assertEquals("400.00", text(screen, R.id.print_all_total));
        click(screen, R.id.save_heera);
        waitUntil(screen::isFinishing);
        assertEquals("8", api.getInvoice("1", day).execute().body().getInvoiceProducts().get(0).getHira());
        // Status 0 for today shows that the save went only to the picked day.
        assertEquals(0, (int) api.getInvoice("1", date()).execute().body().getStatus());
    }

    @Test
    public void aServerErrorOrRefusalClosesTheProgressAndKeepsTheEntry() throws Exception {
        login("1", "1", "English");
        // Every call now gets HTTP 500 with no body, so the screen's first load of rates fails;
        // the next wait checks that its dialog still closes.
        answerWith(500, "");
        AddHeeraActiviy screen = addScreen();
        waitForProgress();
        type(screen, R.id.edit_a_heera, "10");
        click(screen, R.id.save_heera);
        waitForProgress();
        // A 200 answer whose status is false is a refusal rather than an error; it too must close
        // the dialog and leave the screen open.
        answerWith(200, "{\"status\":false}");
        click(screen, R.id.save_heera);
        waitForProgress();

        assertFalse(screen.isFinishing());
        assertEquals("10", text(screen, R.id.edit_a_heera));
    }

    @Test
    public void aBlankFirstRowIsNotSaved() throws Exception {
        login("1", "1", "English");
        AddHeeraActiviy screen = addScreen();
        waitForProgress();
        // No hira is typed and no rates are saved, so the first row is empty and nothing may reach
        // the server.
        click(screen, R.id.save_heera);

        assertEquals("Please enter first hira and bhav", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(0, (int) api.getInvoice("1", date()).execute().body().getStatus());
    }

    @Test
    public void anEntryIsEditedFromTheMonthList() throws Exception {
        login("1", "1", "English");
        saveHira("1", date(), "10", "52", "2", "40");
        ViewHiraByMonth list = open(ViewHiraByMonth.class);
        waitForProgress();
        // Without a layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition returns null.
        layOut(list);
        RecyclerView rows = list.findViewById(R.id.rv_list);
        // the adapter gives the edit icon its row's position as id: it is the row's only image
        ViewGroup row = (ViewGroup) ((ViewGroup) rows.findViewHolderForAdapterPosition(0).itemView).getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) if (row.getChildAt(i) instanceof ImageView) row.getChildAt(i).performClick();

        Intent next = shadowOf(list).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("isUpdate", false));
        // Opened with the list's intent and checked without waiting: the fields come from what
        // that intent carries.
        AddHeeraActiviy screen = open(AddHeeraActiviy.class, next);
        assertEquals("10", text(screen, R.id.edit_a_heera));
        assertEquals("40", text(screen, R.id.edit_b_bhav));
        assertEquals(shown(date(), "dd/MM/yyyy"), text(screen, R.id.text_add_date));
        type(screen, R.id.edit_a_heera, "11");
        click(screen, R.id.save_heera);

        waitUntil(screen::isFinishing);
        assertEquals("Update Hira Succefuully", ShadowToast.getTextOfLatestToast());
        List<InvoiceEntry> month = api.getRecordsByDate("1", date(), date()).execute().body().getInvoiceList();
        // A single entry for the day shows that the update replaced it rather than adding a second
        // one; 11×52=572 plus 2×40=80 gives 652.00.
        assertEquals(1, month.size());
        assertEquals("11", month.get(0).getHira1());
        assertEquals("652.00", month.get(0).getGrandTotal());
    }
}
