/*
 * Stand-in of the app's backend for tests: in-memory state loaded from stubs/server/data.json, JSON and date helpers.
 * Start (from the project root): java -cp <gson-2.10.1.jar>:<classes> stubserver.StubServer
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class Store {
    static final String DATA_FILE = "stubs/server/data.json";
    static JsonObject db;
    static Random rng;
    private static final Map<Object, Integer> LAST_IDS = new IdentityHashMap<>();

    private Store() {}

    static void load() throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
        LAST_IDS.clear();
        db = JsonParser.parseString(text).getAsJsonObject();
        resolveDates(db);
        rng = new Random(sec("lottery").get("seed").getAsLong());
    }

    /** A "date" value written "+N" / "-N" in data.json means N days from today. */
    private static void resolveDates(JsonElement e) {
        if (e.isJsonArray()) for (JsonElement c : e.getAsJsonArray()) resolveDates(c);
        if (!e.isJsonObject()) return;
        for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
            JsonElement v = en.getValue();
            if (en.getKey().equals("date") && v.isJsonPrimitive() && v.getAsString().matches("[+-]\\d+"))
                en.setValue(new JsonPrimitive(today().plusDays(Long.parseLong(v.getAsString().replace("+", ""))).toString()));
            else resolveDates(v);
        }
    }

    static JsonArray arr(String k) { return db.getAsJsonArray(k); }
    static JsonObject sec(String k) { return db.getAsJsonObject(k); }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(String v, int def) {
        try { return Integer.parseInt(v.trim()); } catch (Exception e) { return def; }
    }

    static double money(String v) {
        try { return Double.parseDouble(v.trim()); } catch (Exception e) { return -1; }
    }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        if (a != null) for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    /** First object of a whose key k equals v (ignoring case); null if none or v blank. */
    static JsonObject find(JsonArray a, String k, String v) {
        if (v == null || v.trim().isEmpty()) return null;
        for (JsonObject o : list(a)) if (s(o, k).equalsIgnoreCase(v.trim())) return o;
        return null;
    }

    /** Next numeric id of collection a (key k): never reuses an id handed out since the last load. */
    static String nextId(JsonArray a, String k, int floor) {
        int max = floor;
        for (JsonObject o : list(a)) max = Math.max(max, num(s(o, k).replaceAll("\\D", ""), 0));
        return String.valueOf(seq(a, max));
    }

    /** A counter (keyed by identity) that returns more than atLeast and more than any earlier value. */
    static int seq(Object key, int atLeast) {
        int v = Math.max(atLeast, LAST_IDS.getOrDefault(key, 0)) + 1;
        LAST_IDS.put(key, v);
        return v;
    }

    /** Builds an object from key/value pairs (String, Number, Boolean, JsonElement or null). */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v == null) j.add(k, JsonNull.INSTANCE);
            else if (v instanceof JsonElement) j.add(k, (JsonElement) v);
            else if (v instanceof Number) j.addProperty(k, (Number) v);
            else if (v instanceof Boolean) j.addProperty(k, (Boolean) v);
            else j.addProperty(k, v.toString());
        }
        return j;
    }

    static JsonObject salon(String id) { return find(arr("salons"), "salon_id", id); }

    /** The salon and the locations it groups (a brand salon lists its locations). */
    static Set<String> salonGroup(String id) {
        Set<String> ids = new LinkedHashSet<>();
        JsonObject s = salon(id);
        if (s == null) return ids;
        ids.add(s(s, "salon_id"));
        if (s.has("locations")) for (JsonElement e : s.getAsJsonArray("locations")) ids.add(e.getAsString());
        return ids;
    }

    static boolean closed(String salonId, LocalDate d) {
        JsonObject s = salon(salonId);
        if (s == null) return true;
        return contains(s.getAsJsonArray("closed_days"), dayName(d)) || contains(s.getAsJsonArray("closed_dates"), d.toString());
    }

    static boolean contains(JsonArray a, String v) {
        if (a != null) for (JsonElement e : a) if (e.getAsString().equalsIgnoreCase(v)) return true;
        return false;
    }

    static String dayName(LocalDate d) { return d.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US); }
    static LocalDate today() { return LocalDate.now(); }
    static int nowMinutes() { LocalDateTime n = LocalDateTime.now(); return n.getHour() * 60 + n.getMinute(); }

    /** "0930" or "09:30" to minutes after midnight; -1 if unparsable. */
    static int minutes(String hhmm) {
        String t = hhmm.trim().replace(":", "");
        if (!t.matches("\\d{3,4}")) return -1;
        int v = Integer.parseInt(t);
        return v / 100 <= 24 && v % 100 < 60 ? (v / 100) * 60 + v % 100 : -1;
    }

    static String hhmm(int m) { return String.format("%02d%02d", m / 60, m % 60); }
    static String hhColonMm(int m) { return String.format("%02d:%02d", m / 60, m % 60); }

    static boolean isEmail(String e) { return e != null && e.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"); }
}
