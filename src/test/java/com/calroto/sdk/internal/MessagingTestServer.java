package com.calroto.sdk.internal;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A minimal in-memory messaging server for the client tests, speaking TransportClient's protocol.
 * It trusts the identity token as the user id.
 */
class MessagingTestServer {
    private final HttpServer server;
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final List<JsonObject> streams = new ArrayList<JsonObject>();
    private final Map<String, List<JsonObject>> events = new HashMap<String, List<JsonObject>>();
    private final List<JsonObject> typing = new ArrayList<JsonObject>();

    MessagingTestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                synchronized (MessagingTestServer.this) {
                    answer(exchange);
                }
            }
        });
        server.start();
    }

    String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring(1);
        String query = exchange.getRequestURI().getQuery();
        JsonObject body = new JsonObject();
        if ("POST".equals(method) || "PUT".equals(method)) {
            JsonElement parsed = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            if (parsed.isJsonObject()) body = parsed.getAsJsonObject();
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String user = auth == null ? null : sessions.get(auth.substring("Bearer ".length()));
        JsonObject out = new JsonObject();
        String[] parts = path.split("/");
        if (path.equals("nonces")) {
            out.addProperty("nonce", UUID.randomUUID().toString());
        } else if (path.equals("sessions") && "POST".equals(method)) {
            String token = UUID.randomUUID().toString();
            sessions.put(token, body.get("identity_token").getAsString());
            out.addProperty("session_token", token);
            out.addProperty("user_id", body.get("identity_token").getAsString());
        } else if (user == null) {
            send(exchange, 401, "{\"error\":{\"code\":12,\"message\":\"no session\"}}");
            return;
        } else if (path.equals("streams") && "GET".equals(method)) {
            JsonArray list = new JsonArray();
            for (JsonObject s : streams) {
                if (members(s).contains(user)) list.add(s);
            }
            out.add("streams", list);
        } else if (path.equals("streams")) {
            JsonObject stream = null;
            for (JsonObject s : streams) {
                if (s.get("clientId").equals(body.get("clientId"))) stream = s;
            }
            if (stream == null) {
                stream = new JsonObject();
                UUID id = UUID.randomUUID();
                stream.addProperty("streamId", b64(id));
                stream.add("clientId", body.get("clientId"));
                stream.add("memberIds", body.get("memberIds"));
                stream.addProperty("seq", 0);
                streams.add(stream);
                events.put(id.toString(), new ArrayList<JsonObject>());
            }
            out.add("stream", stream);
        } else if (parts.length == 3 && parts[0].equals("streams") && parts[2].equals("events")) {
            List<JsonObject> list = events.get(parts[1]);
            JsonArray answer = new JsonArray();
            if ("GET".equals(method)) {
                int from = Integer.parseInt(query.replaceAll(".*from_seq=(\\d+).*", "$1"));
                int limit = Integer.parseInt(query.replaceAll(".*limit=(\\d+).*", "$1"));
                for (JsonObject e : list) {
                    if (e.get("seq").getAsInt() >= from && answer.size() < limit) answer.add(e);
                }
            } else {
                JsonObject stored = null;
                for (JsonObject e : list) {
                    if (e.get("clientId").equals(body.get("clientId"))) stored = e;
                }
                if (stored == null) {
                    stored = body;
                    stored.addProperty("seq", list.size() + 1);
                    stored.addProperty("timestamp", System.currentTimeMillis());
                    stored.addProperty("senderId", user);
                    list.add(stored);
                    for (JsonObject s : streams) {
                        if (s.get("streamId").getAsString().equals(b64(UUID.fromString(parts[1])))) s.addProperty("seq", list.size());
                    }
                }
                answer.add(stored);
            }
            out.add("events", answer);
        } else if (parts.length == 3 && parts[2].equals("typing")) {
            JsonObject t = new JsonObject();
            t.addProperty("type", "TYPING");
            t.addProperty("streamId", b64(UUID.fromString(parts[1])));
            t.addProperty("senderId", user);
            t.add("typing", body.get("typing"));
            t.addProperty("timestamp", System.currentTimeMillis());
            typing.add(t);
        } else if (path.equals("typing")) {
            JsonArray answer = new JsonArray();
            for (JsonObject t : typing) {
                if (System.currentTimeMillis() - t.get("timestamp").getAsLong() < 5000) answer.add(t);
            }
            out.add("events", answer);
        } else if (path.startsWith("policies")) {
            out.add("timestamps", new JsonObject());
        }
        send(exchange, 200, new Gson().toJson(out));
    }

    private static List<String> members(JsonObject stream) {
        List<String> list = new ArrayList<String>();
        for (JsonElement m : stream.getAsJsonArray("memberIds")) list.add(m.getAsString());
        return list;
    }

    private static String b64(UUID id) {
        ByteBuffer b = ByteBuffer.allocate(16).putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits());
        return Base64.getEncoder().encodeToString(b.array());
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
