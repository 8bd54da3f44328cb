package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What users keep on the replacement server: their synced rows (schedule items, to-do lists,
 * photo likes of the old sync), guide photos with their likes and reports, and the registration
 * of limited sessions. Photos are seeded from data/photos.txt, session capacities from the guides'
 * guide.sql.
 */
class Personal {

    static final String SCHEDULE = "/ua/v2/gearsscheduleitems/";
    static final String TODO = "/ua/v2/todolists/";
    static final String USER_LIKES = "/ua/v2/user-likes/";

    private static final Pattern PHOTOS = Pattern.compile("/service/v2/guides/([^/]+)/photos/(upload/|report/(\\d+)/)?");
    private static final Pattern LIKE = Pattern.compile("/api/photo-likes/(\\d+)/");
    private static final Pattern EVENT_CONNECTIONS = Pattern.compile("/ua/v2/event-connections/(\\d+)/");
    private static final Pattern LIMITED = Pattern.compile("/ua/v2/limited_event/(\\d+)/");
    private static final Pattern EVENT_ROW = Pattern.compile("INSERT INTO guidebook_event \\(([^)]*)\\) VALUES \\((.*)\\);");

    /** Per path and user: rows by id and the store version each was last written at. */
    private final Map<String, Store> stores = new HashMap<>();
    /** Per product identifier: photos with "_album" and "_user". */
    private final Map<String, List<JsonObject>> photos = new HashMap<>();
    /** {id, object_id, user, _pid}. */
    private final List<JsonObject> likes = new ArrayList<>();
    final List<JsonObject> reports = new ArrayList<>();
    /** Limited sessions by "guide/event" and by event id alone: {max_capacity, registered_users, waitlist}. */
    private final Map<String, JsonObject> events = new LinkedHashMap<>();
    private final Accounts accounts;
    private final Catalog catalog;
    private long nextId = 5000;

    private static class Store {
        final Map<String, JsonObject> rows = new LinkedHashMap<>();
        final Map<String, Long> versions = new HashMap<>();
        long version;

        void put(String id, JsonObject row) {
            rows.put(id, row);
            versions.put(id, ++version);
        }
    }

    Personal(File dataDir, Catalog catalog, Accounts accounts) throws IOException {
        this.catalog = catalog;
        this.accounts = accounts;
        accounts.personal = this;
        for (String[] f : Accounts.rows(new File(dataDir, "photos.txt"))) {
            JsonObject p = new JsonObject();
            p.addProperty("id", Long.parseLong(f[2]));
            p.addProperty("_album", f[1]);
            p.addProperty("_user", f[3]);
            p.addProperty("caption", f[4]);
            p.addProperty("uploaded", Long.parseLong(f[5]));
            p.addProperty("_image", f[6]);
            photos(f[0]).add(p);
        }
        for (JsonObject g : catalog.guides) {
            File sql = new File(dataDir, "guides/" + Catalog.str(g, "productIdentifier") + "/guide.sql");
            if (!sql.exists()) continue;
            for (String line : Files.readAllLines(sql.toPath(), StandardCharsets.UTF_8)) {
                Matcher m = EVENT_ROW.matcher(line.trim());
                if (!m.matches()) continue;
                String[] names = m.group(1).split(",");
                List<String> values = values(m.group(2));
                Map<String, String> row = new HashMap<>();
                for (int i = 0; i < names.length && i < values.size(); i++) row.put(names[i].trim(), values.get(i));
                if (row.get("max_capacity") == null) continue;
                JsonObject e = new JsonObject();
                e.addProperty("id", Long.parseLong(row.get("id")));
                e.addProperty("max_capacity", Integer.parseInt(row.get("max_capacity")));
                e.addProperty("registered_users", row.get("registered_attendees") == null ? 0 : Integer.parseInt(row.get("registered_attendees")));
                e.addProperty("waitlist", "1".equals(row.get("waitlist")));
                events.put(g.get("id").getAsString() + "/" + row.get("id"), e);
                if (!events.containsKey(row.get("id"))) events.put(row.get("id"), e);
            }
        }
    }

