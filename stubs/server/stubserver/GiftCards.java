/*
 * Stand-in of the app's backend for tests: gift cards (check, details, balance, FAQ, billing page and orders, registration).
 * Start (from the project root): java -cp <gson-2.10.1.jar>:<classes> stubserver.StubServer
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.Store.*;

final class GiftCards {
    private GiftCards() {}

    static void register(Map<String, StubServer.Route> m) {
        m.put("wsgiftcard/check", GiftCards::check);
        m.put("wsgiftcard/details", GiftCards::details);
        m.put("online_booking_api/salonbiz_giftcard_bal_serial_num", r -> {
            JsonObject g = find(cards(), "serial_number", r.pt("serial_num"));
            return g == null ? o("status", "false", "message", "No gift card was found for this serial number.")
                    : o("status", "true", "balance", s(g, "balance"), "serial_num", s(g, "serial_number"));
        });
        m.put("wsgiftcard/dropdown", r -> {
            if (salon(r.arg(0)) == null) return o("status", false, "faq", "", "message", "Unknown salon");
            JsonObject gc = sec("giftcard");
            return o("status", true, "faq", s(gc, "faq"), "amounts", gc.get("amounts"), "images", gc.get("designs"),
                    "image_base_url", r.abs("giftcard_images/"));
        });
        m.put("giftcard/pay", GiftCards::payPage);
        m.put("payment/giftcard", GiftCards::startPayment);
        m.put("redleaf/YOUR_APP_ID/order", GiftCards::order);
        m.put("wsgiftcard/add", GiftCards::add);
    }

    private static final Object SERIALS = new Object();

    static JsonArray cards() { return arr("giftcards"); }
    static String enc(String v) { return java.net.URLEncoder.encode(v, java.nio.charset.StandardCharsets.UTF_8); }

    static JsonArray orders() { return sec("giftcard").getAsJsonArray("orders"); }

    static boolean used(JsonObject g) { return s(g, "redeemed").equals("1") || money(s(g, "balance")) <= 0; }

    /** Unknown code → valid 0; a used-up card → status false; else valid 1. */
    static Object check(Req r) {
        String code = r.pt("voucher_code");
        if (code.length() < 5) return o("status", false, "msg", "Please enter the full voucher code.");
        JsonObject g = find(cards(), "code", code);
        if (g == null) return o("status", true, "valid", 0, "msg", "Invalid voucher");
        if (used(g)) return o("status", false, "msg", "This gift card has already been used.");
        return o("status", true, "valid", 1, "voucherCode", s(g, "code"), "voucher_value", s(g, "voucher_value"), "balance", s(g, "balance"));
    }

    /** voucher_codes is the JSON-array text of the codes saved on the device. */
    static Object details(Req r) {
        List<String> codes = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(r.p("voucher_codes")).getAsJsonArray()) codes.add(e.getAsString());
        } catch (Exception e) {
            for (String c : r.p("voucher_codes").split(",")) codes.add(c.replaceAll("[\\[\\]\"]", "").trim());
        }
        JsonArray out = new JsonArray();
        for (String c : codes) {
            JsonObject g = find(cards(), "code", c);
            if (g != null) out.add(o("voucherCode", s(g, "code"), "voucher_value", s(g, "voucher_value"), "balance", s(g, "balance"),
                    "customer_name", s(g, "customer_name"), "customer_email", s(g, "customer_email"), "message", s(g, "message"),
                    "receiver_name", s(g, "receiver_name"), "redeemed", s(g, "redeemed")));
        }
        return out.size() == 0 ? o("status", false, "msg", "No giftcards available") : o("status", true, "vouchers", out);
    }

    /**
     * Gift card purchase (GiftcardGive2: JSON POST payment/giftcard with salon_id, amount, email, customer_name,
     * customer_email, receiver_name, receiver_email, message, delivery_method): {"status", "url"} of the billing
     * page, or {"status": false, "message"} for an unusable order. A GET (the app's fallback when no url came
     * back, with amount, salon_id and email in the query) is the billing page itself.
     */
    static Object startPayment(Req r) {
        if (r.ex.getRequestMethod().equalsIgnoreCase("GET")) return payPage(r);
        JsonObject q;
        try {
            q = JsonParser.parseString(r.body.isEmpty() ? "{}" : r.body).getAsJsonObject();
        } catch (Exception e) {
            return o("status", false, "message", "The order could not be read.");
        }
        String salonId = s(q, "salon_id").isEmpty() ? "801" : s(q, "salon_id");
        if (money(s(q, "amount")) <= 0) return o("status", false, "message", "Please enter the amount.");
        if (salon(salonId) == null) return o("status", false, "message", "Unknown salon " + salonId);
        if (!isEmail(s(q, "email"))) return o("status", false, "message", "Please enter a valid email address.");
        return o("status", true, "url", r.abs("giftcard/pay?amount=" + enc(s(q, "amount")) + "&salon_id=" + enc(salonId)
                + "&email=" + enc(s(q, "email"))));
    }

    /**
     * F6 payment page (path chosen: giftcard/pay?amount=..&salon_id=..&email=..): makes a pending
     * order. Unpaid (the default) it shows a plain page; only when a test made payments succeed
     * does it mark the order paid and redirect to salonapp://paymentResult?success=true&orderId=..
     */
    static Object payPage(Req r) {
        double amount = money(r.pt("amount"));
        String salonId = r.pt("salon_id").isEmpty() ? "801" : r.pt("salon_id");
        if (amount <= 0 || salon(salonId) == null) return page("Payment", "Invalid payment request: amount or salon missing.");
        String id = nextId(orders(), "orderId", 7000);
        JsonObject ord = o("orderId", id, "salon_id", salonId, "amount", String.format("%.2f", amount), "email", r.pt("email"),
                "paid", false, "serialNumber", "", "created_on", LocalDateTime.now().toString());
        orders().add(ord);
        if (!StubServer.paymentsSucceed())
            return page("Payment", "Order " + id + ": $" + s(ord, "amount") + ". The payment has not been completed.");
        ord.addProperty("paid", true);
        ord.addProperty("serialNumber", "SN-" + seq(SERIALS, 2000));
        String target = "salonapp://paymentResult?success=true&orderId=" + id;
        r.status = 302;
        r.headers.put("Location", target);
        return page("Payment", "Payment received. <a href=\"" + target + "\">Continue</a>");
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + body + "</p></body></html>";
    }

    /** F7: a paid order's gift card serial. */
    static Object order(Req r) {
        JsonObject ord = find(orders(), "orderId", r.arg(0));
        if (ord == null) return o("success", "false", "message", "Order not found.");
        if (!ord.get("paid").getAsBoolean()) return o("success", "false", "message", "This order has not been paid.");
        return o("success", "true", "data", o("order", o("id", s(ord, "orderId"), "amount", s(ord, "amount"),
                "giftcards", arrOf(o("serialNumber", s(ord, "serialNumber"), "amount", s(ord, "amount"))))));
    }

    static JsonArray arrOf(JsonElement e) { JsonArray a = new JsonArray(); a.add(e); return a; }

    /** F8: registers the card bought in a paid order; the reply code is the voucher code. */
    static Object add(Req r) {
        String serial = r.pt("serial_number");
        JsonObject ord = find(orders(), "serialNumber", serial);
        if (ord == null || !ord.get("paid").getAsBoolean()) return o("status", false, "message", "No paid order has this serial number.");
        if (find(cards(), "serial_number", serial) != null) return o("status", false, "message", "This gift card is already registered.");
        String code = "GC-" + nextId(cards(), "code", 1000);
        JsonObject g = o("code", code, "serial_number", serial, "order_id", s(ord, "orderId"), "voucher_value", s(ord, "amount"),
                "balance", s(ord, "amount"), "paid_amount", s(ord, "amount"), "redeemed", "0", "created_on", LocalDateTime.now().toString());
        r.params.forEach((k, v) -> { if (!g.has(k)) g.addProperty(k, v.trim()); });
        cards().add(g);
        return o("status", true, "code", code, "message", "Gift card registered");
    }
}
