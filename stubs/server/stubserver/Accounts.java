/*
 * Stand-in of the app's backend for tests: client accounts (sign-in, forgotten password, registration, social/e-mail registration).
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
            JsonObject c = find(arr("clients"), "email", r.pt("email").isEmpty() ? r.pt("login_email") : r.pt("email"));
            if (c == null) return o("status", false, "message", "No account was found for this e-mail address.");
            // As above, nothing is mailed: a known address only yields status true and the text
            // that asks the user to check their mail.
            return o("status", true, "message", "Please check your mail for password");
        });
        m.put("online_booking_api/salonbizuserregister", Accounts::registerClient);
        m.put("wsintegration/register", Accounts::registerIntegration);
        m.put("wsintegration/userlogin", Accounts::login);
    }

    /** One reply that satisfies both sign-in screens. */
    static Object login(Req r) {
        if (salon(r.arg(0)) == null) return o("success", false, "status", false, "message", "Unknown salon " + r.arg(0));
        JsonObject c = null;
        String email = r.pt("email").isEmpty() ? r.pt("login_email") : r.pt("email");
        String pass = r.params.containsKey("password") ? r.p("password") : r.p("login_password");
        if (!email.isEmpty()) {
            c = find(arr("clients"), "email", email);
            if (c != null && (s(c, "password").isEmpty() || !s(c, "password").equals(pass))) c = null;
        } else if (!r.pt("login_google").isEmpty()) {
            c = find(arr("clients"), "google", r.pt("login_google"));
            if (c == null) c = find(arr("clients"), "email", r.pt("login_google"));
        } else if (!r.pt("login_fb").isEmpty()) {
            c = find(arr("clients"), "facebook", r.pt("login_fb"));
        } else if (!r.pt("login_twitter").isEmpty()) {
            c = find(arr("clients"), "twitter", r.pt("login_twitter"));
        }
        if (c == null) return o("success", false, "status", false, "message", "Invalid credentials");
        addToken(c, r.pt("token"));
        String id = s(c, "id");
        return o("success", true, "status", true, "clientid", num(id, 0), "slc_id", id, "appt_type", s(c, "appt_type"),
                "message", ("Welcome back " + s(c, "firstName")).trim(),
                "data", o("customer", o("id", id, "firstName", s(c, "firstName"), "lastName", s(c, "lastName"),
                        "email", s(c, "email"), "mobile", s(c, "mobile"))));
    }

    static void addToken(JsonObject c, String token) {
        if (token.isEmpty() || token.equals("null")) return;
        if (!c.has("tokens")) c.add("tokens", new JsonArray());
        if (!contains(c.getAsJsonArray("tokens"), token)) c.getAsJsonArray("tokens").add(new JsonPrimitive(token));
    }

    /** Status 1 with the new id; status 2 with msg for a refused registration. */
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

    /**
     * Registration (POST wsintegration/register/{salonId}): email, zipcode, type and the credential of the type
     * (1 login_email/login_password, 2 login_fb, 3 login_google, 4 login_twitter), token. Creates the client
     * that the sign-in then finds; an e-mail (or social account) already registered is refused.
     */
    static Object registerIntegration(Req r) {
        if (salon(r.arg(0)) == null) return o("status", false, "message", "Unknown salon " + r.arg(0));
        String type = r.pt("type"), email = r.pt("email"), zip = r.pt("zipcode");
        String[] keys = {"", "login_email", "login_fb", "login_google", "login_twitter"};
        int t = num(type, 0);
        if (t < 1 || t > 4) return o("status", false, "message", "Unknown registration type " + type);
        String cred = r.pt(keys[t]);
        if (t == 1 && cred.isEmpty()) cred = email;
        if (!isEmail(email) || (t == 1 && !isEmail(cred))) return o("status", false, "message", "Please enter a valid email address");
        if (t == 1 && r.p("login_password").trim().isEmpty()) return o("status", false, "message", "Please enter a password");
        if (t != 1 && (cred.isEmpty() || cred.equals("null"))) return o("status", false, "message", "The account to sign in with is missing");
        if (zip.isEmpty()) return o("status", false, "message", "Please enter your zip code");
        if (find(arr("clients"), "email", email) != null || find(arr("clients"), "email", cred) != null)
            return o("status", false, "message", "This email address is already registered. Please sign in.");
        String[] social = {"", "", "facebook", "google", "twitter"};
        if (t > 1 && find(arr("clients"), social[t], cred) != null)
            return o("status", false, "message", "This account is already registered. Please sign in.");
        String id = nextId(arr("clients"), "id", 100);
        JsonObject c = o("id", id, "firstName", "", "lastName", "", "email", t == 1 ? cred : email, "password", t == 1 ? r.p("login_password") : "",
                "mobile", "", "zipcode", zip, "google", t == 3 ? cred : "", "facebook", t == 2 ? cred : "", "twitter", t == 4 ? cred : "",
                "appt_type", "biz", "salon_id", r.arg(0), "tokens", new JsonArray());
        addToken(c, r.pt("token"));
        arr("clients").add(c);
        return o("status", true, "clientid", num(id, 0), "slc_id", id, "message", "Your account has been created");
    }
}