    /** The values of an SQL VALUES list: quoted text unquoted, NULL as null. */
    private static List<String> values(String list) {
        List<String> values = new ArrayList<>();
        StringBuilder v = new StringBuilder();
        boolean quoted = false;
        boolean wasQuoted = false;
        for (int i = 0; i < list.length(); i++) {
            char c = list.charAt(i);
            if (quoted) {
                if (c == '\'' && i + 1 < list.length() && list.charAt(i + 1) == '\'') {
                    v.append(c);
                    i++;
                } else if (c == '\'') {
                    quoted = false;
                } else {
                    v.append(c);
                }
            } else if (c == '\'') {
                quoted = true;
                wasQuoted = true;
            } else if (c == ',') {
                values.add(value(v, wasQuoted));
                v.setLength(0);
                wasQuoted = false;
            } else {
                v.append(c);
            }
        }
        values.add(value(v, wasQuoted));
        return values;
    }

    private static String value(StringBuilder v, boolean quoted) {
        String s = quoted ? v.toString() : v.toString().trim();
        return !quoted && s.equalsIgnoreCase("NULL") ? null : s;
    }

    boolean route(HttpExchange ex, String path, String method, Map<String, String> query, String base) throws IOException {
        Matcher m;
        if (path.equals(SCHEDULE) || path.equals(TODO) || path.equals(USER_LIKES)) {
            sync(ex, path, method, query);
        } else if ((m = PHOTOS.matcher(path)).matches()) {
            if (catalog.guideByProductIdentifier(m.group(1)) == null) {
                Accounts.fail(ex, 404, 7, "Guide not found.");
            } else if (m.group(3) != null) {
                report(ex, m.group(1), Long.parseLong(m.group(3)), query);
            } else if (m.group(2) != null) {
                upload(ex, m.group(1), query, base);
            } else {
                album(ex, m.group(1), query.get("album"), base);
            }
        } else if (path.equals("/api/photo-likes/") || (m = LIKE.matcher(path)).matches()) {
            photoLikes(ex, method, query, path.equals("/api/photo-likes/") ? null : m.group(1));
        } else if ((m = EVENT_CONNECTIONS.matcher(path)).matches()) {
            JsonObject me = accounts.user(ex, query);
            if (me == null) {
                Accounts.fail(ex, 401, 3, "Not signed in.");
                return true;
            }
            JsonArray objects = new JsonArray();
            for (String other : attending(m.group(1), null)) {
                if (other.equals(Accounts.id(me)) || !accounts.connected(Accounts.id(me), other)) continue;
                JsonObject u = accounts.users.get(other);
                if (u != null) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", other);
                    o.addProperty("first_name", Catalog.str(u, "first_name"));
                    o.add("avatar", u.get("avatar"));
                    objects.add(o);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("objects", objects);
            StubServer.sendJson(ex, answer);
        } else if (path.equals("/ua/v2/schedule_connections/")) {
            scheduleConnections(ex, query);
        } else if ((m = LIMITED.matcher(path)).matches()) {
            JsonObject e;
            synchronized (this) {
                e = events.containsKey(m.group(1)) ? limited(events.get(m.group(1)), null) : null;
            }
            if (e == null) Accounts.fail(ex, 404, 7, "Not a limited session.");
            else StubServer.sendJson(ex, e);
        } else {
            return false;
        }
        return true;
    }

    // --- versioned sync ---

    private void sync(HttpExchange ex, String path, String method, Map<String, String> query) throws IOException {
        JsonObject me = accounts.user(ex, query);
        if (me == null) {
            Accounts.fail(ex, 401, 3, "Not signed in.");
            return;
        }
        JsonObject answer = new JsonObject();
        synchronized (this) {
            Store store = store(path, Accounts.id(me));
            if (method.equals("PATCH")) {
                JsonObject body = new JsonParser().parse(StubServer.body(ex)).getAsJsonObject();
                for (JsonElement e : body.getAsJsonArray("objects")) {
                    JsonObject row = e.getAsJsonObject();
                    if (path.equals(TODO)) {
                        String id = Catalog.str(row.getAsJsonObject("list"), "id");
                        store.put(id, mergeTodo(store.rows.get(id), row));
                    } else {
                        String id = Catalog.str(row, "id");
                        if (path.equals(SCHEDULE)) register(row, Accounts.id(me));
                        store.put(id, row);
                    }
                }
            } else {
                long since = query.containsKey("since") ? Long.parseLong(query.get("since")) : 0;
                JsonArray objects = new JsonArray();
                for (Map.Entry<String, JsonObject> e : store.rows.entrySet()) {
                    if (store.versions.get(e.getKey()) > since) objects.add(e.getValue());
                }
                answer.add("objects", objects);
            }
            JsonObject meta = new JsonObject();
            meta.addProperty("timestamp", store.version);
            answer.add("meta", meta);
        }
        StubServer.sendJson(ex, answer);
    }

    /** Adds the sessions (comma-separated event ids) a planner sync brought to the user's schedule items, without reminders. */
    synchronized void plan(String userId, String guideId, String eventIds) {
        Store store = store(SCHEDULE, userId);
        for (String id : eventIds.split(",")) {
            JsonObject row = new JsonObject();
            row.addProperty("id", Long.parseLong(id.trim()));
            row.addProperty("guide_id", Integer.parseInt(guideId));
            row.addProperty("prior", 0L);
            row.addProperty("hidden", false);
            row.addProperty("status", 0);
            row.addProperty("edited", System.currentTimeMillis());
            row.addProperty("received", 0L);
            store.put(id.trim(), row);
        }
    }

    private Store store(String path, String userId) {
        String key = path + userId;
        if (!stores.containsKey(key)) stores.put(key, new Store());
        return stores.get(key);
    }

    /** A to-do list keeps its last list and details rows and each item's latest item, content and rank. */
    private static JsonObject mergeTodo(JsonObject old, JsonObject sent) {
        JsonObject merged = old == null ? new JsonObject() : old;
        for (String part : new String[]{"list", "details"}) if (sent.has(part)) merged.add(part, sent.get(part));
        if (!merged.has("items")) merged.add("items", new JsonArray());
        JsonArray items = merged.getAsJsonArray("items");
        if (sent.has("items")) {
            for (JsonElement e : sent.getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject();
                String id = itemId(item);
                JsonObject target = null;
                for (JsonElement t : items) if (itemId(t.getAsJsonObject()).equals(id)) target = t.getAsJsonObject();
                if (target == null) items.add(item);
                else for (Map.Entry<String, JsonElement> p : item.entrySet()) target.add(p.getKey(), p.getValue());
            }
        }
        return merged;
    }

    private static String itemId(JsonObject item) {
        for (String part : new String[]{"item", "content", "rank"}) {
            if (item.has(part)) return Catalog.str(item.getAsJsonObject(part), "id");
        }
        return "";
    }

    /**
     * Status of a schedule item of a limited session: -1 (asks to register) becomes 1 (registered)
     * while there is room, else 2 (waitlisted) if the session keeps a waitlist, else 3; -2 (asks to
     * leave) becomes 3.
     */
    private void register(JsonObject row, String userId) {
        int status = row.has("status") && !row.get("status").isJsonNull() ? row.get("status").getAsInt() : 3;
        JsonObject e = events.get(Catalog.str(row, "guide_id") + "/" + Catalog.str(row, "id"));
        if (e == null || status >= 0) return;
        if (status == -2) {
            row.addProperty("status", 3);
        } else {
            JsonObject now = limited(e, userId);
            if (now.get("registered_users").getAsInt() < now.get("max_capacity").getAsInt()) row.addProperty("status", 1);
            else row.addProperty("status", e.get("waitlist").getAsBoolean() ? 2 : 3);
        }
    }

    /** The session's seeded numbers plus the users registered through the server (besides one user). */
    private JsonObject limited(JsonObject seed, String exceptUser) {
        JsonObject e = Accounts.copy(seed);
        int registered = seed.get("registered_users").getAsInt();
        String eventId = Catalog.str(seed, "id");
        for (Map.Entry<String, Store> s : stores.entrySet()) {
            if (!s.getKey().startsWith(SCHEDULE) || s.getKey().equals(SCHEDULE + exceptUser)) continue;
            JsonObject row = s.getValue().rows.get(eventId);
            if (row != null && row.has("status") && !row.get("status").isJsonNull() && row.get("status").getAsInt() == 1) registered++;
        }
        e.addProperty("registered_users", registered);
        return e;
    }

    /** Users with the session in their schedule (not hidden), optionally only in one guide. */
    private synchronized List<String> attending(String eventId, String guideId) {
        List<String> users = new ArrayList<>();
        for (Map.Entry<String, Store> s : stores.entrySet()) {
            if (!s.getKey().startsWith(SCHEDULE)) continue;
            JsonObject row = s.getValue().rows.get(eventId);
            if (row == null || (row.has("hidden") && row.get("hidden").getAsBoolean())) continue;
            if (guideId != null && !guideId.equals(Catalog.str(row, "guide_id"))) continue;
            users.add(s.getKey().substring(SCHEDULE.length()));
        }
        return users;
    }

    private void scheduleConnections(HttpExchange ex, Map<String, String> query) throws IOException {
        JsonObject me = accounts.user(ex, query);
        if (me == null) {
            Accounts.fail(ex, 401, 3, "Not signed in.");
            return;
        }
        String guide = String.valueOf(query.get("guide"));
        JsonArray objects = new JsonArray();
        synchronized (this) {
            for (Map.Entry<String, JsonObject> e : events.entrySet()) {
                if (!e.getKey().startsWith(guide + "/")) continue;
                JsonObject o = limited(e.getValue(), null);
                JsonArray connected = new JsonArray();
                for (String other : attending(Catalog.str(o, "id"), guide)) {
                    if (!other.equals(Accounts.id(me)) && accounts.connected(Accounts.id(me), other)) connected.add(new JsonPrimitive(other));
                }
                o.add("connections_attending_event", connected);
                objects.add(o);
            }
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("total_count", objects.size());
        JsonObject answer = new JsonObject();
        answer.add("meta", meta);
        answer.add("objects", objects);
        StubServer.sendJson(ex, answer);
    }

    // --- photos ---

    private List<JsonObject> photos(String pid) {
        if (!photos.containsKey(pid)) photos.put(pid, new ArrayList<JsonObject>());
        return photos.get(pid);
    }

    private void album(HttpExchange ex, String pid, String album, String base) throws IOException {
        List<JsonObject> list = new ArrayList<>();
        synchronized (this) {
            for (JsonObject p : photos(pid)) if (album == null || album.equals(Catalog.str(p, "_album"))) list.add(render(pid, p, base));
        }
        list.sort((a, b) -> Long.compare(b.get("uploaded").getAsLong(), a.get("uploaded").getAsLong()));
        JsonArray answer = new JsonArray();
        for (JsonObject p : list) answer.add(p);
        StubServer.send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject render(String pid, JsonObject photo, String base) {
        JsonObject p = new JsonObject();
        p.add("id", photo.get("id"));
        JsonObject u = accounts.users.get(Catalog.str(photo, "_user"));
        p.addProperty("username", u == null ? "Guest" : Catalog.str(u, "first_name") + " " + Catalog.str(u, "last_name"));
        p.add("user_avatar", u == null ? null : u.get("avatar"));
        p.addProperty("user_gender", u == null ? "" : Catalog.str(u, "gender"));
        p.add("caption", photo.get("caption"));
        int count = 0;
        for (JsonObject like : likes) if (pid.equals(Catalog.str(like, "_pid")) && like.get("object_id").getAsLong() == photo.get("id").getAsLong()) count++;
        p.addProperty("like_count", count);
        p.add("uploaded", photo.get("uploaded"));
        String url = base + "/media/" + Catalog.str(photo, "_image");
        for (String size : new String[]{"url", "large", "medium", "small", "thumbnail"}) p.addProperty(size, url);
        return p;
    }

    private void upload(HttpExchange ex, String pid, Map<String, String> query, String base) throws IOException {
        Multipart form = new Multipart(ex.getRequestHeaders().getFirst("Content-Type"), StubServer.bodyBytes(ex));
        byte[] image = form.parts.get("imgFile");
        if (image == null || image.length == 0) {
            Accounts.fail(ex, 400, 2, "No image.");
            return;
        }
        JsonObject me = accounts.user(ex, query);
        JsonObject p = new JsonObject();
        synchronized (this) {
            long id = ++nextId;
            String name = "photo-" + pid + "-" + id + ".png";
            accounts.uploads.put(name, image);
            p.addProperty("id", id);
            p.addProperty("_album", form.text("album") == null ? "" : form.text("album"));
            p.addProperty("_user", me == null ? "" : Accounts.id(me));
            p.addProperty("caption", form.text("caption") == null ? "" : form.text("caption"));
            p.addProperty("uploaded", System.currentTimeMillis() / 1000);
            p.addProperty("_image", "uploads/" + name);
            photos(pid).add(p);
            p = render(pid, p, base);
        }
        StubServer.sendJson(ex, p);
    }

    private void report(HttpExchange ex, String pid, long photoId, Map<String, String> query) throws IOException {
        String flag = StubServer.body(ex);
        synchronized (this) {
            JsonObject r = new JsonObject();
            r.addProperty("product_identifier", pid);
            r.addProperty("photo", photoId);
            r.addProperty("flag", flag.startsWith("\"") ? new JsonParser().parse(flag).getAsString() : flag);
            reports.add(r);
        }
        StubServer.sendJson(ex, new JsonObject());
    }

    private static JsonObject shown(JsonObject like) {
        JsonObject o = Accounts.copy(like);
        o.remove("_pid");
        return o;
    }

    private void photoLikes(HttpExchange ex, String method, Map<String, String> query, String likeId) throws IOException {
        JsonObject me = accounts.user(ex, query);
        if (me == null) {
            Accounts.fail(ex, 401, 3, "Not signed in.");
            return;
        }
        String pid = String.valueOf(query.get("product_identifier"));
        String myId = Accounts.id(me);
        JsonElement answer;
        synchronized (this) {
            if (likeId != null) {
                JsonObject like = null;
                for (JsonObject l : likes) if (likeId.equals(Catalog.str(l, "id")) && myId.equals(Catalog.str(l, "user"))) like = l;
                if (like == null) {
                    Accounts.fail(ex, 404, 7, "No such like.");
                    return;
                }
                likes.remove(like);
                answer = new JsonObject();
            } else if (method.equals("POST")) {
                long photo = new JsonParser().parse(StubServer.body(ex)).getAsJsonObject().get("object_id").getAsLong();
                JsonObject like = null;
                for (JsonObject l : likes) {
                    if (pid.equals(Catalog.str(l, "_pid")) && myId.equals(Catalog.str(l, "user")) && l.get("object_id").getAsLong() == photo) like = l;
                }
                if (like == null) {
                    like = new JsonObject();
                    like.addProperty("id", ++nextId);
                    like.addProperty("object_id", photo);
                    like.addProperty("user", myId);
                    like.addProperty("_pid", pid);
                    likes.add(like);
                }
                answer = shown(like);
            } else {
                JsonArray list = new JsonArray();
                for (JsonObject l : likes) if (pid.equals(Catalog.str(l, "_pid")) && myId.equals(Catalog.str(l, "user"))) list.add(shown(l));
                answer = list;
            }
        }
        StubServer.send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }
}
