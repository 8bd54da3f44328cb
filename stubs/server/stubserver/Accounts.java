/*
 * Serves the account, attendee, connection, invitation, messaging-identity and external-planner
 * routes over com.sun.net.httpserver. route checks the path against each handled route in a fixed
 * order and returns false for any path it does not serve, so the caller can pass the request on.
 * The user, session, attendance, connection, invitation and link collections are changed while
 * this object's lock is held. Each attendance entry carries a stamp from tick, which only moves
 * forward; each profile, connection or invitation change re-stamps the users involved, so the
 * attendees route sends them again when a request's since is older than the new stamp, and it
 * answers with a fresh server_time.
 */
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
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Accounts of the replacement server: users, their sessions ("gbst" tokens) and linked sign-in
 * accounts, guide attendance, connections and invitations, the messaging identity token and the
 * external planner links. Seeded from data/users.txt and data/sessions.txt; what the app sends is
 * kept for as long as the server runs. Social providers are a sign-in service here: their token
 * is taken as the account's id and never checked with the provider.
 */
class Accounts {

    static final String GUIDEBOOK = "guidebook";

    private static final Pattern ATTENDEES = Pattern.compile("/ua/v1/guide/(\\d+)/attendees/");
    private static final Pattern ATTENDANCE = Pattern.compile("/ua/v1/attendance/(\\d+)/");
    private static final Pattern PROFILE = Pattern.compile("/api/profiles/([^/]+)/");
    private static final Pattern INVITATION = Pattern.compile("/api/connection-invitations/([^/]+)/(accept/)?");
    private static final Pattern CONNECTION = Pattern.compile("/api/user-connections/([^/]+)/");

    /** Users by id, in the profile shape the app reads, with "_password" kept aside. */
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    /** Per guide: user id to {attending, changed}. */
    private final Map<Integer, Map<String, long[]>> attendance = new HashMap<>();
    /** {id, user1, user2, guide}. */
    final List<JsonObject> connections = new ArrayList<>();
    private final List<JsonObject> invitations = new ArrayList<>();
    private final Map<String, JsonObject> externalLinks = new HashMap<>();
    private final Map<String, Long> externalSyncs = new HashMap<>();
    /** Accounts of the outside planner service (data/planner.txt) by "service/account id". */
    private final Map<String, String[]> plannerAccounts = new HashMap<>();
    /** Where a sync puts the planned sessions (set by Personal). */
    Personal personal;
    final List<String> passwordResets = new ArrayList<>();
    final Map<String, byte[]> uploads;
    private final Catalog catalog;
    private final byte[] identityKey = new byte[32];
    private long clock;
    private long nextId = 1000;

    Accounts(File dataDir, Catalog catalog, Map<String, byte[]> uploads) throws IOException {
        this.catalog = catalog;
        this.uploads = uploads;
        new SecureRandom().nextBytes(identityKey);
        for (String[] f : rows(new File(dataDir, "users.txt"))) {
            JsonObject u = newUser(f[0], f[1], f[2], f[3], f[4], f[5]);
            u.getAsJsonObject("app_profile").addProperty("company", f[6]);
            u.getAsJsonObject("app_profile").addProperty("position", f[7]);
            u.getAsJsonObject("app_profile").addProperty("contact_email", f[1]);
            for (String g : f[8].split(",")) if (!g.isEmpty()) setAttending(Integer.parseInt(g), f[0], true);
            for (String other : f[9].split(",")) {
                if (!other.isEmpty() && f[0].compareTo(other) < 0) connect(f[0], other, f[8].split(",")[0]);
            }
        }
        for (String[] f : rows(new File(dataDir, "sessions.txt"))) sessions.put(f[0], userByEmail(f[1]).get("id").getAsString());
        for (String[] f : rows(new File(dataDir, "planner.txt"))) plannerAccounts.put(plannerKey(f[0], f[1]), f);
    }

