package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's own server, which can't be had here: its API host and its media host
 * (under /media), on port 8000 of the loopback address. It answers from the data in
 * stubs/server/data and keeps what it is sent (push subscriptions, ratings, inbox messages,
 * guide updates, the minimum app version; users and what they send: see Accounts and Personal)
 * for as long as it runs.
 */
public class StubServer {

    public static final int PORT = 8000;

    private static final Pattern CATEGORY = Pattern.compile("/service/v2/categories/(?:(-?\\d+)/)?");
    private static final Pattern GUIDE_INFO = Pattern.compile("/service/v2/guides/(\\d+)/");
    private static final Pattern GUIDE_PART = Pattern.compile("/service/v2/guides/([^/]+)/(messages|ratings|rate)/");
    private static final Pattern BUNDLE = Pattern.compile("/media/service/([^/]+)(\\.zip|/(.+))");

    private static StubServer shared;

    private final File dataDir;
    private final int port;
    private final Catalog catalog;
    private final GuideBundles bundles;
    private final Map<String, List<String>> updates = new HashMap<>();
    private final Map<String, String> updateMessages = new HashMap<>();
    private final Map<String, JsonArray> messages = new HashMap<>();
    private final Map<String, List<Integer>> ratings = new HashMap<>();
    private final Map<String, JsonObject> subscriptions = new LinkedHashMap<>();
    private final Map<String, JsonObject> minApp = new HashMap<>();
    private final Map<String, byte[]> uploads = new java.util.concurrent.ConcurrentHashMap<>();
    private final Accounts accounts;
    private final Personal personal;
    private final stubserver.messaging.MessagingServer messaging;
    private HttpServer server;
    private ExecutorService executor;

