package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.conscrypt.Conscrypt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's back-end server, which can't be had here. The JDK's HTTP server listens
 * on 127.0.0.1 port 80 and, with the self-signed certificate that the build makes, port 443, and
 * serves the endpoints the app calls by path, whatever the host name (stubs/hosts points the app's
 * host names here). Its state lives in memory, seeded from tab-separated lines such as those of
 * stubs/backend/seed.tsv: a kind (user, meter, reading, notification, news), then key=value
 * fields. Every reply is computed from that state and the request. It also serves pictures: each
 * file it received by upload at the address that address() gives it, and the placeholder
 * stubs/backend/news.png for images beside the news posts' images.
 */
public class BackendStub implements HttpHandler {
    private static final String API = "/web-mobile/public/mobile/api/";
    private static final String RECEIVED = "/received/";
    private static final SimpleDateFormat DAY = new SimpleDateFormat("MM-dd-yyyy");

    public final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    public final List<Map<String, String>> meters = new ArrayList<>();
    public final List<Map<String, String>> readings = new ArrayList<>();
    public final List<Map<String, String>> notifications = new ArrayList<>();
    public final List<Map<String, String>> news = new ArrayList<>();
    public final List<Map<String, String>> reports = new ArrayList<>();
    public final List<Map<String, String>> adClicks = new ArrayList<>();
    public final List<Map<String, String>> uploads = new ArrayList<>();
    public final List<String> paths = new ArrayList<>();
    /** Paths of the requests that sent an email without TLS. */
    public final List<String> cleartext = new ArrayList<>();
    private HttpServer http;
    private HttpsServer https;

