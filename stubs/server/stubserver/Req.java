/*
 * Stand-in of the app's backend for tests: one request (path arguments, query/form fields, headers) and its reply settings.
 * Start (from the project root): java -cp <gson-2.10.1.jar>:<classes> stubserver.StubServer
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Req {
    final HttpExchange ex;
    final String path;
    final List<String> args;
    final Map<String, String> params = new LinkedHashMap<>();
    int status = 200;
    String type;
    final Map<String, String> headers = new LinkedHashMap<>();
    final String body;

    Req(HttpExchange ex, String path, List<String> args) throws IOException {
        this.ex = ex;
        this.path = path;
        this.args = args;
        decode(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, params);
        byte[] body = ex.getRequestBody().readAllBytes();
        this.body = new String(body, StandardCharsets.UTF_8);
        String ct = h("Content-Type").toLowerCase();
        if (body.length > 0 && (ct.isEmpty() || ct.contains("x-www-form-urlencoded"))) {
            // HttpClient's UrlEncodedFormEntity(pairs) sends no charset and means ISO-8859-1.
            Charset cs = StandardCharsets.ISO_8859_1;
            int i = ct.indexOf("charset=");
            if (i >= 0) {
                try { cs = Charset.forName(ct.substring(i + 8).split(";")[0].trim().replace("\"", "")); } catch (Exception ignored) { }
            }
            decode(new String(body, StandardCharsets.ISO_8859_1), cs, params);
        }
    }

    /** a=1&b&c=x: a bare name without '=' is an empty value; the first value of a name wins. */
    static void decode(String text, Charset cs, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String part : text.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
            into.putIfAbsent(dec(k, cs), dec(v, cs));
        }
    }

    private static String dec(String s, Charset cs) {
        // bytes were read as ISO-8859-1 text, so %XX escapes decode in the sender's charset
        try { return URLDecoder.decode(new String(s.getBytes(StandardCharsets.ISO_8859_1), cs), cs); } catch (Exception e) { return s; }
    }

    /** A field (query or form), "" when absent. */
    String p(String k) { String v = params.get(k); return v == null ? "" : v; }
    String pt(String k) { return p(k).trim(); }

    String h(String k) { String v = ex.getRequestHeaders().getFirst(k); return v == null ? "" : v; }

    String arg(int i) { return i < args.size() ? args.get(i) : ""; }

    /** The base URL this request came in on, e.g. http://127.0.0.1:8765/ */
    String base() {
        String host = h("Host");
        if (host.isEmpty()) host = StubServer.HOST + ":" + StubServer.PORT;
        return "http://" + host + "/";
    }

    /** A link handed out by the server: data paths are made absolute on this request's host. */
    String abs(String rel) {
        if (rel == null || rel.isEmpty() || rel.contains("://") || rel.startsWith("market:")) return rel == null ? "" : rel;
        return base() + (rel.startsWith("/") ? rel.substring(1) : rel);
    }
}
