/*
 * Checks SetBhavActivity's round trip: rates typed in, saved to the server with blank fields sent
 * as 0, then shown again when the screen reopens. A second test checks that an empty list or a 500
 * leaves the screen open and SetBhav at 0.
 */
package ixrizo.daimonddairypro.hiraapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ixrizo.daimonddairypro.hiraapp.model.BhavRates;

/** The six bhav rates. */
public class SetBhavActivityTest extends AppTestBase {

    @Test
    public void theRatesAreSavedWithBlanksAsZeroAndLoadedAgain() throws Exception {
        login("1", "0", "English");
        SetBhavActivity screen = open(SetBhavActivity.class);
        // Waits for the load call that runs on opening before typing.
        waitForProgress();
        assertEquals(context.getString(R.string.eng_set_bhav), text(screen, R.id.tv_title));
        type(screen, R.id.edit_a_bhav, "52");
        type(screen, R.id.edit_c_bhav, "30.5");
        click(screen, R.id.save_heera);

        waitUntil(() -> "1".equals(prefs.getString("SetBhav", null)));
        // Saving sets SetBhav to 1 at once, but the screen finishes only after the main looper
        // runs three seconds, by which time the Bhav saved toast has shown.
        assertFalse(screen.isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Bhav saved", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        BhavRates saved = api.getBhavList("1").execute().body().getBhavList().get(0);
        String[] rates = {saved.getBhav1(), saved.getBhav2(), saved.getBhav3(), saved.getBhav4(), saved.getBhav5(), saved.getBhav6()};
        // Only A and C were typed, so the four blank rates were sent as 0.
        assertEquals("52 0 30.5 0 0 0", String.join(" ", rates));

        SetBhavActivity again = open(SetBhavActivity.class);
        waitUntil(() -> text(again, R.id.edit_a_bhav).equals("52"));
        assertEquals("30.5", text(again, R.id.edit_c_bhav));
        assertEquals("0", text(again, R.id.edit_f_bhav));
    }

    @Test
    public void anEmptyListOrAServerErrorLeavesTheScreenOpen() throws Exception {
        login("1", "0", "English");
        // The first open gets status 1 with an empty bhav_list; the second open and its save then
        // meet 500s.
        answerWith(200, "{\"status\":1,\"bhav_list\":[]}");
        open(SetBhavActivity.class);
        waitForProgress();
        answerWith(500, "");
        SetBhavActivity screen = open(SetBhavActivity.class);
        waitForProgress();
        type(screen, R.id.edit_a_bhav, "52");
        click(screen, R.id.save_heera);
        waitForProgress();

        assertFalse(screen.isFinishing());
        // SetBhav keeps the 0 set by login because no save succeeded.
        assertEquals("0", prefs.getString("SetBhav", null));
    }
}