    public static BackendStub start(String seed) throws Exception {
        BackendStub stub = new BackendStub();
        for (String line : seed.split("\n")) {
            String[] cells = line.split("\t");
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 1; i < cells.length; i++) {
                row.put(cells[i].substring(0, cells[i].indexOf('=')), cells[i].substring(cells[i].indexOf('=') + 1));
            }
            switch (cells[0]) {
                case "user": stub.users.put(row.get("email"), row); break;
                case "meter": stub.meters.add(row); break;
                case "reading": stub.readings.add(row); break;
                case "notification": stub.notifications.add(row); break;
                case "news": stub.news.add(row); break;
                default: throw new IllegalArgumentException("unknown kind: " + line);
            }
        }
        stub.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        stub.http.createContext("/", stub);
        stub.http.start();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        // Robolectric puts Conscrypt first among the JVM's providers: the server must speak it too
        SSLContext tls = SSLContext.getInstance("TLS", Conscrypt.newProvider());
        tls.init(kmf.getKeyManagers(), null, null);
        stub.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        stub.https.setHttpsConfigurator(new HttpsConfigurator(tls));
        stub.https.createContext("/", stub);
        stub.https.start();
        return stub;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            params.putAll(multipart(body, type.replaceAll(".*boundary=([^;]*).*", "$1")));
        } else {
            params.putAll(form(new String(body, StandardCharsets.UTF_8)));
        }
        byte[] picture;
        synchronized (this) {
            paths.add(path);
            if (!(exchange instanceof HttpsExchange) && params.containsKey("email")) {
                cleartext.add(path);
            }
            picture = picture(path);
        }
        if (picture != null) {
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "image/jpeg");
            exchange.sendResponseHeaders(200, picture.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(picture);
            }
            return;
        }
        String reply;
        try {
            synchronized (this) {
                reply = answer(path.startsWith(API) ? path.substring(API.length()) : path, params);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] out = reply == null ? "not found".getBytes() : reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private String answer(String endpoint, Map<String, String> p) throws JSONException, IOException {
        String email = p.get("email");
        Map<String, String> user = users.get(email);
        switch (endpoint) {
            case "login":
                return status(user != null && user.get("password").equals(p.get("password")));
            case "get-meters": {
                JSONArray a = new JSONArray();
                int rank = 0;
                for (Map<String, String> m : meters) {
                    if (m.get("email").equals(email) && ++rank > Integer.parseInt(p.getOrDefault("offset", "0"))) {
                        a.put(new JSONObject().put("rank", rank).put("meter_id", m.get("meter_id"))
                                .put("meterno", m.get("meterno")).put("name", m.get("name")).put("company", m.get("company"))
                                .put("metertype", m.get("metertype")).put("cdate", m.get("cdate")));
                    }
                }
                return a.toString();
            }
            case "get-meter-dates": {
                JSONArray a = new JSONArray();
                Map<String, String> m = meter(email, p.get("meterno"));
                for (Map<String, String> r : readings) {
                    if (m != null && r.get("meterno").equals(m.get("meterno"))) {
                        a.put(reading(m, r));
                    }
                }
                return a.toString();
            }
            case "upload-meter": {
                Map<String, String> m = meter(email, p.get("meter_number"));
                if (user == null || m == null) {
                    return new JSONObject().put("errors", true).toString();
                }
                uploads.add(p);
                String image = p.containsKey("image") ? p.get("image") : "";
                if (!"0".equals(p.get("pres"))) {
                    Map<String, String> last = null;
                    for (Map<String, String> r : readings) {
                        if (r.get("meterno").equals(m.get("meterno"))) {
                            last = r;
                        }
                    }
                    Map<String, String> r = new LinkedHashMap<>();
                    r.put("meterno", m.get("meterno"));
                    r.put("cdatefrom", last == null ? m.get("cdate") : last.get("cdate"));
                    r.put("cdate", DAY.format(new Date()));
                    r.put("prevrdg", last == null ? "0" : last.get("presrdg"));
                    r.put("presrdg", p.get("pres"));
                    r.put("path", image);
                    readings.add(r);
                }
                return new JSONObject().put("errors", false).toString();
            }
            case "edit-profile":
                if (user != null) {
                    user.put("name", p.get("fname"));
                    user.put("contact", p.get("contact"));
                    if (p.containsKey("profpic")) {
                        user.put("profpic", p.get("profpic"));
                    }
                }
                return status(user != null);
            case "send-report":
                if (user != null) {
                    reports.add(p);
                }
                return status(user != null);
            case "click-ad":
                adClicks.add(p);
                return status(true);
            case "get-push-notifications": {
                JSONArray a = new JSONArray();
                for (Map<String, String> n : notifications) {
                    if (n.get("email").equals(email)) {
                        JSONObject o = new JSONObject(n);
                        o.remove("email");
                        a.put(o);
                    }
                }
                return a.toString();
            }
            case "/wp-admin/admin-ajax.php": {
                if (!"get_news".equals(p.get("action"))) {
                    return null;
                }
                JSONArray a = new JSONArray();
                for (Map<String, String> n : news) {
                    a.put(new JSONObject(n));
                }
                return new JSONObject().put("results", a).toString();
            }
            default:
                return null;
        }
    }

    /**
     * The address at which the stand-in serves a file it received by upload.
     */
    public static String address(String received) {
        return "http://service.example" + RECEIVED + new File(received).getName();
    }

    /**
     * A received file, or the placeholder for a .jpg or .png in the folder of a news post's image.
     */
    private byte[] picture(String path) throws IOException {
        if (path.startsWith(RECEIVED)) {
            File file = new File(uploads(), path.substring(RECEIVED.length()));
            return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        }
        for (Map<String, String> n : news) {
            String image = URI.create(n.get("main_image")).getPath();
            if (image.contains("/") && path.startsWith(image.substring(0, image.lastIndexOf('/') + 1))
                    && (path.endsWith(".jpg") || path.endsWith(".png"))) {
                return Files.readAllBytes(Paths.get("stubs/backend/news.png"));
            }
        }
        return null;
    }

    private static File uploads() {
        return new File(System.getProperty("stub.uploads", System.getProperty("java.io.tmpdir")));
    }

    private Map<String, String> meter(String email, String meterno) {
        for (Map<String, String> m : meters) {
            if (m.get("email").equals(email) && m.get("meterno").equals(meterno)) {
                return m;
            }
        }
        return null;
    }

    /**
     * A reading as the app stores it: consumption, its cost at the meter's rate, the days of the
     * period (reg) and the daily averages of both.
     */
    private static JSONObject reading(Map<String, String> m, Map<String, String> r) throws JSONException {
        double diff = Double.parseDouble(r.get("presrdg")) - Double.parseDouble(r.get("prevrdg"));
        double cost = diff * Double.parseDouble(m.get("rate"));
        long days;
        try {
            days = Math.max(1, TimeUnit.MILLISECONDS.toDays(DAY.parse(r.get("cdate")).getTime() - DAY.parse(r.get("cdatefrom")).getTime()));
        } catch (ParseException e) {
            throw new JSONException(e.getMessage());
        }
        return new JSONObject().put("meterno", m.get("meterno")).put("name", m.get("name")).put("company", m.get("company"))
                .put("metertype", m.get("metertype")).put("meter_id", m.get("meter_id")).put("cdate", r.get("cdate"))
                .put("cdatefrom", r.get("cdatefrom")).put("presrdg", r.get("presrdg")).put("prevrdg", r.get("prevrdg"))
                .put("diffrdg", String.valueOf(diff)).put("rate", m.get("rate")).put("bkwh", String.format("%.2f", cost))
                .put("reg", String.valueOf(days)).put("avg", String.format("%.2f", diff / days))
                .put("avg2", String.format("%.2f", cost / days)).put("path", r.get("path"));
    }

    private static String status(boolean ok) throws JSONException {
        return new JSONObject().put("status", ok ? "ok" : "not ok").toString();
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /**
     * The fields of a multipart/form-data body; a file part is saved under stub.uploads and its
     * field holds the saved file's path.
     */
    private static Map<String, String> multipart(byte[] body, String boundary) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - 2);
            String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) {
                File dir = uploads();
                dir.mkdirs();
                File file = new File(dir, System.nanoTime() + "-" + head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
                Files.write(file.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
                map.put(name, file.getPath());
            } else {
                map.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
