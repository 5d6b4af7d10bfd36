/*
 * Stand-in of the app's backend for tests: beacons, beacon offers and check-in.
 * Start (from the project root): java -cp <gson-2.10.1.jar>:<classes> stubserver.StubServer
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.Map;
import java.util.Set;

import static stubserver.Store.*;

final class Beacons {
    private Beacons() {}

    static void register(Map<String, StubServer.Route> m) {
        m.put("wsbeacons/list", Beacons::list);
        m.put("wsbeacons/info", Beacons::info);
        m.put("wsbeacons/checkin", Beacons::checkIn);
    }

    static final String[] FIELDS = {"special_title", "beacon_name", "major", "minor", "proximity_UUID", "isCheckInBeacon", "deviceId", "type"};

    /** Path wsbeacons/list/{salonId}: data = list of SalonBeacon. */
    static Object list(Req r) {
        Set<String> salons = salonGroup(r.arg(0));
        JsonArray out = new JsonArray();
        for (JsonObject b : Store.list(arr("beacons")))
            if (salons.contains(s(b, "salon_id"))) {
                JsonObject j = new JsonObject();
                for (String f : FIELDS) j.addProperty(f, s(b, f));
                j.addProperty("salon_id", s(b, "salon_id"));
                out.add(j);
            }
        return o("status", out.size() > 0, "message", out.size() > 0 ? "" : "No beacons for this salon", "data", out);
    }

    static JsonObject beacon(String major, String minor) {
        for (JsonObject b : Store.list(arr("beacons")))
            if (s(b, "major").equals(major.trim()) && s(b, "minor").equals(minor.trim())) return b;
        return null;
    }

    /** Path wsbeacons/info, fields major, minor. */
    static Object info(Req r) {
        JsonObject b = beacon(r.p("major"), r.p("minor"));
        if (b == null || s(b, "special_title").isEmpty()) return o("status", false, "message", "No offer for this beacon");
        return o("status", true, "beacon_name", s(b, "beacon_name"), "special_title", s(b, "special_title"),
                "special_image", r.abs(s(b, "special_image")), "isCheckInBeacon", s(b, "isCheckInBeacon"));
    }

    /**
     * Check-in (path wsbeacons/checkin[/{salonId}], Globals.URL_LOCATION_CHECK_IN and URL_MANUAL_CHECK_IN;
     * fields client_id/slc_id, salon_id (else the path's), checkInTime, optional major/minor): once per client per salon per day.
     */
    static Object checkIn(Req r) {
        JsonObject c = find(arr("clients"), "id", r.pt("slc_id").isEmpty() ? r.pt("client_id") : r.pt("slc_id"));
        if (c == null) return o("status", false, "message", "Please sign in to check in.");
        String salonId = r.pt("salon_id").isEmpty() ? r.arg(0) : r.pt("salon_id");
        if (salon(salonId) == null) return o("status", false, "message", "Unknown salon " + salonId);
        if (!r.pt("major").isEmpty() || !r.pt("minor").isEmpty()) {
            JsonObject b = beacon(r.p("major"), r.p("minor"));
            if (b == null || !s(b, "isCheckInBeacon").equals("1") || !salonGroup(salonId).contains(s(b, "salon_id")))
                return o("status", false, "message", "This is not a check-in beacon of the salon.");
        }
        String day = today().toString();
        for (JsonObject x : Store.list(arr("checkins")))
            if (s(x, "client_id").equals(s(c, "id")) && s(x, "salon_id").equals(salonId) && s(x, "date").equals(day))
                return o("status", false, "message", "You are already checked in today.");
        arr("checkins").add(o("client_id", s(c, "id"), "salon_id", salonId, "date", day, "checkInTime", r.pt("checkInTime"),
                "major", r.pt("major"), "minor", r.pt("minor"), "on", LocalDateTime.now().toString()));
        return o("status", true, "message", "Welcome " + s(c, "firstName") + "! You are checked in.");
    }
}