    public StubServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        this.port = port;
        this.catalog = new Catalog(dataDir);
        this.bundles = new GuideBundles(dataDir);
        this.accounts = new Accounts(dataDir, catalog, uploads);
        this.personal = new Personal(dataDir, catalog, accounts);
        this.messaging = new stubserver.messaging.MessagingServer(accounts::verifyIdentityToken);
    }

    /** The data folder: system property stubserver.data, else stubs/server/data under the working folder. */
    public static File defaultDataDir() {
        return new File(System.getProperty("stubserver.data", "stubs/server/data"));
    }

    /**
     * One server for the whole JVM (tests and the start command), started on first use. A copy of
     * this class loaded by another class loader (a second Robolectric sandbox) finds the port taken
     * by the first one and leaves it serving; what is sent then lands in the first one's store.
     */
    public static synchronized StubServer shared() throws IOException {
        if (shared == null) {
            shared = new StubServer(defaultDataDir(), PORT);
            // Other test runs on this machine share the port: wait (2 min at most) until it is free,
            // since a server of another run stops with that run.
            for (int tries = 0; ; tries++) {
                try {
                    shared.start();
                    break;
                } catch (BindException e) {
                    if (tries == 240) {
                        System.out.println("Stub server: port " + PORT + " is served already (" + e.getMessage() + ")");
                        break;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException stop) {
                        break;
                    }
                }
            }
        }
        return shared;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? new File(args[0]) : defaultDataDir(), PORT);
        s.start();
        System.out.println("Stub server on http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + s.port
                + " (media under /media); data from " + s.dataDir.getAbsolutePath() + ". Ctrl-C stops it.");
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(exchange, 500, "application/json", error(String.valueOf(e.getMessage())));
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Publishes a new version of a guide: the SQL runs after its own, and the update check offers it with this message. */
    public synchronized void updateGuide(String productIdentifier, String sql, String message) {
        JsonObject g = catalog.guideByProductIdentifier(productIdentifier);
        if (!updates.containsKey(productIdentifier)) updates.put(productIdentifier, new ArrayList<String>());
        updates.get(productIdentifier).add(sql);
        updateMessages.put(productIdentifier, message == null ? "" : message);
        g.addProperty("guideVersion", g.get("guideVersion").getAsInt() + 1);
        g.addProperty("bundleVersion", g.get("bundleVersion").getAsInt() + 1);
    }

    /** The photo reports received (product_identifier, photo, flag), oldest first. */
    public List<JsonObject> photoReports() {
        synchronized (personal) {
            return new ArrayList<>(personal.reports);
        }
    }

    /** The messaging server (under /messaging/). */
    public stubserver.messaging.MessagingServer messaging() {
        return messaging;
    }

    /** The push subscriptions received, keyed by registration id. */
    public synchronized Map<String, JsonObject> subscriptions() {
        return new LinkedHashMap<>(subscriptions);
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String method = ex.getRequestMethod();
        Map<String, String> query = params(ex.getRequestURI().getRawQuery());
        String base = "http://" + host(ex);
        Matcher m;
        if (path.equals("/service/v2/minapp/")) {
            minApp(ex, method, query);
        } else if (path.equals("/service/v2/push-subscription/")) {
            subscribe(ex);
        } else if ((m = CATEGORY.matcher(path)).matches()) {
            categories(ex, m.group(1) == null ? -1 : Integer.parseInt(m.group(1)), query, base);
        } else if (path.equals("/service/v2/search/")) {
            sendItems(ex, catalog.search(intParam(query, "category_id", 0), query.get("q")), base);
        } else if (path.equals("/service/v2/recommend/")) {
            Double lat = query.containsKey("latitude") ? Double.valueOf(query.get("latitude")) : null;
            Double lng = query.containsKey("longitude") ? Double.valueOf(query.get("longitude")) : null;
            sendItems(ex, catalog.recommend(intParam(query, "category_id", 0), intParam(query, "limit", 20), lat, lng), base);
        } else if (path.equals("/service/v2/redeem/")) {
            JsonObject g = catalog.guideByCode(query.get("code"));
            if (g == null) {
                send(ex, 200, "application/json", error("The code " + query.get("code") + " is not valid."));
            } else {
                send(ex, 200, "text/xml; charset=utf-8", Catalog.storeItemXml(g, base).getBytes(StandardCharsets.UTF_8));
            }
        } else if ((m = GUIDE_INFO.matcher(path)).matches()) {
            JsonObject g = catalog.guideById(Integer.parseInt(m.group(1)));
            if (g == null) send(ex, 404, "application/json", error("Guide not found."));
            else sendJson(ex, Catalog.guideInfo(g, base));
        } else if ((m = GUIDE_PART.matcher(path)).matches()) {
            guidePart(ex, m.group(1), m.group(2), method, query);
        } else if ((m = BUNDLE.matcher(path)).matches()) {
            bundle(ex, m.group(1), m.group(3), base + "/media");
        } else if (path.startsWith("/messaging/")) {
            messaging.handle(ex, path.substring("/messaging/".length()), method);
        } else if (path.startsWith("/media/uploads/") && uploads.containsKey(path.substring("/media/uploads/".length()))) {
            send(ex, 200, "application/octet-stream", uploads.get(path.substring("/media/uploads/".length())));
        } else if (path.startsWith("/media/")) {
            media(ex, path.substring("/media/".length()));
        } else if (!accounts.route(ex, path, method, query, base) && !personal.route(ex, path, method, query, base)) {
            send(ex, 404, "application/json", error("No such path: " + path));
        }
    }

    private synchronized void minApp(HttpExchange ex, String method, Map<String, String> query) throws IOException {
        String appId = String.valueOf(query.get("app_id"));
        if (method.equals("PUT") || method.equals("POST")) {
            minApp.put(appId, new JsonParser().parse(body(ex)).getAsJsonObject());
        }
        JsonObject answer = minApp.containsKey(appId) ? minApp.get(appId) : catalog.root.getAsJsonObject("minapp");
        sendJson(ex, answer);
    }

    private void subscribe(HttpExchange ex) throws IOException {
        JsonObject sub = new JsonParser().parse(body(ex)).getAsJsonObject();
        synchronized (this) {
            subscriptions.put(Catalog.str(sub, "registration_id"), sub);
        }
        sendJson(ex, sub);
    }

    private void categories(HttpExchange ex, int id, Map<String, String> query, String base) throws IOException {
        JsonObject answer = new JsonObject();
        JsonArray data = new JsonArray();
        if (id == -1) {
            for (JsonObject c : catalog.categories) data.add(Catalog.categoryItem(c, base));
            answer.add("data", data);
        } else {
            JsonObject c = catalog.categoryById(id);
            if (c == null) {
                send(ex, 404, "application/json", error("Category not found."));
                return;
            }
            List<JsonObject> guides = catalog.publicGuides(id, query.get("filter"));
            int limit = intParam(query, "limit", 0);
            for (JsonObject g : limit > 0 && guides.size() > limit ? guides.subList(0, limit) : guides) {
                data.add(Catalog.guideItem(g, base));
            }
            answer.add("data", data);
            JsonArray filters = new JsonArray();
            for (String f : Catalog.str(c, "filters").split(",")) {
                if (!f.isEmpty()) filters.add(new JsonPrimitive(f));
            }
            answer.add("filters", filters);
        }
        sendJson(ex, answer);
    }

    private void sendItems(HttpExchange ex, List<JsonObject> guides, String base) throws IOException {
        JsonArray data = new JsonArray();
        for (JsonObject g : guides) data.add(Catalog.guideItem(g, base));
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        sendJson(ex, answer);
    }

    private void guidePart(HttpExchange ex, String pid, String part, String method, Map<String, String> query) throws IOException {
        if (catalog.guideByProductIdentifier(pid) == null) {
            send(ex, 404, "application/json", error("Guide not found."));
            return;
        }
        if (part.equals("messages")) {
            JsonArray all = messages(pid);
            if (method.equals("POST")) {
                JsonObject sent = new JsonParser().parse(body(ex)).getAsJsonObject();
                synchronized (this) {
                    long id = 0;
                    for (JsonElement e : all) id = Math.max(id, e.getAsJsonObject().get("id").getAsLong());
                    sent.addProperty("id", id + 1);
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    f.setTimeZone(TimeZone.getTimeZone("UTC"));
                    sent.addProperty("post_date", f.format(new Date()));
                    all.add(sent);
                }
                sendJson(ex, sent);
                return;
            }
            int inbox = intParam(query, "inbox_id", -1);
            long minId = query.containsKey("min_id") ? Long.parseLong(query.get("min_id")) : -1;
            JsonArray answer = new JsonArray();
            synchronized (this) {
                for (JsonElement e : all) {
                    JsonObject msg = e.getAsJsonObject();
                    if ((inbox < 0 || msg.get("inbox_id").getAsInt() == inbox) && msg.get("id").getAsLong() > minId) answer.add(msg);
                }
            }
            send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            Map<String, String> fields = part.equals("rate") ? params(body(ex)) : query;
            String key = pid + "/" + fields.get("type") + "/" + fields.get("objID");
            JsonObject answer = new JsonObject();
            synchronized (this) {
                if (!ratings.containsKey(key)) ratings.put(key, new ArrayList<Integer>());
                List<Integer> list = ratings.get(key);
                if (part.equals("rate")) list.add(Integer.valueOf(fields.get("rating")));
                int sum = 0;
                for (int r : list) sum += r;
                answer.addProperty("numRatings", list.size());
                answer.addProperty("averageRating", list.isEmpty() ? 0f : (float) sum / list.size());
            }
            sendJson(ex, answer);
        }
    }

    private synchronized JsonArray messages(String pid) throws IOException {
        if (!messages.containsKey(pid)) {
            File f = new File(dataDir, "guides/" + pid + "/messages.json");
            messages.put(pid, f.exists() ? new JsonParser().parse(GuideBundles.read(f)).getAsJsonArray() : new JsonArray());
        }
        return messages.get(pid);
    }

    private void bundle(HttpExchange ex, String pid, String file, String media) throws IOException {
        JsonObject g = catalog.guideByProductIdentifier(pid);
        if (g == null) {
            send(ex, 404, "application/json", error("Guide not found."));
            return;
        }
        if ("version.json".equals(file)) {
            JsonObject v = new JsonObject();
            synchronized (this) {
                v.addProperty("bundleVersion", g.get("bundleVersion").getAsString());
                v.addProperty("guideVersion", g.get("guideVersion").getAsString());
                v.addProperty("mandatory", false);
                v.addProperty("message", updateMessages.containsKey(pid) ? updateMessages.get(pid) : "");
            }
            sendJson(ex, v);
            return;
        }
        List<String> sent;
        synchronized (this) {
            sent = updates.containsKey(pid) ? new ArrayList<>(updates.get(pid)) : new ArrayList<String>();
        }
        GuideBundles.Bundle b = bundles.get(g, sent, media);
        if (file == null) {
            send(ex, 200, "application/zip", b.zip);
        } else if (file.equals("manifest.json")) {
            sendJson(ex, b.manifest);
        } else if (b.files.containsKey(URLDecoder.decode(file, "UTF-8"))) {
            send(ex, 200, "application/octet-stream", b.files.get(URLDecoder.decode(file, "UTF-8")));
        } else {
            send(ex, 404, "application/json", error("No such file: " + file));
        }
    }

    private void media(HttpExchange ex, String name) throws IOException {
        File f = new File(dataDir, "media/" + URLDecoder.decode(name, "UTF-8"));
        if (f.isFile() && f.getCanonicalPath().startsWith(new File(dataDir, "media").getCanonicalPath())) {
            send(ex, 200, name.endsWith(".xml") ? "application/rss+xml" : "application/octet-stream", Files.readAllBytes(f.toPath()));
        } else if (name.endsWith(".png") || name.endsWith(".jpg")) {
            send(ex, 200, "image/png", GuideBundles.placeholder(name));
        } else {
            send(ex, 404, "application/json", error("No such file: " + name));
        }
    }

    private String host(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host != null ? host : InetAddress.getLoopbackAddress().getHostAddress() + ":" + port;
    }

    static Map<String, String> params(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            map.put(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static int intParam(Map<String, String> query, String name, int fallback) {
        String v = query.get(name);
        return v == null || v.isEmpty() ? fallback : Integer.parseInt(v);
    }

    static String body(HttpExchange ex) throws IOException {
        return new String(bodyBytes(ex), StandardCharsets.UTF_8);
    }

    static byte[] bodyBytes(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static byte[] error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    static void sendJson(HttpExchange ex, JsonObject o) throws IOException {
        send(ex, 200, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
