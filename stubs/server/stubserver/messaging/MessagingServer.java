/*
 * Requests under content/ are served outside the server's lock, holding a lock on that one
 * Content, while any other request has its JSON body parsed and is answered by answer() under the
 * server's lock. answer() returns a JsonObject whose internal "status" and "challenge" fields
 * handle() removes and turns into the HTTP status and a WWW-Authenticate nonce header. Nonces
 * older than ten minutes are purged in each answer to a request that carries an X-App-Id. Typing
 * events older than ten seconds are dropped only while typing is polled.
 */
package stubserver.messaging;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

/**
 * Stands in for the messaging service the SDK (com.calroto) talks to, under /messaging/ of the
 * replacement server, in the SDK's TransportClient protocol. A session needs an identity token
 * signed by the app's server part (its layer-auth answer: claims "prn" = user id, "nce" = a nonce
 * this server handed out and that is used once). It keeps, per app id, the streams (conversations)
 * with their members and their events (messages with parts and metadata, read receipts) in sequence, the typing
 * events of the last seconds, each user's blocked users and push tokens, and the content of large
 * message parts (uploaded, resumed and fetched by its URL alone, as the SDK's ContentTransport does),
 * for as long as it runs. Every client fetches the events after the last sequence number it has, and
 * each typing event once.
 */
public class MessagingServer {

    private static final long NONCE_MILLIS = 10 * 60 * 1000;
    private static final long TYPING_MILLIS = 10 * 1000;
    private static final int UNAUTHORIZED = 12, NONCE_NOT_FOUND = 15, HEADER_NOT_FOUND = 1;

    private static class Session {
        String userId, appId;
        long typingSeen;
    }

    private static class Stream {
        UUID id;
        String appId;
        JsonElement clientId;
        List<String> members = new ArrayList<>();
        List<JsonObject> events = new ArrayList<>();
    }

    /** A large part's bytes, received from the start up to received. */
    private static class Content {
        String id;
        byte[] data;
        int received;
    }

    private static class Typing {
        long n, time;
        Stream stream;
        JsonObject event;
    }

    private final Function<String, JsonObject> verifier;
    private final Map<String, Long> nonces = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final List<Stream> streams = new ArrayList<>();
    private final List<Typing> typing = new ArrayList<>();
    private final Map<String, Map<String, Long>> blocks = new HashMap<>();
    private final Map<String, Set<String>> pushTokens = new HashMap<>();
    private final Map<String, Content> contents = new HashMap<>();
    private JsonObject lastMessage;
    private long typingCount;

    /** @param verifier the claims of an identity token the app's server part signed and that is still valid, else null */
    public MessagingServer(Function<String, JsonObject> verifier) {
        this.verifier = verifier;
    }

    /** The newest message stored, as its receivers get it. */
    public synchronized JsonObject lastMessage() {
        return lastMessage;
    }

