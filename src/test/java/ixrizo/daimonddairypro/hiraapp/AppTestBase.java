package ixrizo.daimonddairypro.hiraapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import ixrizo.daimonddairypro.hiraapp.api.ApiClient;
import ixrizo.daimonddairypro.hiraapp.api.ApiService;
import ixrizo.daimonddairypro.hiraapp.util.AppUtils;
import server.ApiServer;

/** Starts the API stand-in on the app's base_url for each test, and drives the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ApiServer server;
    protected Context context;
    protected SharedPreferences prefs;
    protected ApiService api;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = ApiServer.start(Uri.parse(context.getString(R.string.base_url)).getPort());
        prefs = context.getSharedPreferences(AppUtils.prefsName, Context.MODE_PRIVATE);
        api = ApiClient.getApiService(ApiClient.getClient(context));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds: Retrofit answers from another thread. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static <T extends Activity> T open(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    protected <T extends Activity> T open(Class<T> activity) {
        return open(activity, new Intent(context, activity));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static String snackbar(Activity activity) {
        TextView view = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return view == null ? null : view.getText().toString();
    }

    protected void login(String userId, String setBhav, String language) {
        prefs.edit().putString("UserId", userId).putString("SetBhav", setBhav).putString("SelectedLanguage", language).apply();
    }

    /** yyyy-MM-dd of today moved by the given fields, e.g. (Calendar.DATE, -1). */
    protected static String date(int... fieldAndAmount) {
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < fieldAndAmount.length; i += 2) calendar.add(fieldAndAmount[i], fieldAndAmount[i + 1]);
        return AppUtils.formatMillis(calendar.getTimeInMillis(), "yyyy-MM-dd");
    }

    /** Saves six rates on the server as SetBhavActivity posts them. */
    protected void saveBhav(String userId, String... rates) throws Exception {
        JSONArray array = new JSONArray();
        for (String rate : rates) array.put(new JSONObject().put("Bhav", rate));
        api.setBhav(new JSONObject().put("user_id", userId).put("sethirabhav", array).toString()).execute();
    }

    /** Saves a day's entry on the server as AddHeeraActiviy posts it: pairs of hira and bhav. */
    protected void saveHira(String userId, String date, String... hiraAndBhav) throws Exception {
        JSONArray rows = new JSONArray();
        float grandTotal = 0;
        for (int i = 0; i < 12; i += 2) {
            String hira = i < hiraAndBhav.length ? hiraAndBhav[i] : "0";
            String bhav = i < hiraAndBhav.length ? hiraAndBhav[i + 1] : "0";
            float total = Float.parseFloat(hira) * Float.parseFloat(bhav);
            grandTotal += total;
            rows.put(new JSONObject().put("Hira", hira).put("Bhav", bhav).put("total", String.format(Locale.US, "%.2f", total)));
        }
        api.addHira(new JSONObject().put("Date", date).put("FinalTotal", String.format(Locale.US, "%.2f", grandTotal))
                .put("user_id", userId).put("addhira", rows).toString()).execute();
    }
}
