/*
 * Stand-in of the app's backend for tests: start-up and salon information (force-update check, about/contact/hours, newsletter, contact form, locations, salon data, videos, events, settings, version check, beverages).
 * Start (from the project root): java -cp <gson-2.10.1.jar>:<classes> stubserver.StubServer
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.Map;

import static stubserver.Store.*;

final class StartInfo {
    private StartInfo() {}

    static void register(Map<String, StubServer.Route> m) {
        m.put("api/check_force_update", StartInfo::forceUpdate);
        m.put("wsplus/aboutus", r -> withSalon(r, s -> o("config_aboutus", s(s, "config_aboutus"))));
        m.put("wsplus/contactus", r -> withSalon(r, s -> o("config_contactus", s(s, "config_contactus"), "config_emailid", s(s, "config_emailid"))));
        m.put("wsplus/information", r -> withSalon(r, s -> o("config_hours", hoursText(s), "salon_name", s(s, "salon_name"),
                "salon_address", s(s, "salon_address"))));
        m.put("wsplus/newsletter", StartInfo::newsletter);
        m.put("wsplus/contactform", StartInfo::contactForm);
        m.put("wsplus/locations", StartInfo::locations);
        m.put("wsplus/salon_data", StartInfo::salonData);
        m.put("wsplus/videos", StartInfo::videos);
        m.put("wsplus/events", StartInfo::events);
        m.put("wsplus/settings", StartInfo::settings);
        m.put("api/check_version", StartInfo::checkVersion);
        m.put("wsbeverages/list", StartInfo::beverages);
        m.put("wsbeverages/order", StartInfo::orderBeverage);
    }

    interface SalonReply { Object make(JsonObject salon); }

    static Object withSalon(Req r, SalonReply f) {
        JsonObject s = salon(r.arg(0));
        return s == null ? o("status", false, "message", "Unknown salon") : f.make(s);
    }

    /** status = a known salon and app; isForceUpdateRequired = the build is older than the current one. */
    static Object forceUpdate(Req r) {
        JsonObject app = sec("app");
        int build = num(r.h("build-number"), -1), current = num(s(app, "current_build"), 0);
        boolean known = salon(r.h("salon_id")) != null && s(app, "package").equals(r.h("build-identifier"));
        boolean update = known && build >= 0 && build < current;
        String store = s(app, "store_url").isEmpty() ? r.abs("store/" + s(app, "package")) : r.abs(s(app, "store_url"));
        return o("status", known, "message", !known ? "Unknown salon or app" : update ? "Update required" : "App is up to date",
                "data", o("isForceUpdateRequired", update,
                        "alertTitle", s(app, "update_title"),
                        "alertMessage", String.format(s(app, "update_message"), s(app, "current_version")),
                        "storeUrl", store));
    }

    /** MultiSalonHome.CheckVersion (GET api/check_version/{salonId}): current_version as the app compares it, "major.minor". */
    static Object checkVersion(Req r) {
        if (salon(r.arg(0)) == null) return o("status", false, "message", "Unknown salon");
        String[] v = s(sec("app"), "current_version").split("\\.");
        return o("status", true, "current_version", v[0] + (v.length > 1 ? "." + v[1] : ""), "current_build", s(sec("app"), "current_build"));
    }

    static String hoursText(JsonObject salon) {
        StringBuilder b = new StringBuilder();
        JsonObject hours = salon.getAsJsonObject("hours");
        for (DayOfWeek d : DayOfWeek.values()) {
            String day = d.getDisplayName(TextStyle.FULL, Locale.US), h = s(hours, day);
            b.append(day).append(": ");
            if (contains(salon.getAsJsonArray("closed_days"), day) || !h.contains("-")) b.append("Closed");
            else b.append(clock(minutes(h.split("-")[0]))).append(" - ").append(clock(minutes(h.split("-")[1])));
            b.append('\n');
        }
        return b.toString().trim();
    }

    static String clock(int m) {
        int h = m / 60 % 12 == 0 ? 12 : m / 60 % 12;
        return String.format("%d:%02d %s", h, m % 60, m < 720 ? "AM" : "PM");
    }

    static Object newsletter(Req r) {
        JsonObject s = salon(r.arg(0));
        String email = r.pt("email");
        if (s == null || !isEmail(email)) return o("msg", 0, "message", "Please enter a valid e-mail address");
        JsonArray subs = arr("subscribers");
        for (JsonObject o : list(subs))
            if (s(o, "salon_id").equals(s(s, "salon_id")) && s(o, "email").equalsIgnoreCase(email))
                return o("msg", 2, "message", "This e-mail address is already subscribed");
        subs.add(o("salon_id", s(s, "salon_id"), "email", email));
        return o("msg", 1, "message", "Subscribed");
    }

    static Object contactForm(Req r) {
        JsonObject s = salon(r.arg(0));
        if (s == null || r.pt("name").isEmpty() || !isEmail(r.pt("email")) || r.pt("message").isEmpty())
            return o("status", false, "message", "Please fill in your name, a valid e-mail and a message");
        arr("contact_messages").add(o("salon_id", s(s, "salon_id"), "name", r.pt("name"), "email", r.pt("email"),
                "phone", r.pt("phone"), "subject", r.pt("subject"), "message", r.p("message"), "sent_on", LocalDateTime.now().toString()));
        return o("status", true, "message", "Your message has been sent successfully.");
    }

    /** Path wsplus/locations/{salonId}: the salon's locations, Gson LocationsNew. */
    static Object locations(Req r) {
        JsonArray data = new JsonArray();
        JsonObject brand = salon(r.arg(0));
        for (String id : salonGroup(r.arg(0))) {
            JsonObject s = salon(id);
            if (s == null || (brand != null && brand.has("locations") && id.equals(s(brand, "salon_id")))) continue;
            data.add(o("salon_name", s(s, "salon_name"), "location_name", s(s, "location_name"), "salon_id", id,
                    "salon_latitude", s(s, "salon_latitude"), "salon_longitude", s(s, "salon_longitude"), "salon_zip", s(s, "salon_zip")));
        }
        return o("status", data.size() > 0, "message", data.size() > 0 ? "" : "No locations found", "data", data);
    }

    /** One salon's coordinates and address; unknown salon gives an empty body. */
    static Object salonData(Req r) {
        JsonObject s = salon(r.arg(0));
        if (s == null) return "";
        return o("status", true, "salon_id", s(s, "salon_id"), "salon_name", s(s, "salon_name"), "location_name", s(s, "location_name"),
                "salon_address", s(s, "salon_address"), "salon_latitude", s(s, "salon_latitude"),
                "salon_longitude", s(s, "salon_longitude"), "salon_zip", s(s, "salon_zip"), "phone", s(s, "phone"));
    }

    static Object videos(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject v : list(arr("videos")))
            if (salonGroup(r.arg(0)).contains(s(v, "salon_id")))
                out.add(o("video_title", s(v, "video_title"), "video_thumb_image", r.abs(s(v, "video_thumb_image")), "video", r.abs(s(v, "video"))));
        return out;
    }

    /** Events (path wsplus/events/{salonId}): upcoming events, soonest first. */
    static Object events(Req r) {
        JsonArray out = new JsonArray();
        list(arr("events")).stream()
                .filter(e -> salonGroup(r.arg(0)).contains(s(e, "salon_id")) && !LocalDate.parse(s(e, "date")).isBefore(today()))
                .sorted((a, b) -> s(a, "date").compareTo(s(b, "date")))
                .forEach(e -> out.add(o("id", s(e, "id"), "name", s(e, "name"), "desc", s(e, "desc"), "date", s(e, "date"), "image", r.abs(s(e, "image")))));
        return o("status", out.size() > 0, "message", out.size() > 0 ? "" : "No upcoming events", "events", out);
    }

    /** The app preferences wsplus/settings delivers, each as the string the app stores with Globals.savePreferences. */
    static final String[] SETTING_KEYS = {"policy_alert_message", "hours", "privacy_policy", "giftcard_url", "reviewZip",
            "show_cancel_appt", "show_reschedule_appt", "rebook", "reschedule", "cancel"};

    /**
     * App settings (GET Globals.URL_SETTINGS = wsplus/settings/{salonId}): status plus one string per pref in
     * SETTING_KEYS. rebook/reschedule/cancel are the JSON text {"status","title","message"} (a string, so that
     * getString/optString give that text); links are absolute; hours is the salon's weekly hours text;
     * reviewZip is the salon's zip code (the default zip a sign-up form offers); phone is the salon's number.
     */
    static Object settings(Req r) {
        JsonObject s = salon(r.arg(0));
        if (s == null) return o("status", false, "message", "Unknown salon");
        JsonObject set = s.getAsJsonObject("settings"), out = o("status", true);
        for (String k : SETTING_KEYS) {
            String v;
            switch (k) {
                case "hours": v = hoursText(s); break;
                case "reviewZip": v = s(s, "salon_zip"); break;
                case "privacy_policy": case "giftcard_url": v = r.abs(s(set, k)); break;
                case "rebook": case "reschedule": case "cancel": {
                    JsonObject j = set.has(k) && set.get(k).isJsonObject() ? set.getAsJsonObject(k) : new JsonObject();
                    v = o("status", num(s(j, "status"), 0), "title", s(j, "title"), "message", s(j, "message")).toString();
                    break;
                }
                default: v = s(set, k);
            }
            out.addProperty(k, v);
        }
        // SpaHome keeps these as the salon's number (for Call), coordinates and address
        for (String k : new String[]{"phone", "salon_latitude", "salon_longitude", "salon_address"}) out.addProperty(k, s(s, k));
        // the login screen that signing in for booking opens (SpaHome: 1, or none, BookLogin; else CustomLogin)
        if (set.has("login_screen_type")) out.addProperty("login_screen_type", s(set, "login_screen_type"));
        return out;
    }

    static Object beverages(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject b : list(arr("beverages")))
            if (salonGroup(r.arg(0)).contains(s(b, "salon_id")))
                out.add(o("beverage_id", s(b, "beverage_id"), "beverage_name", s(b, "beverage_name"), "description", s(b, "description"),
                        "beverage_price", s(b, "beverage_price"), "image", r.abs(s(b, "image"))));
        return out.size() == 0 ? o("status", false, "message", "No beverages are available right now.") : o("status", true, "beverages", out);
    }

    static Object orderBeverage(Req r) {
        JsonObject b = find(arr("beverages"), "beverage_id", r.pt("beverage_id"));
        JsonObject c = find(arr("clients"), "id", r.pt("slc_id").isEmpty() ? r.pt("client_id") : r.pt("slc_id"));
        if (c == null) return o("status", false, "message", "Please sign in before ordering.");
        if (b == null || !salonGroup(r.pt("salon_id")).contains(s(b, "salon_id")))
            return o("status", false, "message", "This beverage is not available.");
        String id = nextId(arr("beverage_orders"), "order_id", 0);
        arr("beverage_orders").add(o("order_id", id, "salon_id", r.pt("salon_id"), "beverage_id", s(b, "beverage_id"),
                "client_id", s(c, "id"), "date", today().toString()));
        return o("status", true, "order_id", id, "message", "Thank you " + s(c, "firstName") + "! Your " + s(b, "beverage_name") + " is on its way.");
    }
}
