// Stand-in for the ad server, which can't be reached here: a small HTTP server on loopback that
// serves the ads of the data files stubs/adserver/{kind}.json by group id and unit id, serves the
// files of stubs/adserver/media, and records every request (ad requests, trackers, beacons, log events) so that a test
// can read them. Starting it points the SDK at it through ServerUrl's system property.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import jp.lorlevik.fluctsdk.shared.ServerUrl;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdServer implements Closeable {
    /** Ad requests go to /sdk/a/{kind}/?G={group}&u={unit}; the kind's data file keys each ad "group,unit". */
    private static final String AD_PATH = "/sdk/a/";
    private static final Path DATA = Paths.get("stubs", "adserver");
    /** Log events are posted to /sdk/log/ as a JSON array. */
    private static final String LOG_PATH = "/sdk/log/";

    public static class Hit {
        public final String method;
        /** path and query, as requested */
        public final String uri;
        public final String body;

        Hit(String method, String uri, String body) {
            this.method = method;
            this.uri = uri;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + uri + (body.isEmpty() ? "" : " " + body);
        }
    }

    private final HttpServer server;
    private final Map<String, JSONObject> ads = new HashMap<>();
    private final List<Hit> hits = new ArrayList<>();
    public final String baseUrl;
    /** While true, the log server answers 503 (unavailable), as a server under maintenance does. */
    public volatile boolean logServerUnavailable;

    private AdServer() throws IOException, JSONException {
        try (DirectoryStream<Path> files = Files.newDirectoryStream(DATA, "*.json")) {
            for (Path file : files) {
                String name = file.getFileName().toString();
                ads.put(name.substring(0, name.length() - ".json".length()),
                        new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(ServerUrl.PROPERTY, baseUrl);
    }

    public static AdServer start() {
        try {
            return new AdServer();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized List<Hit> hits() {
        return new ArrayList<>(hits);
    }

    /** The requests whose path starts with the prefix. */
    public synchronized List<String> hits(String pathPrefix) {
        List<String> found = new ArrayList<>();
        for (Hit hit : hits) {
            if (hit.uri.startsWith(pathPrefix)) {
                found.add(hit.uri);
            }
        }
        return found;
    }

    @Override
    public void close() {
        server.stop(0);
        System.clearProperty(ServerUrl.PROPERTY);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String uri = exchange.getRequestURI().toString();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        synchronized (this) {
            hits.add(new Hit(exchange.getRequestMethod(), uri, body));
        }
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith(AD_PATH)) {
                serveAd(exchange, path.substring(AD_PATH.length()).replace("/", ""), query(exchange));
            } else if (path.startsWith("/media/") && Files.isRegularFile(DATA.resolve(path.substring(1)))) {
                String name = path.substring("/media/".length());
                respond(exchange, 200, contentType(name), Files.readAllBytes(DATA.resolve("media").resolve(name)));
            } else if (path.startsWith(LOG_PATH)) {
                respond(exchange, logServerUnavailable ? 503 : logEventsStatus(body), "text/plain", new byte[0]);
            } else if (path.startsWith("/media/")) {
                respond(exchange, 404, "text/plain", new byte[0]);
            } else {
                respond(exchange, 200, "text/plain", new byte[0]);
            }
        } catch (JSONException e) {
            respond(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An ad space with no ad in the data answers an empty body: no fill. */
    private void serveAd(HttpExchange exchange, String kind, Map<String, String> query) throws IOException, JSONException {
        JSONObject ofKind = ads.get(kind);
        JSONObject ad = ofKind == null ? null : ofKind.optJSONObject(query.get("G") + "," + query.get("u"));
        if (ad == null) {
            respond(exchange, 200, "text/plain", new byte[0]);
            return;
        }
        Object body = ad.opt("body");
        String text = body == null ? "" : body.toString().replace("{server}", baseUrl);
        respond(exchange, ad.optInt("status", 200), ad.optString("type", "application/json"),
                text.getBytes(StandardCharsets.UTF_8));
    }

    /** A JSON array of events is taken (200); anything else is a bad request (400). */
    private static int logEventsStatus(String body) {
        try {
            new JSONArray(body);
            return 200;
        } catch (JSONException e) {
            return 400;
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }

    private static void respond(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body.length > 0) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = in.read(buffer)) >= 0) {
            out.write(buffer, 0, length);
        }
        return out.toByteArray();
    }
}
