/*
 * Stand-in of the app's backend for tests: notifications per device token or loyalty user.
 * Start (from the project root): java -cp <gson-2.10.1.jar>:<classes> stubserver.StubServer
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.Store.*;

final class Messages {
    private Messages() {}

    static void register(Map<String, StubServer.Route> m) {
        m.put("wsnotifications/list", Messages::list);
    }

    /** Path {salonId}/{udid}/{loyaltyUserId}; status is the string "true" when there are messages. */
    static Object list(Req r) {
        Set<String> salons = salonGroup(r.arg(0));
        String udid = r.arg(1).trim(), user = r.arg(2).trim();
        boolean device = !udid.isEmpty() && !udid.equals("null");
        List<JsonObject> mine = Store.list(arr("notifications"));
        mine.removeIf(n -> !(salons.contains(s(n, "salon_id")) || s(n, "salon_id").isEmpty())
                || !((device && s(n, "udid").equals(udid)) || (!user.isEmpty() && s(n, "user_id").equals(user))));
        mine.sort((a, b) -> s(b, "sent_on").compareTo(s(a, "sent_on")));
        JsonArray out = new JsonArray();
        for (JsonObject n : mine) {
            String qr = s(n, "QR_code");
            out.add(o("id", s(n, "id"), "type", s(n, "type"), "push_message", s(n, "push_message"), "sent_on", s(n, "sent_on"),
                    "QR_link", qr.isEmpty() ? "" : r.abs("qr/" + qr + ".png"), "redeemeed", s(n, "redeemeed").equals("1") ? "1" : "0",
                    "QR_code", qr));
        }
        return out.size() == 0 ? o("status", "false", "message", "No messages found") : o("status", "true", "notifications", out);
    }

    /** Adds a message for each device token the client signed in with. */
    static void notifyClient(JsonObject client, String type, String text) {
        JsonElement tokens = client.get("tokens");
        if (tokens == null || !tokens.isJsonArray()) return;
        String sent = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        for (JsonElement t : tokens.getAsJsonArray())
            arr("notifications").add(o("id", nextId(arr("notifications"), "id", 0), "salon_id", "", "udid", t.getAsString(),
                    "user_id", "", "client_id", s(client, "id"), "type", type, "push_message", text, "sent_on", sent,
                    "QR_code", "", "redeemeed", "0"));
    }
}
