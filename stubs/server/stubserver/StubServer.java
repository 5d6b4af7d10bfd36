/*
 * Stand-in of the app's backend for tests: a small HTTP server (JDK com.sun.net.httpserver + Gson)
 * on 127.0.0.1:8765, the port of Globals.BASE_URL. State lives in memory, seeded from
 * stubs/server/data.json; every reply is computed from the request and that state.
 * Start command (from the project root, so that stubs/server/data.json resolves):
 *   javac -cp <gson-2.10.1.jar> -d /tmp/stubserver-out stubs/server/stubserver/*.java
 *   java -cp <gson-2.10.1.jar>:/tmp/stubserver-out stubserver.StubServer
 * Tests: StubServer.start() once, StubServer.reset() before each test.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 8765;
    /** JVM-wide slot for the running server, so a copy of this class in another class loader replaces it. */
    private static final String INSTANCE_KEY = "stubserver.instance";
    static final Object LOCK = new Object();
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static HttpServer server;
    private static boolean paymentsSucceed;

    interface Route { Object handle(Req r) throws Exception; }

    private static final Map<String, Route> ROUTES = new HashMap<>();
    static {
        StartInfo.register(ROUTES);
        Accounts.register(ROUTES);
        Booking.register(ROUTES);
        Messages.register(ROUTES);
        GiftCards.register(ROUTES);
        Lottery.register(ROUTES);
        Loyalty.register(ROUTES);
        Beacons.register(ROUTES);
        Referrals.register(ROUTES);
        Images.register(ROUTES);
    }

    private StubServer() {}

    /** Starts the server on 127.0.0.1:8765 with freshly loaded state; does nothing if already running. */
    public static synchronized void start() {
        if (server != null) return;
        System.setProperty("java.awt.headless", "true");
        reset();
        Object old = System.getProperties().get(INSTANCE_KEY);
        if (old instanceof HttpServer) ((HttpServer) old).stop(0);
        for (int attempt = 0; ; attempt++) {
            try {
                server = HttpServer.create(new InetSocketAddress(HOST, PORT), 50);
                break;
            } catch (BindException e) {
                if (attempt >= 20) throw new IllegalStateException("port " + PORT + " is in use", e);
                try { Thread.sleep(100); } catch (InterruptedException ie) { Thread.currentThread().interrupt(); }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        server.createContext("/", StubServer::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stubserver"); t.setDaemon(true); return t; }));
        server.start();
        System.getProperties().put(INSTANCE_KEY, server);
    }

    /** Reloads all state from stubs/server/data.json; payments go back to "unpaid". */
    public static void reset() {
        synchronized (LOCK) {
            try { Store.load(); } catch (IOException e) { throw new UncheckedIOException(e); }
            paymentsSucceed = false;
        }
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        System.getProperties().remove(INSTANCE_KEY, server);
        server = null;
    }

    /** For tests only: makes the stand-in billing page report the payment as made. */
    public static void setPaymentsSucceed(boolean succeed) {
        synchronized (LOCK) { paymentsSucceed = succeed; }
    }

    static boolean paymentsSucceed() { return paymentsSucceed; }

    /** For tests only: the messages sent through the contact form (JSON array), which no screen shows. */
    public static String contactMessages() {
        synchronized (LOCK) { return GSON.toJson(Store.arr("contact_messages")); }
    }

    /** Sets the app's current build number in the server's state (as a new release would). */
    public static void setCurrentBuild(int build) {
        synchronized (LOCK) { Store.sec("app").addProperty("current_build", build); }
    }

    /** For tests only: a push message the salon sent to a device (as the push service would have). */
    public static void addNotification(String udid, String type, String message) {
        synchronized (LOCK) {
            JsonArray a = Store.arr("notifications");
            a.add(Store.o("id", Store.nextId(a, "id", 0), "salon_id", "", "udid", udid, "user_id", "", "type", type,
                    "push_message", message, "sent_on", "2024-03-03 08:00:00", "QR_code", "", "redeemeed", "0"));
        }
    }

    /** For tests only: sets one of a salon's app settings (as the salon's admin would). */
    public static void setSetting(String salonId, String key, String value) {
        synchronized (LOCK) { Store.salon(salonId).getAsJsonObject("settings").addProperty(key, value); }
    }

    /** For tests only: the beverage orders stored so far, as a JSON array (no screen of the app lists them). */
    public static String beverageOrders() {
        synchronized (LOCK) { return Store.arr("beverage_orders").toString(); }
    }

    /** For tests only: the booked appointments (JSON array), each with its services as details. */
    public static String appointments() {
        synchronized (LOCK) { return Store.arr("appointments").toString(); }
    }

    public static void main(String[] args) {
        start();
        System.out.println("stub server on http://" + HOST + ":" + PORT + "/ (data " + Store.DATA_FILE + ")");
    }

    private static void serve(HttpExchange ex) throws IOException {
        Object out;
        Req r = null;
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String key = null;
            for (String k : ROUTES.keySet())
                if ((path.equals(k) || path.startsWith(k + "/")) && (key == null || k.length() > key.length())) key = k;
            String rest = key == null ? "" : path.substring(key.length()).replaceFirst("^/", "");
            if (rest.endsWith("/")) rest = rest.substring(0, rest.length() - 1);
            List<String> args = rest.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(rest.split("/", -1)));
            r = new Req(ex, path, args);
            if (key == null) {
                r.status = 404;
                out = "Not found: /" + path;
            } else {
                synchronized (LOCK) { out = ROUTES.get(key).handle(r); }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (r == null) r = new Req(ex, "", new ArrayList<>());
            r.status = 500;
            out = "Server error: " + e;
        }
        byte[] bytes;
        String type = r.type;
        if (out instanceof byte[]) {
            bytes = (byte[]) out;
            if (type == null) type = "image/png";
        } else {
            String text = out == null ? "" : out instanceof JsonElement ? GSON.toJson((JsonElement) out) : out.toString();
            if (type == null) type = out instanceof JsonElement ? "application/json" : text.startsWith("<") ? "text/html" : "text/plain";
            type += "; charset=utf-8";
            bytes = text.getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        for (Map.Entry<String, String> h : r.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        ex.sendResponseHeaders(r.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private static boolean ordersWithoutGiftcards;

    /** For tests only: order replies leave out the order's gift cards, as a malformed reply would. */
    public static void setOrdersWithoutGiftcards(boolean without) {
        synchronized (LOCK) { ordersWithoutGiftcards = without; }
    }

    static boolean ordersWithoutGiftcards() { return ordersWithoutGiftcards; }
}