    /** Answers one request; path is the part after /messaging/. */
    public void handle(HttpExchange ex, String path, String method) throws IOException {
        if (path.startsWith("content/")) {
            Content c;
            synchronized (this) {
                c = contents.get(path.substring("content/".length()));
            }
            if (c == null) ex.sendResponseHeaders(404, -1);
            else if (method.equals("PUT")) upload(ex, c);
            else download(ex, c);
            return;
        }
        JsonObject body = new JsonObject();
        if (method.equals("POST") || method.equals("PUT")) {
            String text = body(ex);
            JsonElement parsed = text.trim().isEmpty() ? null : new JsonParser().parse(text);
            if (parsed != null && parsed.isJsonObject()) body = parsed.getAsJsonObject();
        }
        JsonObject answer;
        synchronized (this) {
            answer = answer(ex, path, method, body);
        }
        int status = answer.has("status") ? answer.remove("status").getAsInt() : 200;
        if (status == 401 && answer.has("challenge")) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Layer nonce=\"" + answer.remove("challenge").getAsString() + "\"");
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JsonObject answer(HttpExchange ex, String path, String method, JsonObject body) throws IOException {
        String appId = ex.getRequestHeaders().getFirst("X-App-Id");
        if (appId == null || appId.isEmpty()) return error(400, HEADER_NOT_FOUND, "X-App-Id is missing.");
        long now = System.currentTimeMillis();
        for (Iterator<Long> it = nonces.values().iterator(); it.hasNext(); ) if (now - it.next() > NONCE_MILLIS) it.remove();
        JsonObject out = new JsonObject();
        if (path.equals("nonces") && method.equals("POST")) {
            out.addProperty("nonce", newNonce(now));
            return out;
        }
        if (path.equals("sessions") && method.equals("POST")) {
            JsonObject claims = verifier.apply(body.has("identity_token") ? body.get("identity_token").getAsString() : null);
            if (claims == null || !claims.has("prn")) return error(401, UNAUTHORIZED, "The identity token is not valid.");
            String nonce = claims.has("nce") && !claims.get("nce").isJsonNull() ? claims.get("nce").getAsString() : null;
            if (nonce == null || nonces.remove(nonce) == null) return error(401, NONCE_NOT_FOUND, "The identity token's nonce is unknown or used.");
            Session s = new Session();
            s.userId = claims.get("prn").getAsString();
            s.appId = appId;
            s.typingSeen = typingCount;
            String token = UUID.randomUUID().toString().replace("-", "");
            sessions.put(token, s);
            out.addProperty("session_token", token);
            out.addProperty("user_id", s.userId);
            return out;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        Session s = token == null ? null : sessions.get(token);
        if (s == null || !s.appId.equals(appId)) {
            JsonObject e = error(401, UNAUTHORIZED, "No session.");
            e.addProperty("challenge", newNonce(now));
            return e;
        }
        String user = s.userId;
        String[] parts = path.split("/");
        if (path.equals("sessions") && method.equals("DELETE")) {
            sessions.remove(token);
        } else if (path.equals("push") && method.equals("PUT")) {
            if (!pushTokens.containsKey(user)) pushTokens.put(user, new LinkedHashSet<String>());
            if (body.has("token")) pushTokens.get(user).add(body.get("token").getAsString());
        } else if (path.equals("streams") && method.equals("GET")) {
            JsonArray list = new JsonArray();
            for (Stream st : streams) if (st.appId.equals(appId) && st.members.contains(user)) list.add(render(st));
            out.add("streams", list);
        } else if (path.equals("streams") && method.equals("POST")) {
            out.add("stream", render(createStream(appId, user, body)));
        } else if (parts.length == 3 && parts[0].equals("streams") && (parts[2].equals("events") || parts[2].equals("typing"))) {
            Stream st = stream(appId, parts[1]);
            if (st == null || !st.members.contains(user)) return error(404, UNAUTHORIZED, "No such stream for this user.");
            if (parts[2].equals("typing")) {
                if (!method.equals("POST")) return error(405, UNAUTHORIZED, method + " is not allowed here.");
                typing(st, user, body, now);
            } else if (method.equals("GET")) {
                Map<String, String> q = params(ex.getRequestURI().getRawQuery());
                int from = q.containsKey("from_seq") ? Integer.parseInt(q.get("from_seq")) : 1;
                int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : Integer.MAX_VALUE;
                JsonArray list = new JsonArray();
                for (JsonObject e : st.events) if (e.get("seq").getAsInt() >= from && list.size() < limit) list.add(e);
                out.add("events", list);
            } else if (method.equals("POST")) {
                JsonObject e = postEvent(ex, st, user, body, now);
                if (e.has("error")) return e;
                JsonArray list = new JsonArray();
                list.add(e);
                out.add("events", list);
            } else {
                return error(405, UNAUTHORIZED, method + " is not allowed here.");
            }
        } else if (path.equals("contents") && method.equals("POST")) {
            long size = body.has("size") ? body.get("size").getAsLong() : -1;
            if (size < 0 || size > Integer.MAX_VALUE) return error(400, UNAUTHORIZED, "A content needs its size.");
            Content c = new Content();
            c.id = UUID.randomUUID().toString();
            c.data = new byte[(int) size];
            contents.put(c.id, c);
            JsonObject o = reference(c, ex);
            o.addProperty("uploadUrl", o.get("downloadUrl").getAsString());
            JsonArray list = new JsonArray();
            list.add(o);
            out.add("contents", list);
        } else if (path.equals("typing") && method.equals("GET")) {
            JsonArray list = new JsonArray();
            for (Iterator<Typing> it = typing.iterator(); it.hasNext(); ) {
                Typing t = it.next();
                if (now - t.time > TYPING_MILLIS) it.remove();
                else if (t.n > s.typingSeen && t.stream.members.contains(user) && !user.equals(t.event.get("senderId").getAsString())) list.add(t.event);
            }
            s.typingSeen = typingCount;
            out.add("events", list);
        } else if (parts[0].equals("policies") && parts.length >= 2 && parts[1].equals("blocks")) {
            if (!blocks.containsKey(user)) blocks.put(user, new LinkedHashMap<String, Long>());
            Map<String, Long> mine = blocks.get(user);
            String other = parts.length == 3 ? decode(parts[2]) : null;
            if (other != null && method.equals("PUT") && !mine.containsKey(other)) mine.put(other, now);
            else if (other != null && method.equals("DELETE")) mine.remove(other);
            JsonObject timestamps = new JsonObject();
            for (Map.Entry<String, Long> b : mine.entrySet()) timestamps.addProperty(b.getKey(), b.getValue());
            out.add("timestamps", timestamps);
        } else {
            return error(404, UNAUTHORIZED, "No such path: " + path);
        }
        return out;
    }

    private String newNonce(long now) {
        String nonce = UUID.randomUUID().toString();
        nonces.put(nonce, now);
        return nonce;
    }

    /** The stream the client made under this client id, or a new one with the given members and the creator. */
    private Stream createStream(String appId, String user, JsonObject body) {
        JsonElement clientId = body.get("clientId");
        for (Stream st : streams) {
            if (clientId != null && st.appId.equals(appId) && clientId.equals(st.clientId) && st.members.contains(user)) return st;
        }
        Stream st = new Stream();
        st.id = UUID.randomUUID();
        st.appId = appId;
        st.clientId = clientId;
        st.members.add(user);
        if (body.has("memberIds")) {
            for (JsonElement m : body.getAsJsonArray("memberIds")) if (!st.members.contains(m.getAsString())) st.members.add(m.getAsString());
        }
        streams.add(st);
        return st;
    }

    /** Stores a message or read receipt as the next event of the stream; sending the same client id again answers the stored one. */
    private JsonObject postEvent(HttpExchange ex, Stream st, String user, JsonObject body, long now) {
        String type = body.has("type") ? body.get("type").getAsString() : "";
        if (!type.equals("MESSAGE") && !type.equals("RECEIPT")) return error(400, UNAUTHORIZED, "Events are MESSAGE or RECEIPT.");
        JsonElement clientId = body.get("clientId");
        for (JsonObject e : st.events) {
            if (clientId != null && clientId.equals(e.get("clientId")) && user.equals(e.get("senderId").getAsString())) return e;
        }
        int target = body.has("targetSeq") ? body.get("targetSeq").getAsInt() : 0;
        if (type.equals("RECEIPT") && (target < 1 || target > st.events.size())) return error(400, UNAUTHORIZED, "No event " + target + " to mark read.");
        JsonObject e = new JsonObject();
        e.addProperty("type", type);
        e.addProperty("streamId", b64(st.id));
        if (clientId != null) e.add("clientId", clientId);
        e.addProperty("seq", st.events.size() + 1);
        e.addProperty("senderId", user);
        e.addProperty("timestamp", now);
        if (type.equals("MESSAGE")) {
            JsonArray parts = body.has("parts") ? body.getAsJsonArray("parts") : new JsonArray();
            for (JsonElement part : parts) {
                JsonObject p = part.getAsJsonObject();
                if (!p.has("content")) continue;
                JsonElement id = p.getAsJsonObject("content").get("id");
                Content c = id == null ? null : contents.get(id.getAsString());
                if (c == null || c.received < c.data.length) return error(400, UNAUTHORIZED, "A part's content is not uploaded.");
                p.add("content", reference(c, ex));
            }
            e.add("parts", parts);
            if (body.has("metadata")) e.add("metadata", body.get("metadata"));
            lastMessage = e;
        } else {
            e.addProperty("targetSeq", target);
        }
        st.events.add(e);
        return e;
    }

    /**
     * A PUT whose Content-Range names no bytes ("bytes *", then the size) asks how much arrived; a PUT
     * with bytes stores them from the start, or with "Content-Range: bytes from-last/size" from an offset
     * up to the bytes held. Bytes are kept as they arrive, so a broken upload resumes. Complete: 200;
     * else 308 with "Range: bytes=0-last byte held".
     */
    private void upload(HttpExchange ex, Content c) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        synchronized (c) {
            if (range == null || !range.startsWith("bytes */")) {
                int from = range == null ? 0 : Integer.parseInt(range.substring("bytes ".length(), range.indexOf('-')));
                if (from > c.received) {
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                c.received = from;
                InputStream in = ex.getRequestBody();
                int n;
                while (c.received < c.data.length && (n = in.read(c.data, c.received, c.data.length - c.received)) > 0) c.received += n;
            }
            if (c.received < c.data.length && c.received > 0) ex.getResponseHeaders().set("Range", "bytes=0-" + (c.received - 1));
            ex.sendResponseHeaders(c.received < c.data.length ? 308 : 200, -1);
        }
    }

    /** GET answers the uploaded content, or with "Range: bytes=from-last" that range of it (206). */
    private void download(HttpExchange ex, Content c) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        synchronized (c) {
            if (c.received < c.data.length) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            int from = 0, last = c.data.length - 1;
            if (range != null && range.startsWith("bytes=")) {
                String[] r = range.substring("bytes=".length()).split("-");
                from = Integer.parseInt(r[0]);
                if (r.length > 1) last = Math.min(last, Integer.parseInt(r[1]));
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + last + "/" + c.data.length);
            }
            if (from > last) {
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(range == null ? 200 : 206, last - from + 1);
            OutputStream out = ex.getResponseBody();
            out.write(c.data, from, last - from + 1);
            out.close();
        }
    }