    /** Lines of a "|"-separated seed file, without blank lines and # comments. */
    static List<String[]> rows(File file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        if (!file.exists()) return rows;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) rows.add(line.split("\\|", -1));
        }
        return rows;
    }

    boolean route(HttpExchange ex, String path, String method, Map<String, String> query, String base) throws IOException {
        Matcher m;
        if (path.equals("/ua/v1/login/")) {
            login(ex, new Multipart(ex.getRequestHeaders().getFirst("Content-Type"), StubServer.bodyBytes(ex)));
        } else if (path.equals("/ua/v1/user/")) {
            createUser(ex, new Multipart(ex.getRequestHeaders().getFirst("Content-Type"), StubServer.bodyBytes(ex)), base);
        } else if (path.equals("/ua/v1/logout/")) {
            synchronized (this) {
                sessions.remove(token(ex, query));
            }
            StubServer.sendJson(ex, new JsonObject());
        } else if (path.equals("/ua/v1/startresetpassword/")) {
            String email = new Multipart(ex.getRequestHeaders().getFirst("Content-Type"), StubServer.bodyBytes(ex)).text("email");
            synchronized (this) {
                if (userByEmail(email) == null) {
                    fail(ex, 404, 7, "No account with this email.");
                    return true;
                }
                passwordResets.add(email);
            }
            StubServer.sendJson(ex, new JsonObject());
        } else if (path.equals("/ua/v1/profile/") && method.equals("DELETE")) {
            JsonObject me = user(ex, query);
            if (me == null) fail(ex, 404, 7, "No such user.");
            else {
                deleteUser(me.get("id").getAsString());
                StubServer.sendJson(ex, new JsonObject());
            }
        } else if (path.equals("/ua/v1/profile/account/") || path.equals("/ua/v1/profile/account/gb/")) {
            account(ex, path.endsWith("/gb/"), method, query);
        } else if ((m = PROFILE.matcher(path)).matches()) {
            saveProfile(ex, m.group(1), query, base);
        } else if ((m = ATTENDEES.matcher(path)).matches()) {
            attendees(ex, Integer.parseInt(m.group(1)), query);
        } else if ((m = ATTENDANCE.matcher(path)).matches()) {
            JsonObject me = user(ex, query);
            if (me == null) {
                fail(ex, 401, 3, "Not signed in.");
                return true;
            }
            int guide = Integer.parseInt(m.group(1));
            if (method.equals("POST")) setAttending(guide, id(me), Boolean.parseBoolean(query.get("attending")));
            JsonObject data = new JsonObject();
            synchronized (this) {
                long[] a = attendance.containsKey(guide) ? attendance.get(guide).get(id(me)) : null;
                data.addProperty("attending", a != null && a[0] == 1);
            }
            StubServer.sendJson(ex, wrap(data));
        } else if (path.equals("/api/connection-invitations/") || (m = INVITATION.matcher(path)).matches()) {
            invitations(ex, method, query, path.equals("/api/connection-invitations/") ? null : m.group(1),
                    !path.equals("/api/connection-invitations/") && m.group(2) != null);
        } else if (path.equals("/api/user-connections/") || (m = CONNECTION.matcher(path)).matches()) {
            JsonObject me = user(ex, query);
            if (me == null) {
                fail(ex, 401, 3, "Not signed in.");
            } else if (method.equals("DELETE")) {
                synchronized (this) {
                    JsonObject c = find(connections, m.group(1));
                    if (c == null || !involves(c, "user1", "user2", id(me))) {
                        fail(ex, 404, 7, "No such connection.");
                        return true;
                    }
                    connections.remove(c);
                    touch(c.get("user1").getAsString());
                    touch(c.get("user2").getAsString());
                }
                StubServer.sendJson(ex, status("deleted"));
            } else {
                JsonArray list = new JsonArray();
                synchronized (this) {
                    for (JsonObject c : connections) if (involves(c, "user1", "user2", id(me))) list.add(render(c, "user1", "user2", id(me)));
                }
                StubServer.send(ex, 200, "application/json", list.toString().getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.equals("/ua/v1/layer-auth/")) {
            JsonObject me = user(ex, query);
            if (me == null) {
                fail(ex, 401, 3, "Not signed in.");
                return true;
            }
            JsonObject body = new JsonParser().parse(StubServer.body(ex)).getAsJsonObject();
            JsonObject answer = new JsonObject();
            answer.addProperty("identity_token", identityToken(id(me), Catalog.str(body, "nonce")));
            StubServer.sendJson(ex, answer);
        } else if (path.startsWith("/ua/v2/external-service")) {
            external(ex, path, query);
        } else {
            return false;
        }
        return true;
    }

    // --- accounts ---

    private JsonObject newUser(String id, String email, String password, String first, String last, String gender) {
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        u.addProperty("guideuser_userId", id);
        u.addProperty("first_name", first);
        u.addProperty("last_name", last);
        u.addProperty("gender", gender == null ? "" : gender);
        u.addProperty("email", email);
        u.addProperty("phone_number", "");
        u.addProperty("is_staff", false);
        u.addProperty("verified", email != null);
        u.add("app_profile", new JsonObject());
        u.add("accounts", new JsonArray());
        if (email != null) {
            u.addProperty("_password", password);
            u.getAsJsonArray("accounts").add(linkedAccount(id, GUIDEBOOK, email, first + " " + last, email));
        }
        users.put(id, u);
        return u;
    }

    private JsonObject linkedAccount(String userId, String provider, String uuid, String name, String email) {
        JsonObject a = new JsonObject();
        a.addProperty("id", ++nextId);
        a.addProperty("user_id", userId);
        a.addProperty("uuid", uuid);
        a.addProperty("provider", provider);
        a.addProperty("name", name);
        a.addProperty("email", email);
        a.addProperty("screen_name", name);
        a.addProperty("profile_picture", "");
        a.addProperty("profile_link", "");
        a.addProperty("url", "");
        return a;
    }

    /** Credentials as the app sends them: a query string ("email=…&password=…", "access_token=…", …). */
    private static Map<String, String> credentials(Multipart form) throws IOException {
        return StubServer.params(form.text("credentials"));
    }

    /** The provider account's id: the email for the guidebook provider, else the provider's token. */
    private static String uuid(Map<String, String> c) {
        for (String key : new String[]{"email", "access_token", "oauth_token", "code"}) {
            if (c.get(key) != null && !c.get(key).isEmpty()) return c.get(key);
        }
        return null;
    }

    private static String provider(Multipart form) {
        String p = form.text("provider");
        return p == null || p.equals("gb") ? GUIDEBOOK : p;
    }

    private void login(HttpExchange ex, Multipart form) throws IOException {
        Map<String, String> c = credentials(form);
        String provider = provider(form);
        String token;
        JsonObject user;
        synchronized (this) {
            user = provider.equals(GUIDEBOOK) ? userByEmail(c.get("email")) : userByAccount(provider, uuid(c));
            if (user == null && provider.equals(GUIDEBOOK)) {
                fail(ex, 404, 7, "No account with this email.");
                return;
            } else if (user == null) {
                JsonObject initial = new JsonObject();
                // The provider's profile is not fetched here: the new account starts with empty names and no pictures.
                for (String k : new String[]{"firstName", "lastName", "gender"}) initial.addProperty(k, "");
                JsonObject error = error(9, "No account is linked to this " + provider + " account.");
                error.add("data", initial);
                StubServer.send(ex, 404, "application/json", error.toString().getBytes(StandardCharsets.UTF_8));
                return;
            } else if (provider.equals(GUIDEBOOK) && !Catalog.str(user, "_password").equals(c.get("password"))) {
                fail(ex, 401, 3, "Wrong email or password.");
                return;
            }
            token = newSession(id(user));
        }
        signedIn(ex, user, token);
    }

    private void createUser(HttpExchange ex, Multipart form, String base) throws IOException {
        Map<String, String> c = credentials(form);
        String provider = provider(form);
        String uuid = uuid(c);
        JsonObject user;
        String token;
        synchronized (this) {
            if (uuid == null || (provider.equals(GUIDEBOOK) && (!uuid.contains("@") || c.get("password") == null
                    || c.get("password").isEmpty()))) {
                fail(ex, 400, 2, "An email and a password are needed.");
                return;
            }
            if (provider.equals(GUIDEBOOK) ? userByEmail(uuid) != null : userByAccount(provider, uuid) != null) {
                fail(ex, 409, 6, "This account exists already.");
                return;
            }
            String id = String.valueOf(++nextId);
            user = newUser(id, provider.equals(GUIDEBOOK) ? uuid : null, c.get("password"),
                    text(form, "firstName"), text(form, "lastName"), text(form, "gender"));
            if (!provider.equals(GUIDEBOOK)) {
                user.getAsJsonArray("accounts").add(linkedAccount(id, provider, uuid,
                        text(form, "firstName") + " " + text(form, "lastName"), null));
            }
            keepImage(user, "avatar", form, base);
            keepImage(user, "cover", form, base);
            token = newSession(id);
        }
        signedIn(ex, user, token);
    }

    private void keepImage(JsonObject user, String part, Multipart form, String base) {
        byte[] bytes = form.parts.get(part);
        if (bytes == null || bytes.length == 0) return;
        String name = part + "-" + id(user) + "-" + (++nextId) + ".jpg";
        uploads.put(name, bytes);
        user.addProperty(part, base + "/media/uploads/" + name);
    }

    private void signedIn(HttpExchange ex, JsonObject user, String token) throws IOException {
        JsonObject data = new JsonObject();
        data.addProperty("gbst", token);
        synchronized (this) {
            data.add("user", profile(user));
        }
        StubServer.sendJson(ex, wrap(data));
    }

    private String newSession(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, userId);
        return token;
    }

    private void account(HttpExchange ex, boolean credentialsChange, String method, Map<String, String> query) throws IOException {
        JsonObject me = user(ex, query);
        if (me == null) {
            fail(ex, 401, 3, "Not signed in.");
            return;
        }
        JsonArray accounts = me.getAsJsonArray("accounts");
        JsonObject answer;
        synchronized (this) {
            if (method.equals("DELETE")) {
                answer = accountOf(me, query.get("provider"), query.get("uuid"));
                if (answer == null) {
                    fail(ex, 404, 7, "No such linked account.");
                    return;
                }
                accounts.remove(answer);
            } else {
                Multipart form = new Multipart(ex.getRequestHeaders().getFirst("Content-Type"), StubServer.bodyBytes(ex));
                Map<String, String> c = credentials(form);
                String provider = provider(form);
                if (credentialsChange) {
                    answer = accountOf(me, GUIDEBOOK, null);
                    if (answer == null || !Catalog.str(me, "_password").equals(c.get("password"))) {
                        fail(ex, 401, 5, "The current password is wrong.");
                        return;
                    }
                    String email = form.text("email");
                    String password = form.text("password");
                    if (email != null && !email.isEmpty() && !email.equalsIgnoreCase(Catalog.str(me, "email"))) {
                        if (userByEmail(email) != null) {
                            fail(ex, 409, 6, "This email is taken.");
                            return;
                        }
                        me.addProperty("email", email);
                        answer.addProperty("uuid", email);
                        answer.addProperty("email", email);
                    }
                    if (password != null && !password.isEmpty()) me.addProperty("_password", password);
                } else {
                    String uuid = uuid(c);
                    if (uuid == null) {
                        fail(ex, 400, 2, "No credentials.");
                        return;
                    }
                    if (provider.equals(GUIDEBOOK) ? userByEmail(uuid) != null : userByAccount(provider, uuid) != null) {
                        fail(ex, 409, 6, "This account is linked to a user already.");
                        return;
                    }
                    answer = linkedAccount(id(me), provider, uuid, Catalog.str(me, "first_name") + " " + Catalog.str(me, "last_name"),
                            c.get("email"));
                    if (provider.equals(GUIDEBOOK)) {
                        me.addProperty("email", uuid);
                        me.addProperty("_password", c.get("password"));
                    }
                    accounts.add(answer);
                }
            }
        }
        StubServer.sendJson(ex, wrap(answer));
    }

    private void saveProfile(HttpExchange ex, String userId, Map<String, String> query, String base) throws IOException {
        JsonObject me = user(ex, query);
        if (me == null || !(userId.equals(id(me)))) {
            fail(ex, me == null ? 401 : 403, me == null ? 3 : 8, "Not allowed to change this profile.");
            return;
        }
        Multipart form = new Multipart(ex.getRequestHeaders().getFirst("Content-Type"), StubServer.bodyBytes(ex));
        synchronized (this) {
            for (String key : new String[]{"first_name", "last_name", "phone_number", "gender"}) {
                if (form.text(key) != null) me.addProperty(key, form.text(key));
            }
            if (form.text("app_profile") != null) {
                JsonObject app = new JsonParser().parse(form.text("app_profile")).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : app.entrySet()) me.getAsJsonObject("app_profile").add(e.getKey(), e.getValue());
            }
            keepImage(me, "avatar", form, base);
            touch(userId);
        }
        StubServer.sendJson(ex, profile(me));
    }

    private synchronized void deleteUser(String userId) {
        users.remove(userId);
        sessions.values().removeIf(userId::equals);
        for (Integer guide : new ArrayList<>(attendance.keySet())) {
            if (attendance.get(guide).containsKey(userId)) setAttending(guide, userId, false);
        }
        connections.removeIf(c -> involves(c, "user1", "user2", userId));
        invitations.removeIf(i -> involves(i, "inviter", "invitee", userId));
    }

    // --- attendees and connections ---

    private synchronized void setAttending(int guide, String userId, boolean attending) {
        if (!attendance.containsKey(guide)) attendance.put(guide, new LinkedHashMap<String, long[]>());
        attendance.get(guide).put(userId, new long[]{attending ? 1 : 0, tick()});
    }

    /** A profile or connection change sends the user's attendee entries again. */
    private void touch(String userId) {
        for (Map<String, long[]> guide : attendance.values()) {
            if (guide.containsKey(userId)) guide.get(userId)[1] = tick();
        }
    }

    private long tick() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    private void attendees(HttpExchange ex, int guide, Map<String, String> query) throws IOException {
        JsonObject me = user(ex, query);
        long since = query.containsKey("since") ? Long.parseLong(query.get("since")) : 0;
        JsonArray data = new JsonArray();
        JsonObject answer = new JsonObject();
        synchronized (this) {
            Map<String, long[]> all = attendance.containsKey(guide) ? attendance.get(guide) : new HashMap<String, long[]>();
            for (Map.Entry<String, long[]> e : all.entrySet()) {
                if (e.getValue()[1] <= since) continue;
                JsonObject u = users.get(e.getKey());
                JsonObject a = new JsonObject();
                a.addProperty("uid", e.getKey());
                a.addProperty("attending", u != null && e.getValue()[0] == 1);
                if (u != null && e.getValue()[0] == 1) {
                    a.addProperty("f", Catalog.str(u, "first_name"));
                    a.addProperty("l", Catalog.str(u, "last_name"));
                    a.addProperty("g", Catalog.str(u, "gender"));
                    a.addProperty("status", me == null ? "" : connectionStatus(id(me), e.getKey()));
                    a.add("av", u.get("avatar"));
                    a.add("cover", u.get("cover"));
                    JsonObject ap = copy(u.getAsJsonObject("app_profile"));
                    // Contact details only for the user and their connections.
                    if (me == null || !(id(me).equals(e.getKey()) || connected(id(me), e.getKey()))) ap.remove("contact_email");
                    a.add("ap", ap);
                }
                data.add(a);
            }
            answer.add("data", data);
            answer.addProperty("server_time", tick());
        }
        StubServer.sendJson(ex, answer);
    }

    private void invitations(HttpExchange ex, String method, Map<String, String> query, String id, boolean accept) throws IOException {
        JsonObject me = user(ex, query);
        if (me == null) {
            fail(ex, 401, 3, "Not signed in.");
            return;
        }
        String myId = id(me);
        JsonElement answer;
        synchronized (this) {
            JsonObject invitation = id == null ? null : find(invitations, id);
            if (id != null && (invitation == null || !involves(invitation, "inviter", "invitee", myId))) {
                fail(ex, 404, 7, "No such invitation.");
                return;
            }
            if (accept) {
                if (!myId.equals(invitation.get("invitee").getAsString())) {
                    fail(ex, 403, 8, "Only the invitee accepts.");
                    return;
                }
                invitations.remove(invitation);
                answer = render(connect(invitation.get("inviter").getAsString(), myId, Catalog.str(invitation, "guide")), "user1", "user2", myId);
            } else if (method.equals("DELETE")) {
                invitations.remove(invitation);
                touch(invitation.get("inviter").getAsString());
                touch(invitation.get("invitee").getAsString());
                answer = status("deleted");
            } else if (method.equals("POST")) {
                JsonObject body = new JsonParser().parse(StubServer.body(ex)).getAsJsonObject();
                String invitee = Catalog.str(body, "invitee");
                if (!users.containsKey(invitee) || invitee.equals(myId) || connected(myId, invitee)) {
                    fail(ex, 400, 2, "This user can't be invited.");
                    return;
                }
                for (JsonObject i : invitations) {
                    if (involves(i, "inviter", "invitee", myId) && involves(i, "inviter", "invitee", invitee)) {
                        fail(ex, 409, 6, "An invitation exists already.");
                        return;
                    }
                }
                JsonObject i = new JsonObject();
                i.addProperty("id", String.valueOf(++nextId));
                i.addProperty("inviter", myId);
                i.addProperty("invitee", invitee);
                i.addProperty("guide", Catalog.str(body, "guide"));
                invitations.add(i);
                touch(myId);
                touch(invitee);
                answer = render(i, "inviter", "invitee", myId);
            } else {
                JsonArray list = new JsonArray();
                for (JsonObject i : invitations) if (involves(i, "inviter", "invitee", myId)) list.add(render(i, "inviter", "invitee", myId));
                answer = list;
            }
        }
        StubServer.send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject connect(String a, String b, String guide) {
        JsonObject c = new JsonObject();
        c.addProperty("id", String.valueOf(++nextId));
        c.addProperty("user1", a);
        c.addProperty("user2", b);
        c.addProperty("guide", guide);
        connections.add(c);
        touch(a);
        touch(b);
        return c;
    }

    /** The other user as the viewer sees them: "active" (connected), "outbound"/"inbound" (invited), else "". */
    private String connectionStatus(String viewer, String other) {
        if (viewer.equals(other)) return "";
        if (connected(viewer, other)) return "active";
        for (JsonObject i : invitations) {
            if (viewer.equals(Catalog.str(i, "inviter")) && other.equals(Catalog.str(i, "invitee"))) return "outbound";
            if (other.equals(Catalog.str(i, "inviter")) && viewer.equals(Catalog.str(i, "invitee"))) return "inbound";
        }
        return "";
    }

    synchronized boolean connected(String a, String b) {
        for (JsonObject c : connections) if (involves(c, "user1", "user2", a) && involves(c, "user1", "user2", b)) return !a.equals(b);
        return false;
    }

    /**
     * A connection or invitation with both users' profiles and the guide, as the app reads them;
     * contact details of a user stay out until the two are connected.
     */
    private JsonObject render(JsonObject link, String first, String second, String viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Catalog.str(link, "id"));
        for (String key : new String[]{first, second}) {
            String userId = link.get(key).getAsString();
            JsonObject u = users.get(userId);
            JsonObject p = u == null ? null : profile(u);
            if (p != null && !userId.equals(viewer) && !connected(userId, viewer)) {
                p.remove("email");
                p.remove("phone_number");
                p.getAsJsonObject("app_profile").remove("contact_email");
                p.add("accounts", new JsonArray());
            }
            o.add(key, p);
        }
        JsonObject guide = new JsonObject();
        guide.addProperty("id", Catalog.str(link, "guide"));
        String guideId = Catalog.str(link, "guide");
        JsonObject g = guideId.matches("\\d+") ? catalog.guideById(Integer.parseInt(guideId)) : null;
        guide.addProperty("name", g == null ? "" : Catalog.str(g, "name"));
        o.add("guide", guide);
        return o;
    }

    private static boolean involves(JsonObject link, String first, String second, String userId) {
        return userId.equals(Catalog.str(link, first)) || userId.equals(Catalog.str(link, second));
    }

    private static JsonObject find(List<JsonObject> list, String id) {
        for (JsonObject o : list) if (id.equals(Catalog.str(o, "id"))) return o;
        return null;
    }

    // --- messaging identity and external planner ---

    /**
     * A signed identity token (JWT, HS256 with this server's key) naming the user ("prn") and the
     * messaging server's nonce ("nce"), valid for ten minutes.
     */
    String identityToken(String userId, String nonce) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject header = new JsonObject();
        header.addProperty("typ", "JWT");
        header.addProperty("alg", "HS256");
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", "stubserver");
        claims.addProperty("prn", userId);
        claims.addProperty("nce", nonce);
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + 600);
        String unsigned = b64(header.toString().getBytes(StandardCharsets.UTF_8)) + "." + b64(claims.toString().getBytes(StandardCharsets.UTF_8));
        return unsigned + "." + b64(sign(unsigned));
    }

    /** The claims of an identity token this server signed and that has not expired, else null. */
    JsonObject verifyIdentityToken(String token) {
        String[] p = token == null ? new String[0] : token.split("\\.");
        if (p.length != 3 || !b64(sign(p[0] + "." + p[1])).equals(p[2])) return null;
        JsonObject claims = new JsonParser().parse(new String(Base64.getUrlDecoder().decode(p[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        return claims.get("exp").getAsLong() >= System.currentTimeMillis() / 1000 ? claims : null;
    }

    private byte[] sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(identityKey, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /**
     * Links a planner account of the outside service (its accounts are in data/planner.txt), takes
     * sync requests of linked users, copying the sessions the account planned for the guide into the
     * user's schedule items, and reports whether one was made.
     */
    private void external(HttpExchange ex, String path, Map<String, String> query) throws IOException {
        JsonObject me = user(ex, query);
        if (me == null) {
            StubServer.send(ex, 401, "application/json", error(3, "Not signed in.").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject body = new JsonParser().parse(StubServer.body(ex)).getAsJsonObject();
        String key = id(me) + "/" + Catalog.str(body, "external_service");
        int status = 200;
        String[] planned = null;
        synchronized (this) {
            if (path.equals("/ua/v2/external-service-to-guideuser/")) {
                String[] account = plannerAccount(Catalog.str(body, "external_service"), Catalog.str(body, "external_uid"));
                if (account == null || !account[2].equals(Catalog.str(body, "external_password"))) status = 401;
                else if (externalLinks.containsKey(key)) status = 409;
                else externalLinks.put(key, body);
            } else if (path.equals("/ua/v2/external-service-sync-request/")) {
                if (!externalLinks.containsKey(key)) status = 401;
                else {
                    externalSyncs.put(key + "/" + Catalog.str(body, "guide"), System.currentTimeMillis());
                    planned = plannerAccount(Catalog.str(body, "external_service"), Catalog.str(externalLinks.get(key), "external_uid"));
                }
            } else if (path.equals("/ua/v2/external-service-sync-status/")) {
                if (!externalSyncs.containsKey(key + "/" + Catalog.str(body, "guide"))) status = 404;
            } else {
                status = 404;
            }
        }
        // Personal's lock is taken outside this one (Personal asks Accounts for the user).
        for (int i = 4; planned != null && i < planned.length; i += 2) {
            if (planned[i - 1].equals(Catalog.str(body, "guide"))) personal.plan(id(me), planned[i - 1], planned[i]);
        }
        if (status == 200) {
            // The app's calls take no body back (Callback<Void>).
            ex.sendResponseHeaders(204, -1);
            ex.close();
            return;
        }
        StubServer.send(ex, status, "application/json", error(status == 409 ? 6 : status == 401 ? 3 : 7,
                "External sync: " + status).toString().getBytes(StandardCharsets.UTF_8));
    }

    // --- helpers ---

    private static String plannerKey(String service, String accountId) {
        return service + "/" + accountId.toLowerCase();
    }

    private String[] plannerAccount(String service, String accountId) {
        return plannerAccounts.get(plannerKey(service, accountId));
    }

    /** The signed-in user: the token of "Authorization: GBST <token>" (or the bare token), else of ?gbst=. */
    synchronized JsonObject user(HttpExchange ex, Map<String, String> query) {
        String userId = sessions.get(token(ex, query));
        return userId == null ? null : users.get(userId);
    }

    private static String token(HttpExchange ex, Map<String, String> query) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && !auth.trim().isEmpty()) {
            auth = auth.trim();
            return auth.regionMatches(true, 0, "GBST ", 0, 5) ? auth.substring(5).trim() : auth;
        }
        return query.get("gbst");
    }

    JsonObject userByEmail(String email) {
        if (email == null) return null;
        for (JsonObject u : users.values()) if (email.trim().equalsIgnoreCase(Catalog.str(u, "email"))) return u;
        return null;
    }

    private JsonObject userByAccount(String provider, String uuid) {
        for (JsonObject u : users.values()) if (accountOf(u, provider, uuid) != null) return u;
        return null;
    }

    private static JsonObject accountOf(JsonObject user, String provider, String uuid) {
        for (JsonElement e : user.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (Catalog.str(a, "provider").equals(provider) && (uuid == null || Catalog.str(a, "uuid").equals(uuid))) return a;
        }
        return null;
    }

    /** The user as the app's profile readers take it (no password). */
    static JsonObject profile(JsonObject user) {
        JsonObject p = copy(user);
        p.remove("_password");
        return p;
    }

    static JsonObject copy(JsonObject o) {
        return new JsonParser().parse(o.toString()).getAsJsonObject();
    }

    static String id(JsonObject user) {
        return user.get("id").getAsString();
    }

    private static String text(Multipart form, String part) {
        return form.text(part) == null ? "" : form.text(part);
    }

    private static JsonObject wrap(JsonElement data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    private static JsonObject status(String status) {
        JsonObject o = new JsonObject();
        o.add("status", new JsonPrimitive(status));
        return o;
    }

    /** An error body as the app's ErrorResponse reads it: 2 invalid input, 3 not authorized, 6 exists, 7 does not exist, 8 no permission, 9 does not exist (with data). */
    static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.addProperty("reason", message);
        o.addProperty("server_time", System.currentTimeMillis());
        return o;
    }

    static void fail(HttpExchange ex, int status, int code, String message) throws IOException {
        StubServer.send(ex, status, "application/json", error(code, message).toString().getBytes(StandardCharsets.UTF_8));
    }
}
