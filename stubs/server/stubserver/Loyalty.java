/*
 * Stand-in of the app's backend for tests: loyalty membership and punch cards.
 * Start (from the project root): java -cp <gson-2.10.1.jar>:<classes> stubserver.StubServer
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.Map;

import static stubserver.Store.*;

final class Loyalty {
    private Loyalty() {}

    static void register(Map<String, StubServer.Route> m) {
        m.put("wsloyalty/register", Loyalty::join);
        m.put("wsloyalty/set_user_punch", Loyalty::punch);
    }

    /** The same user_id for a salon and e-mail on every call. */
    static Object join(Req r) {
        String salonId = r.pt("salon_id"), email = r.pt("user_email");
        if (salon(salonId) == null) return o("status", "false", "message", "Unknown salon " + salonId);
        if (!isEmail(email)) return o("status", "false", "message", "A valid e-mail address is required");
        JsonObject mem = null;
        for (JsonObject x : list(sec("loyalty").getAsJsonArray("members")))
            if (s(x, "salon_id").equals(salonId) && s(x, "user_email").equalsIgnoreCase(email)) mem = x;
        if (mem == null) {
            mem = o("user_id", nextId(sec("loyalty").getAsJsonArray("members"), "user_id", 0), "salon_id", salonId,
                    "user_email", email, "punches", 0, "rewards", 0);
            sec("loyalty").getAsJsonArray("members").add(mem);
        }
        for (String k : new String[]{"user_name", "user_phone", "user_zip", "user_mac"})
            if (!r.pt(k).isEmpty() && !r.pt(k).equals("null")) mem.addProperty(k, r.pt(k));
        return o("status", "true", "user_id", s(mem, "user_id"), "message", "Welcome to the loyalty program");
    }

    /** Path {userId}/{authCode}/; a card full at the salon's target gives punch_equal "1". */
    static Object punch(Req r) {
        JsonObject loy = sec("loyalty"), mem = find(loy.getAsJsonArray("members"), "user_id", r.arg(0));
        String code = r.arg(1).trim();
        if (mem == null) return reply("0", "false", "Please join the loyalty program first.", "");
        JsonObject codes = loy.getAsJsonObject("auth_codes");
        if (code.isEmpty() || !contains(codes.getAsJsonArray(s(mem, "salon_id")), code))
            return reply("0", "false", "Invalid authorization code.", "");
        int target = num(s(loy, "target_punches"), 10), punches = num(s(mem, "punches"), 0) + 1;
        if (punches >= target) {
            mem.addProperty("punches", 0);
            mem.addProperty("rewards", num(s(mem, "rewards"), 0) + 1);
            return reply("1", "true", "Your card is full! Enjoy your reward.", s(loy, "full_card_lottery_message"));
        }
        mem.addProperty("punches", punches);
        return reply("0", "true", "Punch added: " + punches + " of " + target + ".", "");
    }

    static JsonObject reply(String equal, String status, String msg, String lottery) {
        return o("punch_equal", equal, "status", status, "msg", msg, "lottery_message", lottery);
    }
}