    /** What a message part names its content by: id, size and the URL to fetch it. */
    private static JsonObject reference(Content c, HttpExchange ex) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("size", c.data.length);
        o.addProperty("downloadUrl", "http://" + ex.getRequestHeaders().getFirst("Host") + "/messaging/content/" + c.id);
        return o;
    }

    private void typing(Stream st, String user, JsonObject body, long now) {
        Typing t = new Typing();
        t.n = ++typingCount;
        t.time = now;
        t.stream = st;
        t.event = new JsonObject();
        t.event.addProperty("type", "TYPING");
        t.event.addProperty("streamId", b64(st.id));
        t.event.addProperty("senderId", user);
        t.event.addProperty("timestamp", now);
        t.event.add("typing", body.has("typing") ? body.get("typing") : new JsonPrimitive("STARTED"));
        typing.add(t);
    }

    private Stream stream(String appId, String id) {
        for (Stream st : streams) if (st.appId.equals(appId) && st.id.toString().equalsIgnoreCase(id)) return st;
        return null;
    }

    private static JsonObject render(Stream st) {
        JsonObject o = new JsonObject();
        o.addProperty("streamId", b64(st.id));
        if (st.clientId != null) o.add("clientId", st.clientId);
        JsonArray members = new JsonArray();
        for (String m : st.members) members.add(new JsonPrimitive(m));
        o.add("memberIds", members);
        o.addProperty("seq", st.events.size());
        return o;
    }

    private static JsonObject error(int status, int code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("error", e);
        o.addProperty("status", status);
        return o;
    }

    private static String b64(UUID id) {
        ByteBuffer b = ByteBuffer.allocate(16).putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits());
        return Base64.getEncoder().encodeToString(b.array());
    }

    private static String decode(String s) throws IOException {
        return URLDecoder.decode(s, "UTF-8");
    }

    private static Map<String, String> params(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return map;
    }

    private static String body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
