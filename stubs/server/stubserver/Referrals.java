/*
 * Stand-in of the app's backend for tests: refer-a-friend (a client's referral summary, the friends a
 * client referred, and those of them who became clients).
 * Start (from the project root): java -cp <gson-2.10.1.jar>:<classes> stubserver.StubServer
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.Store.*;

final class Referrals {
    private Referrals() {}

    static void register(Map<String, StubServer.Route> m) {
        m.put("wsrefer/client_ref_info", Referrals::info);
        m.put("wsrefer/ref_list", r -> list(r, false));
        m.put("wsrefer/refered_list", r -> list(r, true));
    }

    /** The referrals an e-mail address made at the salon (or its locations), in the order they were made. */
    static List<JsonObject> madeBy(String salonId, String email) {
        Set<String> salons = salonGroup(salonId);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : Store.list(arr("referrals")))
            if (salons.contains(s(x, "salon_id")) && !email.trim().isEmpty() && s(x, "referrer_email").equalsIgnoreCase(email.trim())) out.add(x);
        return out;
    }

    /** A referred friend has joined once a client account has the friend's e-mail address. */
    static boolean joined(JsonObject ref) { return find(arr("clients"), "email", s(ref, "email")) != null; }

    /** getClientRefInfo (POST {salonId}: SlcId, ClientId): {"status", "message"} with the client's referral summary. */
    static Object info(Req r) {
        JsonObject c = find(arr("clients"), "id", r.pt("SlcId").isEmpty() ? r.pt("ClientId") : r.pt("SlcId"));
        JsonObject prog = sec("referral_program");
        if (salon(r.arg(0)) == null) return o("status", false, "message", "Unknown salon " + r.arg(0));
        if (c == null) return o("status", false, "message", "Please sign in to refer your friends.");
        List<JsonObject> made = madeBy(r.arg(0), s(c, "email"));
        int joined = 0;
        for (JsonObject x : made) if (joined(x)) joined++;
        return o("status", true, "referred", made.size(), "joined", joined,
                "message", String.format(s(prog, "info_message"), s(c, "firstName"), made.size(), joined, s(prog, "reward")));
    }

    /** postGetRefList / postReferedList (POST {salonId}: email): {"status", "list": [{"name", "email", "date", "status"}]}. */
    static Object list(Req r, boolean joinedOnly) {
        JsonArray out = new JsonArray();
        for (JsonObject x : madeBy(r.arg(0), r.pt("email")))
            if (!joinedOnly || joined(x))
                out.add(o("name", s(x, "name"), "email", s(x, "email"), "date", s(x, "date"), "status", joined(x) ? "joined" : "invited"));
        return o("status", out.size() > 0, "message", out.size() > 0 ? "" : "No referrals yet.", "list", out);
    }
}
