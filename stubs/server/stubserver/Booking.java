/*
 * Stand-in of the app's backend for tests: appointments and online booking (lists, cancel, catalogue,
 * openings, booking, requests, last-minute openings, staff).
 * Start (from the project root): java -cp <gson-2.10.1.jar>:<classes> stubserver.StubServer
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.Store.*;

final class Booking {
    private Booking() {}

    private static final Object DETAIL_IDS = new Object();
    static final DateTimeFormatter US = DateTimeFormatter.ofPattern("MM/dd/yyyy");

    static void register(Map<String, StubServer.Route> m) {
        m.put("wsuserlogin/get_appointments_by_client_id", r -> clientAppts(r, false));
        m.put("wsuserlogin/appointments", r -> clientAppts(r, false));
        m.put("wsuserlogin/past_appointments", r -> clientAppts(r, true));
        m.put("online_booking_api/cancel", Booking::cancel);
        m.put("api/servicetypes", Booking::categories);
        m.put("online_booking_api/services", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject s : list(arr("services")))
                if (s(s, "category_iid").equals(r.pt("category_iid")))
                    out.add(o("service_iid", s(s, "service_iid"), "service_cdescript", s(s, "service_cdescript"), "m_display_price", s(s, "price")));
            return o("services", out);
        });
        m.put("online_booking_api/providers", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject p : list(arr("providers")))
                if (contains(p.getAsJsonArray("services"), r.pt("service_iid"))) out.add(providerJson(r, p));
            return o("serviceproviders", out);
        });
        m.put("online_booking_api/openings", Booking::openings);
        m.put("online_booking_api/book", Booking::book);
        m.put("wsappoinments/wsAppoinmentSaveEdit", Booking::request);
        m.put("wsappoinments/list", Booking::requestList);
        m.put("wsappoinments/last_minute", Booking::lastMinute);
        m.put("wsplus/staff", Booking::staff);
    }

    static int duration(JsonObject svc) { return num(s(svc, "nstartlen"), 0) + num(s(svc, "ngaplen"), 0) + num(s(svc, "nfinishlen"), 0); }
    static JsonObject service(String id) { return find(arr("services"), "service_iid", id); }
    static JsonObject provider(String id) { return find(arr("providers"), "employee_iid", id); }
    static String name(JsonObject p) { return p == null ? "" : s(p, "firstname") + " " + s(p, "lastname"); }
    static boolean offers(JsonObject p, String svcId) { return contains(p.getAsJsonArray("services"), svcId); }
    static int cfg(String k, int def) { return num(s(sec("booking"), k), def); }

    static JsonObject providerJson(Req r, JsonObject p) {
        return o("employee_iid", s(p, "employee_iid"), "firstname", s(p, "firstname"), "lastname", s(p, "lastname"), "photo", r.abs(s(p, "photo")));
    }

    /** The provider works [from,to) that day and has no booked detail overlapping it (one detail may be ignored). */
    static boolean free(JsonObject p, LocalDate d, int from, int to, String exApd) {
        String h = s(p.getAsJsonObject("hours"), dayName(d));
        if (closed(s(p, "salon_id"), d) || !h.contains("-") || from < minutes(h.split("-")[0]) || to > minutes(h.split("-")[1])) return false;
        for (JsonObject a : list(arr("appointments")))
            if (s(a, "date").equals(d.toString()))
                for (JsonObject x : list(a.getAsJsonArray("details")))
                    if (s(x, "staff_id").equals(s(p, "employee_iid")) && !s(x, "apd_id").equals(exApd)
                            && minutes(s(x, "start")) < to && from < minutes(s(x, "finish"))) return false;
        return true;
    }

    static boolean tooSoon(LocalDate d, int start) {
        return d.isBefore(today()) || (d.equals(today()) && start < nowMinutes() + cfg("lead_minutes", 0));
    }

    static final class Slot {
        final JsonObject svc, prov; final LocalDate d; final int start, end;
        Slot(JsonObject svc, JsonObject prov, LocalDate d, int start, int end) { this.svc = svc; this.prov = prov; this.d = d; this.start = start; this.end = end; }
    }

    /** Opening groups (one slot per service, back to back, same salon), start times in [winFrom,winTo). */
    static List<List<Slot>> findGroups(List<JsonObject> svcs, List<String> emps, Set<String> salons, LocalDate from, LocalDate to,
                                       boolean firstDayOnly, int winFrom, int winTo, int max) {
        List<List<Slot>> out = new ArrayList<>();
        int step = Math.max(5, cfg("slot_minutes", 30));
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            int before = out.size();
            for (int t = winFrom - winFrom % step; t < winTo; t += step) {
                if (t < winFrom || tooSoon(d, t)) continue;
                List<Slot> g = new ArrayList<>();
                String pin = null;
                for (int i = 0, cur = t; i < svcs.size(); i++) {
                    JsonObject svc = svcs.get(i), pick = null;
                    String emp = i < emps.size() ? emps.get(i) : "0";
                    for (JsonObject p : list(arr("providers"))) {
                        String sid = s(p, "salon_id");
                        if ((emp.equals("0") || s(p, "employee_iid").equals(emp)) && offers(p, s(svc, "service_iid"))
                                && (salons == null || salons.contains(sid)) && (pin == null || pin.equals(sid))
                                && free(p, d, cur, cur + duration(svc), "")) { pick = p; break; }
                    }
                    if (pick == null) { g = null; break; }
                    pin = s(pick, "salon_id");
                    g.add(new Slot(svc, pick, d, cur, cur += duration(svc)));
                }
                if (g != null) out.add(g);
                if (out.size() >= max) return out;
            }
            if (firstDayOnly && out.size() > before) break;
        }
        return out;
    }

    static List<String> split(String v) {
        List<String> out = new ArrayList<>();
        for (String x : v.split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        return out;
    }

    /** Path openings/{perPage}, optional field page (1-based). */
    static Object openings(Req r) {
        int per = Math.max(1, num(r.arg(0), 50)), page = Math.max(1, num(r.pt("page"), 1)), horizon = cfg("horizon_days", 60);
        List<JsonObject> svcs = new ArrayList<>();
        for (String id : split(r.p("ServiceIds"))) {
            if (service(id) == null) return o("status", "0", "msg", "Unknown service " + id);
            svcs.add(service(id));
        }
        if (svcs.isEmpty()) return o("status", "0", "msg", "Please select a service.");
        Set<String> salons = null;
        String sid = r.pt("salon_id");
        if (!sid.isEmpty() && !sid.equals("0") && !sid.equals("null") && (salons = salonGroup(sid)).isEmpty())
            return o("status", "0", "msg", "Unknown salon " + sid);
        int winFrom = 0, winTo = 24 * 60;
        switch (r.pt("Time").toLowerCase()) {
            case "morning": winTo = 12 * 60; break;
            case "afternoon": winFrom = 12 * 60; winTo = 17 * 60; break;
            case "evening": winFrom = 17 * 60; break;
            case "custom":
                winFrom = minutes(r.pt("FromTime"));
                winTo = minutes(r.pt("ToTime"));
                if (winFrom < 0 || winTo <= winFrom) return o("status", "0", "msg", "Please select a valid time range.");
                break;
            default: break;
        }
        String date = r.pt("Date");
        LocalDate from = today(), last = today().plusDays(horizon), to = last;
        boolean first = date.isEmpty() || date.equalsIgnoreCase("first");
        if (!first) {
            try { from = LocalDate.parse(date.equalsIgnoreCase("weekof") ? r.pt("FromDate") : date); } catch (Exception e) { return o("status", "0", "msg", "Please select a date."); }
            if (from.isAfter(last)) return o("status", "3", "msg", "Online booking is open " + horizon + " days ahead. Please call us to book this date.");
            to = date.equalsIgnoreCase("weekof") ? from.plusDays(6) : from;
            if (to.isAfter(last)) to = last;
        }
        List<List<Slot>> groups = findGroups(svcs, split(r.p("EmployeeIds")), salons, from, to, first, winFrom, winTo, page * per + 1);
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * per; i < Math.min(groups.size(), page * per); i++)
            for (Slot x : groups.get(i)) out.add(openingJson(x, i + 1));
        return o("status", "1", "num_services", svcs.size(), "page", page, "more", groups.size() > page * per, "openings", out);
    }

    /** One entry of an opening group, as openings and lastMinute hand it out (all strings; times HHmm). */
    static JsonObject openingJson(Slot x, int choice) {
        return o("cday", dayName(x.d), "ddate", x.d.toString(), "cmstarttime", hhmm(x.start), "cmfinishtime", hhmm(x.end),
                "employee", name(x.prov), "service", s(x.svc, "service_cdescript"), "m_display_price", s(x.svc, "price"),
                "iappttype", s(x.svc, "iappttype"), "iempid", s(x.prov, "employee_iid"), "igenderid", s(x.svc, "igenderid"),
                "iresourceid", s(x.svc, "iresourceid"), "iservid", s(x.svc, "service_iid"), "nchoiceno", String.valueOf(choice),
                "nstartlen", s(x.svc, "nstartlen"), "ngaplen", s(x.svc, "ngaplen"), "nfinishlen", s(x.svc, "nfinishlen"),
                "salon_id", s(x.prov, "salon_id"));
    }

    /** Books the chosen opening; with past_* fields it moves that appointment detail instead. */
    static Object book(Req r) {
        JsonObject c = find(arr("clients"), "id", r.pt("ClientId").isEmpty() ? r.pt("past_ClientId") : r.pt("ClientId"));
        if (c == null) return o("status", 0, "message", "Please sign in to book an appointment.");
        List<String> ids = split(r.p("ServiceIds")), emps = split(r.p("EmployeeIds")), ins = split(r.p("CheckInTime")), outs = split(r.p("CheckOutTime"));
        LocalDate d;
        try { d = LocalDate.parse(r.pt("AppointmentDate")); } catch (Exception e) { d = null; }
        int n = ids.size();
        if (d == null || n == 0 || emps.size() != n || ins.size() != n || outs.size() != n) return o("status", 0, "message", "Invalid booking request.");
        JsonObject past = null, pastDetail = null;
        if (!r.pt("past_ap_id").isEmpty()) {
            past = find(arr("appointments"), "ap_id", r.pt("past_ap_id"));
            if (past != null && s(past, "client_id").equals(s(c, "id"))) pastDetail = find(past.getAsJsonArray("details"), "apd_id", r.pt("past_apd_id"));
            if (pastDetail == null) return o("status", 0, "message", "The appointment to reschedule was not found.");
        }
        List<Slot> slots = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            JsonObject svc = service(ids.get(i)), p = provider(emps.get(i));
            int a = minutes(ins.get(i)), b = minutes(outs.get(i));
            boolean ok = svc != null && p != null && offers(p, ids.get(i)) && a >= 0 && b > a && !tooSoon(d, a)
                    && free(p, d, a, b, pastDetail == null ? "" : s(pastDetail, "apd_id"));
            for (Slot x : slots) ok &= !(x.prov == p && x.start < b && a < x.end);
            if (!ok) return o("status", 0, "message", "This time is no longer available. Please choose another opening.");
            slots.add(new Slot(svc, p, d, a, b));
        }
        if (pastDetail != null) {
            past.getAsJsonArray("details").remove(pastDetail);
            if (past.getAsJsonArray("details").size() == 0) arr("appointments").remove(past);
        }
        int apd = 9000;
        for (JsonObject a : list(arr("appointments"))) for (JsonObject x : list(a.getAsJsonArray("details"))) apd = Math.max(apd, num(s(x, "apd_id"), 0));
        JsonArray details = new JsonArray();
        for (Slot x : slots)
            details.add(o("apd_id", String.valueOf(apd = seq(DETAIL_IDS, apd)), "service_id", s(x.svc, "service_iid"),
                    "staff_id", s(x.prov, "employee_iid"), "start", hhmm(x.start), "finish", hhmm(x.end)));
        String apId = nextId(arr("appointments"), "ap_id", 5000);
        arr("appointments").add(o("ap_id", apId, "client_id", s(c, "id"), "salon_id", s(slots.get(0).prov, "salon_id"), "date", d.toString(), "details", details));
        String when = d.format(US) + " at " + StartInfo.clock(slots.get(0).start);
        Messages.notifyClient(c, "4", "Your " + s(slots.get(0).svc, "service_cdescript") + " appointment on " + when + " is confirmed.");
        return o("status", 1, "AppointmentId", apId, "message", (past != null ? "Your appointment has been moved to " : "Your appointment is booked for ") + when + ".");
    }

    static LocalDateTime at(JsonObject a, JsonObject x) {
        int m = minutes(s(x, "start"));
        return LocalDate.parse(s(a, "date")).atTime(m / 60, m % 60);
    }

    /** The client's upcoming or past appointment details at the salon or its locations. */
    static Object clientAppts(Req r, boolean pastOnes) {
        Set<String> salons = salonGroup(r.arg(0));
        JsonObject c = find(arr("clients"), "id", r.pt("client_id"));
        if (salons.isEmpty() || c == null) return o("status", false, "message", "Please sign in again.");
        Accounts.addToken(c, r.pt("token"));
        List<JsonObject[]> rows = new ArrayList<>();
        for (JsonObject a : list(arr("appointments")))
            if (s(a, "client_id").equals(s(c, "id")) && salons.contains(s(a, "salon_id")))
                for (JsonObject x : list(a.getAsJsonArray("details")))
                    if (at(a, x).isBefore(LocalDateTime.now()) == pastOnes) rows.add(new JsonObject[]{a, x});
        Comparator<JsonObject[]> byTime = Comparator.comparing(ax -> at(ax[0], ax[1]));
        rows.sort(pastOnes ? byTime.reversed() : byTime);
        JsonArray out = new JsonArray();
        for (JsonObject[] ax : rows) {
            JsonObject a = ax[0], x = ax[1];
            out.add(o("appt_id", s(x, "apd_id"), "service", s(service(s(x, "service_id")), "service_cdescript"),
                    "emp", name(provider(s(x, "staff_id"))), "ap_id", s(a, "ap_id"), "apd_id", s(x, "apd_id"), "staff_id", s(x, "staff_id"),
                    "salon_id", s(a, "salon_id"), "service_id", s(x, "service_id"), "time", hhColonMm(minutes(s(x, "start"))),
                    "date", LocalDate.parse(s(a, "date")).format(US), "service_type", "S"));
        }
        return o("status", true, "appt_type", s(c, "appt_type"), "appointments", out,
                "message", out.size() > 0 ? "" : pastOnes ? "You have no past appointments." : "You have no upcoming appointments.");
    }

    /** Removes one detail (the appointment once empty); only the client's own, future ones. */
    static Object cancel(Req r) {
        JsonObject c = find(arr("clients"), "id", r.pt("ClientId"));
        if (c == null) c = find(arr("clients"), "id", r.pt("slc_id"));
        JsonObject a = find(arr("appointments"), "ap_id", r.pt("ap_id"));
        JsonObject x = a == null ? null : find(a.getAsJsonArray("details"), "apd_id", r.pt("apd_id"));
        if (c == null || x == null || !s(a, "client_id").equals(s(c, "id"))) return o("status", "false", "msg", "This appointment was not found.");
        if (at(a, x).isBefore(LocalDateTime.now())) return o("status", "false", "msg", "Past appointments can not be cancelled.");
        a.getAsJsonArray("details").remove(x);
        if (a.getAsJsonArray("details").size() == 0) arr("appointments").remove(a);
        return o("status", "true", "msg", "Your appointment has been cancelled.");
    }

    /** Categories with a service someone at the salon (or its locations) performs. */
    static Object categories(Req r) {
        Set<String> salons = salonGroup(r.arg(0));
        JsonArray parents = new JsonArray();
        for (JsonObject pc : list(arr("parentcategories"))) {
            JsonArray cats = new JsonArray();
            for (JsonObject cat : list(pc.getAsJsonArray("categories"))) {
                boolean offered = false;
                for (JsonObject s : list(arr("services")))
                    for (JsonObject p : list(arr("providers")))
                        offered |= s(s, "category_iid").equals(s(cat, "category_iid")) && salons.contains(s(p, "salon_id")) && offers(p, s(s, "service_iid"));
                if (offered) cats.add(cat);
            }
            if (cats.size() > 0) parents.add(o("parent_category_name", s(pc, "parent_category_name"), "categories", cats));
        }
        return parents.size() == 0 ? o("status", "0", "msg", "Online booking is not available for this salon.") : o("status", "1", "parentcategories", parents);
    }

    static final Pattern APPDATE = Pattern.compile("(\\d{1,2})/(\\d{1,2})/(\\d{4})(?:\\s+(\\d{1,2}):(\\d{2})\\s*([AP]M))?", Pattern.CASE_INSENSITIVE);

    /** Action Add / Edit / Delete of an appointment request; replies with the msg texts the app matches. */
    static Object request(Req r) {
        String salonId = r.arg(0), action = r.pt("action").toLowerCase();
        JsonArray reqs = arr("appointment_requests");
        JsonObject q = find(reqs, "id", r.pt("appointment_id").isEmpty() ? r.pt("userid") : r.pt("appointment_id"));
        if (salon(salonId) == null) return o("msg", "Unknown salon " + salonId);
        if (!action.equals("add") && (q == null || !s(q, "salon_id").equals(salonId))) return o("msg", "Appointment not found");
        if (action.equals("edit") && !r.pt("udid").isEmpty() && !s(q, "udid").isEmpty() && !s(q, "udid").equals(r.pt("udid")))
            return o("msg", "Appointment not found");
        boolean confirmed = q != null && s(q, "status").equals("confirmed");
        if (action.equals("delete")) {
            if (confirmed) return o("msg", "Confirmed appointments can not be cancelled online");
            reqs.remove(q);
            return o("msg", "Deleted");
        }
        if (!action.equals("add") && !action.equals("edit")) return o("msg", "Unknown action");
        LocalDateTime when = requestTime(o("appdate", r.pt("appdate")));
        if (when.equals(LocalDateTime.MAX)) when = null;
        if (r.pt("name").isEmpty() || r.pt("phone").isEmpty() || when == null) return o("msg", "Please give your name, phone and a date");
        if (when.isBefore(LocalDateTime.now())) return o("msg", "Please choose a date in the future");
        if (closed(salonId, when.toLocalDate())) return o("msg", "Salon Closed");
        if (confirmed) return o("msg", "Confirmed appointments can not be changed online");
        if (action.equals("add")) reqs.add(q = o("id", nextId(reqs, "id", 300), "salon_id", salonId, "status", "pending"));
        for (String k : new String[]{"name", "email", "phone", "service", "appdate", "info", "service_providers", "udid", "image"})
            if (r.params.containsKey(k)) q.addProperty(k, r.pt(k));
        if (!r.pt("status_reservation").isEmpty()) q.addProperty("status", r.pt("status_reservation"));
        return o("msg", action.equals("add") ? "Inserted" : "Updated", "appointment_id", s(q, "id"));
    }

    /** Appointment-request list (POST wsappoinments/list/{salonId}: salonId, udid): the requests this device sent, soonest first. */
    static Object requestList(Req r) {
        String salonId = r.arg(0).isEmpty() ? r.pt("salonId") : r.arg(0), udid = r.pt("udid");
        List<JsonObject> mine = new ArrayList<>();
        if (!udid.isEmpty() && !udid.equals("null"))
            for (JsonObject q : list(arr("appointment_requests")))
                if (s(q, "salon_id").equals(salonId) && s(q, "udid").equals(udid)) mine.add(q);
        mine.sort(Comparator.comparing(Booking::requestTime));
        JsonArray out = new JsonArray();
        for (JsonObject q : mine)
            out.add(o("appointment_id", s(q, "id"), "name", s(q, "name"), "email", s(q, "email"), "phone", s(q, "phone"),
                    "service", s(q, "service"), "info", s(q, "info"), "service_providers", s(q, "service_providers"),
                    "appdate", s(q, "appdate"), "status", s(q, "status")));
        return o("status", out.size() > 0, "message", out.size() > 0 ? "" : "You have no appointment requests.", "appointments", out);
    }

    /** A request's appdate ("MM/dd/yyyy hh:mm AM"); unreadable dates sort last. */
    static LocalDateTime requestTime(JsonObject q) {
        Matcher m = APPDATE.matcher(s(q, "appdate").trim());
        try {
            if (m.matches()) return LocalDateTime.of(num(m.group(3), 0), num(m.group(1), 0), num(m.group(2), 0),
                    m.group(4) == null ? 0 : num(m.group(4), 0) % 12 + ("PM".equalsIgnoreCase(m.group(6)) ? 12 : 0), m.group(5) == null ? 0 : num(m.group(5), 0));
        } catch (Exception ignored) { }
        return LocalDateTime.MAX;
    }

    /**
     * Last-minute openings (GET wsappoinments/last_minute/{salonId}, read by LastMinuteAppts): the first free slots of each
     * service on each of the next last_minute_days days (today and tomorrow), soonest first, in the
     * openings format; each one is bookable as it is through online_booking_api/book.
     */
    static Object lastMinute(Req r) {
        Set<String> salons = salonGroup(r.arg(0));
        if (salons.isEmpty()) return o("status", false, "message", "Unknown salon " + r.arg(0), "openings", new JsonArray());
        List<Slot> found = new ArrayList<>();
        for (int k = 0; k < Math.max(1, cfg("last_minute_days", 2)); k++)
            for (JsonObject svc : list(arr("services")))
                for (List<Slot> g : findGroups(List.of(svc), List.of("0"), salons, today().plusDays(k), today().plusDays(k), false, 0, 24 * 60,
                        Math.max(1, cfg("last_minute_per_service", 2))))
                    found.add(g.get(0));
        found.sort(Comparator.comparing((Slot x) -> x.d).thenComparingInt(x -> x.start).thenComparing(x -> s(x.svc, "service_iid")));
        JsonArray out = new JsonArray();
        for (Slot x : found.subList(0, Math.min(cfg("last_minute_max", 12), found.size()))) out.add(openingJson(x, out.size() + 1));
        return o("status", out.size() > 0, "message", out.size() > 0 ? "" : "No last-minute openings right now.", "openings", out);
    }

    /** getStylist (path wsplus/staff/{salonId}): the staff of the salon and its locations. */
    static Object staff(Req r) {
        Set<String> salons = salonGroup(r.arg(0));
        JsonArray out = new JsonArray();
        for (JsonObject p : list(arr("providers"))) if (salons.contains(s(p, "salon_id"))) out.add(providerJson(r, p));
        return o("status", out.size() > 0, "message", out.size() > 0 ? "" : "No team members are listed for this salon.", "staff", out);
    }
}
