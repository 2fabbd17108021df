package ixrizo.daimonddairypro.hiraapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
    private HttpServer replacement;
    private final AtomicInteger answered = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = ApiServer.start(Uri.parse(context.getString(R.string.base_url)).getPort());
        prefs = context.getSharedPreferences(AppUtils.prefsName, Context.MODE_PRIVATE);
        api = ApiClient.getApiService(ApiClient.getClient(context));
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        if (replacement != null) replacement.stop(0);
        // Screens that a test leaves open keep their "isUpadte" receivers, and Robolectric keeps
        // this singleton across tests: a fresh one keeps one test's screens from another's broadcasts.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Puts a server in the stand-in's place that answers every call with this HTTP code and body. */
    protected void answerWith(int code, String body) throws IOException {
        server.stop();
        if (replacement != null) replacement.stop(0);
        replacement = HttpServer.create(new InetSocketAddress("127.0.0.1", Uri.parse(context.getString(R.string.base_url)).getPort()), 0);
        replacement.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
            answered.incrementAndGet();
        });
        replacement.start();
    }

    /** Waits until that server has answered this many calls, then gives the app time to take the answers. */
    protected void waitForAnswers(int calls) {
        waitUntil(() -> answered.get() >= calls);
        long settled = System.currentTimeMillis() + 300;
        waitUntil(() -> System.currentTimeMillis() > settled);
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

    /** A RecyclerView binds its rows once laid out: lays the screen out on a phone-sized window. */
    protected static void layOut(Activity screen) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Waits for the screen's progress dialog to close: its request has been answered. */
    protected static void waitForProgress() {
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** A yyyy-MM-dd date in another pattern, as the screens show it. */
    protected static String shown(String date, String pattern) throws Exception {
        return new SimpleDateFormat(pattern).format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
    }

    /** The first and the last day of the month that lies the given months from this one. */
    protected static String[] monthBounds(int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, months);
        String first = AppUtils.formatMillis(calendar.getTimeInMillis(), "yyyy-MM-dd");
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return new String[]{first, AppUtils.formatMillis(calendar.getTimeInMillis(), "yyyy-MM-dd")};
    }

    /** Opens the screen's month-year picker, picks a month (yyyy-MM-dd of any day in it), waits for its load. */
    protected static void pickMonth(AppCompatActivity screen, String date) {
        click(screen, R.id.iv_cal);
        waitUntil(() -> !screen.getSupportFragmentManager().getFragments().isEmpty());
        Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().getFragments().get(0)).getDialog();
        List<NumberPicker> pickers = new ArrayList<>();
        collectPickers(dialog.getWindow().getDecorView(), pickers);
        pickers.get(1).setValue(Integer.parseInt(date.substring(0, 4)));
        pickers.get(0).setValue(Integer.parseInt(date.substring(5, 7)) - 1);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForProgress();
    }

    private static void collectPickers(View view, List<NumberPicker> pickers) {
        if (view instanceof NumberPicker) pickers.add((NumberPicker) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectPickers(((ViewGroup) view).getChildAt(i), pickers);
        }
    }
}
