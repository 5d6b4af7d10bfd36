/*
 * Stand-in of the app's backend for tests: generated PNG images and plain HTML pages (site, specials, galleries).
 * Start (from the project root): java -cp <gson-2.10.1.jar>:<classes> stubserver.StubServer
 */
package stubserver;

import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import static stubserver.Store.*;

final class Images {
    private Images() {}

    static void register(Map<String, StubServer.Route> m) {
        m.put("images", Images::colourImage);
        m.put("giftcard_images", Images::colourImage);
        m.put("qr", Images::qr);
        m.put("site", Images::site);
        m.put("pages", r -> page(r, r.arg(0)));
        m.put("true-beauty", r -> page(r, "true-beauty"));
        m.put("wsplus/specials", Images::specials);
        m.put("wsplus/gallery", Images::gallery);
        m.put("store", r -> {
            JsonObject app = sec("app");
            if (!s(app, "package").equals(r.arg(0))) return notFound(r);
            return GiftCards.page("App store", "Version " + s(app, "current_version") + " (" + s(app, "current_build") + ") of " + s(app, "package") + " is the current one.");
        });
        m.put("videos", r -> {
            for (JsonObject v : list(arr("videos")))
                if (s(v, "video").equals(r.path)) return GiftCards.page(s(v, "video_title"), "Video stand-in.");
            return notFound(r);
        });
    }

    static Object notFound(Req r) {
        r.status = 404;
        return "Not found: /" + r.path;
    }

    static Object colourImage(Req r) throws IOException {
        String colour = s(sec("images"), r.path);
        if (colour.isEmpty()) return notFound(r);
        Color c = Color.decode(colour);
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++) for (int x = 0; x < 48; x++) img.setRGB(x, y, c.getRGB());
        return png(img);
    }

    /** qr/{code}.png for a code some notification carries: a 21x21 pattern drawn from the code. */
    static Object qr(Req r) throws IOException {
        String code = r.arg(0).replaceFirst("\\.png$", "");
        if (find(arr("notifications"), "QR_code", code) == null) return notFound(r);
        java.util.Random bits = new java.util.Random(code.hashCode());
        BufferedImage img = new BufferedImage(84, 84, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 84; y++) for (int x = 0; x < 84; x++) img.setRGB(x, y, 0xFFFFFF);
        for (int y = 0; y < 21; y++)
            for (int x = 0; x < 21; x++)
                if (bits.nextBoolean()) for (int k = 0; k < 16; k++) img.setRGB(x * 4 + k % 4, y * 4 + k / 4, 0);
        return png(img);
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** site/{salonId} (website) and site/instagram/{salonId}. */
    static Object site(Req r) {
        boolean insta = r.arg(0).equals("instagram");
        JsonObject s = salon(insta ? r.arg(1) : r.arg(0));
        if (s == null) return notFound(r);
        if (insta) return GiftCards.page(s(s, "salon_name") + " on Instagram", "Photos of " + s(s, "salon_name") + ".");
        return GiftCards.page(s(s, "salon_name"), s(s, "config_aboutus") + "<br>" + s(s, "salon_address") + "<br>Phone " + s(s, "phone")
                + "<br><pre>" + StartInfo.hoursText(s) + "</pre>");
    }

    static Object page(Req r, String name) {
        JsonObject p = sec("pages").getAsJsonObject(name);
        return p == null ? notFound(r) : GiftCards.page(s(p, "title"), s(p, "body"));
    }

    static String esc(String v) { return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    /** Specials page (GET wsplus/specials/{salonId}): the current specials of the salon and its locations, latest ending last. */
    static Object specials(Req r) {
        JsonObject s = salon(r.arg(0));
        if (s == null) return notFound(r);
        StringBuilder b = new StringBuilder();
        list(arr("specials")).stream()
                .filter(x -> salonGroup(r.arg(0)).contains(s(x, "salon_id")) && !java.time.LocalDate.parse(s(x, "date")).isBefore(today()))
                .sorted((a, c) -> s(a, "date").compareTo(s(c, "date")))
                .forEach(x -> b.append("<div class=\"special\"><h2>").append(esc(s(x, "title"))).append("</h2>")
                        .append(s(x, "image").isEmpty() ? "" : "<img src=\"" + r.abs(s(x, "image")) + "\" alt=\"" + esc(s(x, "title")) + "\">")
                        .append("<p>").append(esc(s(x, "description"))).append("</p><p>Valid until ")
                        .append(java.time.LocalDate.parse(s(x, "date")).format(Booking.US)).append("</p></div>"));
        if (b.length() == 0) return GiftCards.page("Specials", "There are no specials right now.");
        return "<!DOCTYPE html><html><head><title>Specials</title></head><body><h1>Specials</h1>" + b + "</body></html>";
    }

    /** Gallery page (GET wsplus/gallery/{salonId}/{galleryId}); gallery id 0 (not set) is the salon's first gallery. */
    static Object gallery(Req r) {
        JsonObject g = null;
        for (JsonObject x : list(arr("galleries")))
            if (salonGroup(r.arg(0)).contains(s(x, "salon_id")) && (s(x, "id").equals(r.arg(1)) || (num(r.arg(1), 0) == 0 && g == null))) g = x;
        if (g == null) return notFound(r);
        StringBuilder b = new StringBuilder();
        for (com.google.gson.JsonElement e : g.getAsJsonArray("images"))
            b.append("<img src=\"").append(r.abs(e.getAsString())).append("\" width=\"96\" height=\"96\" alt=\"\"> ");
        return GiftCards.page(esc(s(g, "title")), b.toString().trim());
    }
}
