/*
 * Stand-in of the app's backend for tests: scratch-off lottery (one play per device per day, weighted prize table, claims).
 * Start (from the project root): java -cp <gson-2.10.1.jar>:<classes> stubserver.StubServer
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.Map;

import static stubserver.Store.*;

final class Lottery {
    private Lottery() {}

    static void register(Map<String, StubServer.Route> m) {
        m.put("wslottery/trial", r -> {
            Object refusal = refuse(r);
            return refusal != null ? refusal : o("status", true, "message", "Scratch the card to play");
        });
        m.put("wslottery/check", Lottery::draw);
        m.put("wslottery/submit_winner", Lottery::claim);
    }

    static JsonArray plays() { return sec("lottery").getAsJsonArray("plays"); }

    /** Why this device may not play now, or null. */
    static Object refuse(Req r) {
        String dev = r.pt("unique_device_id");
        if (salon(r.arg(0)) == null) return o("status", false, "message", "The lottery is not available for this salon.");
        if (dev.isEmpty() || dev.equals("null")) return o("status", false, "message", "We could not identify this device.");
        for (JsonObject p : list(plays()))
            if (s(p, "device").equals(dev) && s(p, "date").equals(today().toString()) && s(p, "salon_id").equals(r.arg(0)))
                return o("status", false, "message", "You have already played today. Come back tomorrow!");
        return null;
    }

    static Object draw(Req r) {
        Object refusal = refuse(r);
        if (refusal != null) return refusal;
        JsonArray prizes = sec("lottery").getAsJsonArray("prizes");
        int total = 0;
        for (JsonObject p : list(prizes)) if (num(s(p, "stock"), 1) != 0) total += num(s(p, "weight"), 0);
        JsonObject won = null;
        int pick = total > 0 ? rng.nextInt(total) : -1;
        for (JsonObject p : list(prizes)) {
            if (num(s(p, "stock"), 1) == 0) continue;
            pick -= num(s(p, "weight"), 0);
            if (pick < 0) { won = p; break; }
        }
        boolean win = won != null && !s(won, "gift").isEmpty();
        String code = win ? "LT-" + nextId(plays(), "random_number", 4000) : "";
        plays().add(o("device", r.pt("unique_device_id"), "salon_id", r.arg(0), "date", today().toString(), "gift", win ? s(won, "gift") : "",
                "random_number", code, "claimed", false, "on", LocalDateTime.now().toString()));
        if (!win) return o("status", false, "message", "Better luck next time!");
        if (won.has("stock") && num(s(won, "stock"), -1) > 0) won.addProperty("stock", num(s(won, "stock"), 1) - 1);
        return o("status", true, "random_number", code, "gift", s(won, "gift"));
    }

    /** Plain text "1" when the code is a winning, unclaimed one and name/e-mail are given. */
    static Object claim(Req r) {
        JsonObject p = find(plays(), "random_number", r.pt("random_number"));
        if (p == null || p.get("claimed").getAsBoolean() || r.pt("name").isEmpty() || !isEmail(r.pt("email"))) return "0";
        p.addProperty("claimed", true);
        p.addProperty("winner_name", r.pt("name"));
        p.addProperty("winner_email", r.pt("email"));
        return "1";
    }
}
