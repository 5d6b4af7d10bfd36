/*
 * Stand-in of the app's backend for tests: client accounts (sign-in, forgotten password, registration).
 * Start (from the project root): java -cp <gson-2.10.1.jar>:<classes> stubserver.StubServer
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import static stubserver.Store.*;

final class Accounts {
    private Accounts() {}

    static void register(Map<String, StubServer.Route> m) {
        m.put("online_booking_api/salonbizuserauth", Accounts::login);
        m.put("online_booking_api/salonbizuserforgetpass", r -> {
            JsonObject c = find(arr("clients"), "email", r.pt("email"));
            if (c == null) return o("msg", "No account was found for " + r.pt("email") + ".");
            return o("msg", "Password reset instructions have been sent to " + s(c, "email") + ".");
        });
        m.put("wsuserlogin/forgot_password", r -> {
            JsonObject c = find(arr("clients"), "email", r.pt("email"));
            if (c == null) return o("status", false, "message", "No account was found for this e-mail address.");
            return o("status", true, "message", "Please check your mail for password");
        });
        m.put("online_booking_api/salonbizuserregister", Accounts::registerClient);
    }

    /** C1: one reply that satisfies both sign-in screens. */
    static Object login(Req r) {
        if (salon(r.arg(0)) == null) return o("success", false, "status", false, "message", "Unknown salon " + r.arg(0));
        JsonObject c = null;
        if (!r.pt("email").isEmpty()) {
            c = find(arr("clients"), "email", r.pt("email"));
            if (c != null && !s(c, "password").equals(r.p("password"))) c = null;
        } else if (!r.pt("login_google").isEmpty()) {
            c = find(arr("clients"), "google", r.pt("login_google"));
            if (c == null) c = find(arr("clients"), "email", r.pt("login_google"));
        }
        if (c == null) return o("success", false, "status", false, "message", "Invalid credentials");
        addToken(c, r.pt("token"));
        String id = s(c, "id");
        return o("success", true, "status", true, "clientid", num(id, 0), "slc_id", id, "appt_type", s(c, "appt_type"),
                "message", "Welcome back " + s(c, "firstName"),
                "data", o("customer", o("id", id, "firstName", s(c, "firstName"), "lastName", s(c, "lastName"),
                        "email", s(c, "email"), "mobile", s(c, "mobile"))));
    }

    static void addToken(JsonObject c, String token) {
        if (token.isEmpty() || token.equals("null")) return;
        if (!c.has("tokens")) c.add("tokens", new JsonArray());
        if (!contains(c.getAsJsonArray("tokens"), token)) c.getAsJsonArray("tokens").add(new JsonPrimitive(token));
    }

    /** C4: status 1 with the new id; status 2 with msg for a refused registration. */
    static Object registerClient(Req r) {
        if (salon(r.arg(0)) == null) return o("status", 0, "msg", "Unknown salon " + r.arg(0));
        String first = r.pt("firstname"), last = r.pt("lastname"), email = r.pt("email"), pass = r.p("password");
        if (first.isEmpty() || last.isEmpty() || !isEmail(email) || pass.length() < 4)
            return o("status", 2, "msg", "Please fill in your name, a valid e-mail and a password of at least 4 characters");
        if (find(arr("clients"), "email", email) != null) return o("status", 2, "msg", "Email already registered");
        if (!r.pt("birthday").isEmpty()) {
            try {
                LocalDate b = LocalDate.parse(r.pt("birthday"), DateTimeFormatter.ofPattern("MM/dd/yyyy"));
                if (b.plusYears(18).isAfter(today())) return o("status", 2, "msg", "You must be at least 18 years old to register");
            } catch (Exception e) {
                return o("status", 2, "msg", "Please enter your birthday as MM/dd/yyyy");
            }
        }
        String id = nextId(arr("clients"), "id", 100);
        JsonObject c = o("id", id, "firstName", first, "lastName", last, "email", email, "password", pass, "mobile", r.pt("mobile"),
                "homephone", r.pt("homephone"), "gender", r.pt("gender").toLowerCase(), "birthday", r.pt("birthday"),
                "google", "", "appt_type", "biz", "salon_id", r.arg(0), "tokens", new JsonArray());
        addToken(c, r.pt("token"));
        arr("clients").add(c);
        return o("status", 1, "clientid", id, "slc_id", id, "firstName", first, "lastName", last, "email", email,
                "mobile", r.pt("mobile"), "msg", "Your account has been created");
    }
}
