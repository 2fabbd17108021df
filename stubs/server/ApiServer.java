/*
 * Stand-in for the app's API server, which cannot be had here. It serves exactly the form posts of
 * ixrizo.daimonddairypro.hiraapp.api.ApiService under /api/ and answers with the JSON names of the
 * app's model classes, keeping everything in memory: the last OTP of each number, users, six bhav
 * rates per user, one hira entry per user and date, and upads.
 * `mvn -q compile exec:java` starts it on port 8089 (the app's base_url); tests start it in-process.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Random;
import java.util.TreeMap;

public class ApiServer {

    private final HttpServer http;
    private final Random random = new Random();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, String> users = new HashMap<>();
    private final Map<String, JsonObject> rates = new HashMap<>();
    private final Map<String, TreeMap<String, JsonObject>> entries = new HashMap<>();
    private final Map<String, List<String[]>> upads = new HashMap<>();

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", this::handle);
    }

    public static ApiServer start(int port) throws IOException {
        ApiServer server = new ApiServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The last OTP sent to a number: what its owner would read in the SMS. */
    public synchronized String sentOtp(String mobile) {
        return otps.get(mobile);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("API stand-in listening on http://127.0.0.1:" + port + "/api/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String path = exchange.getRequestURI().getPath();
        String user = form.getOrDefault("user_id", "");
        JsonObject reply;
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "requestOtp": reply = requestOtp(form.get("mobile")); break;
            case "verifyOtp": reply = verifyOtp(form.get("mobile"), form.get("otp")); break;
            case "getBhavList": reply = getBhavList(user); break;
            case "setBhav": reply = setBhav(new Gson().fromJson(form.get("json"), JsonObject.class)); break;
            case "getInvoice": reply = getInvoice(user, form.get("date")); break;
            case "addHira": reply = addHira(new Gson().fromJson(form.get("json"), JsonObject.class)); break;
            case "getRecordsByDate": reply = getRecordsByDate(user, form.get("from_date"), form.get("to_date")); break;
            case "getUpadSummary": reply = getUpadSummary(user, form.get("from_date"), form.get("to_date")); break;
            case "addUpad": reply = addUpad(user, form.get("date"), form.get("amount")); break;
            default: reply = null;
        }
        byte[] out = reply == null ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private static JsonObject status(boolean status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        if (message != null) reply.addProperty("message", message);
        return reply;
    }

    private static JsonObject single(String name, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(name, value);
        return object;
    }

    private JsonObject requestOtp(String mobile) {
        if (mobile == null || !mobile.matches("\\d{10}")) return status(false, "Please enter a valid 10 digit mobile number");
        String otp = String.format("%04d", random.nextInt(10000));
        otps.put(mobile, otp);
        System.out.println("OTP for " + mobile + ": " + otp);
        JsonObject reply = status(true, "OTP sent to " + mobile);
        reply.addProperty("data", otp);
        return reply;
    }

    private JsonObject verifyOtp(String mobile, String otp) {
        if (otp == null || !otp.equals(otps.get(mobile))) return status(false, "Invalid OTP");
        String registerId = users.computeIfAbsent(mobile, number -> String.valueOf(users.size() + 1));
        JsonObject reply = status(true, "Login successful");
        JsonArray data = new JsonArray();
        data.add(single("register_id", registerId));
        reply.add("data", data);
        reply.addProperty("set_bhav", rates.containsKey(registerId) ? "1" : "0");
        return reply;
    }

    private JsonObject getBhavList(String user) {
        JsonObject reply = new JsonObject();
        JsonObject saved = rates.get(user);
        reply.addProperty("status", saved == null ? 0 : 1);
        if (saved != null) {
            JsonArray list = new JsonArray();
            list.add(saved);
            reply.add("bhav_list", list);
        }
        return reply;
    }

    private JsonObject setBhav(JsonObject request) {
        JsonArray given = request.getAsJsonArray("sethirabhav");
        JsonObject saved = new JsonObject();
        for (int i = 0; i < 6; i++) {
            saved.addProperty("bhav" + (i + 1), given.get(i).getAsJsonObject().get("Bhav").getAsString());
        }
        rates.put(request.get("user_id").getAsString(), saved);
        JsonObject reply = status(true, "Bhav saved");
        JsonArray data = new JsonArray();
        data.add(single("set_bhav", "1"));
        reply.add("data", data);
        return reply;
    }

    /** Stores the day's entry in the form the month list reads, replacing one of the same date. */
    private JsonObject addHira(JsonObject request) {
        String date = request.get("Date").getAsString();
        JsonObject entry = single("date", date);
        entry.addProperty("grand_total", request.get("FinalTotal").getAsString());
        JsonArray rows = request.getAsJsonArray("addhira");
        for (int i = 0; i < 6; i++) {
            JsonObject row = rows.get(i).getAsJsonObject();
            entry.addProperty("hira" + (i + 1), row.get("Hira").getAsString());
            entry.addProperty("price" + (i + 1), row.get("Bhav").getAsString());
            entry.addProperty("total" + (i + 1), row.get("total").getAsString());
        }
        entries.computeIfAbsent(request.get("user_id").getAsString(), id -> new TreeMap<>()).put(date, entry);
        return status(true, null);
    }

    private JsonObject getInvoice(String user, String date) {
        JsonObject entry = entries.getOrDefault(user, new TreeMap<>()).get(date);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", entry == null ? 0 : 1);
        if (entry != null) {
            JsonArray invoice = new JsonArray();
            invoice.add(single("grand_total", entry.get("grand_total").getAsString()));
            JsonArray products = new JsonArray();
            for (int i = 1; i <= 6; i++) {
                JsonObject product = single("hira", entry.get("hira" + i).getAsString());
                product.addProperty("price", entry.get("price" + i).getAsString());
                product.addProperty("total", entry.get("total" + i).getAsString());
                products.add(product);
            }
            reply.add("invoice_list", invoice);
            reply.add("invoice_product", products);
        }
        return reply;
    }

    private NavigableMap<String, JsonObject> inRange(String user, String from, String to) {
        return entries.getOrDefault(user, new TreeMap<>()).subMap(from, true, to, true);
    }

    private JsonObject getRecordsByDate(String user, String from, String to) {
        JsonArray list = new JsonArray();
        inRange(user, from, to).values().forEach(list::add);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", list.size() == 0 ? 0 : 1);
        if (list.size() > 0) reply.add("invoice_list", list);
        return reply;
    }

    private JsonObject getUpadSummary(String user, String from, String to) {
        BigDecimal salary = BigDecimal.ZERO;
        for (JsonObject entry : inRange(user, from, to).values()) {
            salary = salary.add(new BigDecimal(entry.get("grand_total").getAsString()));
        }
        BigDecimal withdrawn = BigDecimal.ZERO;
        for (String[] upad : upads.getOrDefault(user, new ArrayList<>())) {
            if (upad[0].compareTo(from) >= 0 && upad[0].compareTo(to) <= 0) withdrawn = withdrawn.add(new BigDecimal(upad[1]));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 1);
        reply.addProperty("total_salary", salary.toPlainString());
        reply.addProperty("total_witdhrwal", withdrawn.toPlainString());
        return reply;
    }

    private JsonObject addUpad(String user, String date, String amount) {
        BigDecimal value;
        try {
            value = new BigDecimal(amount.trim());
        } catch (RuntimeException notANumber) {
            value = BigDecimal.ZERO;
        }
        if (value.signum() <= 0) return status(false, "Please enter a valid upad amount");
        upads.computeIfAbsent(user, id -> new ArrayList<>()).add(new String[]{date, value.toPlainString()});
        return status(true, "Upad added");
    }
}
