/*
 * Implements Transport over HTTP. Each public method picks one of four answer shapes and goes
 * through call, which builds the request, sends it synchronously on the calling thread and parses
 * the JSON into that shape. The helper for each shape (events, authCall, syncCall, policyCall)
 * then turns an error body into a TransportException, so callers get either a usable result or an
 * exception. The only mutable state is the session token: authenticate sets it, deauthenticate
 * clears it, and call reads it on every request to attach the bearer header.
 */
package com.calroto.transport.model;

import android.util.Base64;

import com.calroto.transport.thrift.sync.Content;
import com.calroto.transport.thrift.sync.Event;
import com.calroto.transport.thrift.sync.Response;
import com.calroto.transport.util.UrlUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Talks to the messaging server with JSON over HTTP (field names as in the thrift.* classes; byte
 * ids as base64 strings, stream ids in paths as UUID text). Every request carries X-App-Id and,
 * once authenticated, "Authorization: Bearer session-token". An answer that failed carries
 * {"error": {"code", "message", "details"}}; a 401 with a WWW-Authenticate header is a challenge.
 * <pre>
 * POST   nonces                            -> {"nonce"}
 * POST   sessions {"identity_token"}        -> {"session_token", "user_id"}
 * DELETE sessions
 * PUT    push {"token"}
 * GET    streams                           -> {"streams": [Stream]}
 * POST   streams Stream                    -> {"stream": Stream}
 * GET    streams/{id}/events?from_seq&limit -> {"events": [Event]}
 * POST   streams/{id}/events Event          -> {"events": [Event with seq, timestamp]}
 * POST   streams/{id}/typing {"typing"}
 * GET    typing                            -> {"events": [TYPING Event]}
 * POST   contents {"size"}                  -> {"contents": [Content with uploadUrl, downloadUrl]}
 * GET    policies/blocks                   -> {"timestamps": {userId: epochMillis}}
 * PUT    policies/blocks/{userId}, DELETE policies/blocks/{userId} -> the same
 * </pre>
 */
public class TransportClient implements Transport {
    /**
     * Content type for every POST and PUT body; the charset tells the server the JSON text is
     * UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * One flat shape reused for all the small auth, push and typing bodies and answers. Gson skips
     * null fields by default, so each request sends only the field set on it. The snake_case names
     * must match the server's JSON keys exactly.
     */
    private static class Auth {
        String nonce;
        String identity_token;
        String session_token;
        String user_id;
        String token;
        String typing;
        com.calroto.transport.thrift.sync.Error error;
    }

    /**
     * A single client for all requests, so connections are pooled; the constructor sets its
     * timeouts.
     */
    private final OkHttpClient http = new OkHttpClient();
    /**
     * Registered for the whole ByteBuffer hierarchy, so buffers of any concrete subclass go
     * through BytesAdapter rather than Gson's reflection.
     */
    private final Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(ByteBuffer.class, new BytesAdapter()).create();
    private final URL baseUrl;
    private final String appId;
    /**
     * Volatile, so a token written by authenticate or deauthenticate is seen by call on another
     * thread; null means there is no session.
     */
    private volatile String sessionToken;

    public TransportClient(URL baseUrl, String appId) {
        this.baseUrl = baseUrl;
        this.appId = appId;
        // Connect and read both give up after 30 seconds; the resulting IOException becomes a
        // retryable TransportException in call.
        http.setConnectTimeout(30, TimeUnit.SECONDS);
        http.setReadTimeout(30, TimeUnit.SECONDS);
    }

    public boolean hasSession() {
        return sessionToken != null;
    }

    @Override
    public String requestNonce() throws TransportException {
        // An empty Auth serializes as {}, so the POST carries an empty JSON object.
        return authCall("POST", "nonces", new Auth()).nonce;
    }

    @Override
    public String authenticate(String identityToken) throws TransportException {
        Auth body = new Auth();
        body.identity_token = identityToken;
        Auth session = authCall("POST", "sessions", body);
        // The token is stored only after authCall succeeded; from then on call adds it as a bearer
        // header to every request.
        sessionToken = session.session_token;
        return session.user_id;
    }

    @Override
    public void deauthenticate() throws TransportException {
        // The token is cleared in finally, so the client drops the session locally even when the
        // DELETE fails.
        try {
            authCall("DELETE", "sessions", null);
        } finally {
            sessionToken = null;
        }
    }

    @Override
    public void setPushToken(String token) throws TransportException {
        Auth body = new Auth();
        body.token = token;
        authCall("PUT", "push", body);
    }

    @Override
    public List<SyncStream> getStreams() throws TransportException {
        List<SyncStream> streams = syncCall("GET", "streams", null).getStreams();
        // An answer without a streams field gives null, which becomes an empty list so callers can
        // iterate without a null check.
        return streams == null ? new ArrayList<SyncStream>() : streams;
    }

    @Override
    public SyncStream createStream(SyncStream stream) throws TransportException {
        // Stream's copy constructor accepts the SyncStream, so SyncStream is a Stream. Gson
        // serializes an object by its runtime class, so this copy makes it write only Stream's
        // four fields.
        com.calroto.transport.thrift.sync.Stream wire = new com.calroto.transport.thrift.sync.Stream(stream);
        return syncCall("POST", "streams", wire).getStream();
    }

    @Override
    public List<Event> getEvents(UUID streamId, int fromSeq, int limit) throws TransportException {
        // The path uses the UUID's text form, e.g. streams/{id}/events?from_seq=41&limit=50.
        return events(call("GET", "streams/" + streamId + "/events?from_seq=" + fromSeq + "&limit=" + limit, null, Response.class));
    }

    @Override
    public Event postEvent(UUID streamId, Event event) throws TransportException {
        List<Event> answer = events(call("POST", "streams/" + streamId + "/events", event, Response.class));
        // The server answers a post with a list, and its first event, the stored copy, is
        // returned. An empty list is treated like a lost answer and marked retryable.
        if (answer.isEmpty()) throw new TransportException("No event in the answer", null);
        return answer.get(0);
    }

    @Override
    public void postTyping(UUID streamId, String typing) throws TransportException {
        Auth body = new Auth();
        body.typing = typing;
        authCall("POST", "streams/" + streamId + "/typing", body);
    }

    @Override
    public List<Event> getTyping() throws TransportException {
        return events(call("GET", "typing", null, Response.class));
    }

    @Override
    public Content createContent(long size) throws TransportException {
        Content request = new Content();
        // Only size is set; id and the URLs stay null and are left out of the body.
        request.size = size;
        Set<Content> contents = syncCall("POST", "contents", request).getContents();
        if (contents == null || contents.isEmpty()) throw new TransportException("No content in the answer", null);
        // contents is a Set, so this returns whichever element iterates first.
        return contents.iterator().next();
    }

    @Override
    public Map<String, Date> getBlockedUsers() throws TransportException {
        Map<String, Date> blocked = policyCall("GET", "policies/blocks").getTimestamps();
        // A missing map becomes an immutable empty map, so callers must copy it before adding
        // entries.
        return blocked == null ? Collections.<String, Date>emptyMap() : blocked;
    }

    @Override
    public void blockUser(String userId) throws TransportException {
        policyCall("PUT", "policies/blocks/" + userId);
    }

    @Override
    public void unblockUser(String userId) throws TransportException {
        policyCall("DELETE", "policies/blocks/" + userId);
    }

    private List<Event> events(Response response) throws TransportException {
        // Shared by getEvents, postEvent and getTyping. An error body wins over any events, and a
        // missing events field becomes an empty list.
        ErrorInfo error = ErrorInfo.fromSyncError(response.error);
        if (error != null) throw new TransportException(error, false);
        return response.events == null ? new ArrayList<Event>() : response.events;
    }

    /**
     * For every Auth-shaped exchange, an error becomes a non-challenge TransportException whose
     * retry action follows the error code.
     */
    private Auth authCall(String method, String path, Auth body) throws TransportException {
        Auth answer = call(method, path, body, Auth.class);
        ErrorInfo error = ErrorInfo.fromSyncError(answer.error);
        if (error != null) throw new TransportException(error, false);
        return answer;
    }

    private SyncResponse syncCall(String method, String path, Object body) throws TransportException {
        // SyncResponse converts the wire answer into model types; a converted error stops the call
        // here.
        SyncResponse response = SyncResponse.fromSyncResponse(call(method, path, body, Response.class));
        if (response.getError() != null) throw new TransportException(response.getError(), false);
        return response;
    }

    private SyncResponse policyCall(String method, String path) throws TransportException {
        // Policy requests never pass a body, but call still sends {} for PUT because OkHttp needs
        // one.
        SyncResponse response = SyncResponse.fromPolicyResponse(
                call(method, path, null, com.calroto.transport.thrift.policy.Response.class));
        if (response.getError() != null) throw new TransportException(response.getError(), false);
        return response;
    }

    /**
     * Sends the request and parses the answer; an empty successful answer parses as a fresh
     * instance. A failed answer without an error body throws a retryable exception.
     */
    private <T> T call(String method, String path, Object body, Class<T> type) throws TransportException {
        // The request is rebuilt from the current state each time, so a token set or cleared in
        // the meantime applies to the next call.
        Request.Builder builder = new Request.Builder()
                .url(UrlUtils.appendPath(baseUrl, path))
                .header("Accept", "application/json")
                .header("X-App-Id", appId);
        // The field is read once into a local, so the check and the header use the same value even
        // if another thread changes it.
        String token = sessionToken;
        if (token != null) builder.header("Authorization", "Bearer " + token);
        // OkHttp requires a body for POST and PUT and rejects one for GET and DELETE, so a POST or
        // PUT without a body sends {}.
        boolean needsBody = "POST".equals(method) || "PUT".equals(method);
        builder.method(method, needsBody ? RequestBody.create(JSON, body == null ? "{}" : gson.toJson(body)) : null);
        try {
            com.squareup.okhttp.Response response = http.newCall(builder.build()).execute();
            // Reading the whole body as a string also releases the connection, and it happens
            // before any status check.
            String text = response.body().string();
            // The challenged flag gives RETRYABLE_CHALLENGE; a 401 without this header is handled
            // like any other failed answer below.
            if (response.code() == 401 && response.header("WWW-Authenticate") != null) {
                throw new TransportException(null, true);
            }
            // Blank text, e.g. from a 204 or an empty 200, becomes null instead of a parse
            // failure.
            T parsed = text.trim().isEmpty() ? null : gson.fromJson(text, type);
            // A successful answer with no body yields a fresh instance with every field null. The
            // constructor is made accessible because Auth is a private class.
            if (parsed == null && response.isSuccessful()) {
                Constructor<T> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            }
            // A failed answer that has no parsed error throws a retryable exception, e.g. a 503
            // whose body is {} parses to an instance with a null error and ends up here.
            if (parsed == null || (!response.isSuccessful() && !hasError(parsed))) {
                throw new TransportException("HTTP " + response.code() + " from " + path, null);
            }
            // A failed answer that carries an error is returned, not thrown, so the helper for its
            // shape can build a coded exception from it.
            return parsed;
        } catch (IOException | JsonParseException e) {
            throw new TransportException(method + " " + path + " failed: " + e.getMessage(), e);
        } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Checks the error field of whichever of the three answer shapes was parsed; any other type
     * counts as having no error.
     */
    private static boolean hasError(Object body) {
        if (body instanceof com.calroto.transport.thrift.policy.Response) {
            return ((com.calroto.transport.thrift.policy.Response) body).error != null;
        }
        if (body instanceof Response) return ((Response) body).error != null;
        return body instanceof Auth && ((Auth) body).error != null;
    }

    /** Byte ids travel as base64 strings. */
    private static class BytesAdapter implements JsonSerializer<ByteBuffer>, JsonDeserializer<ByteBuffer> {
        @Override
        public JsonElement serialize(ByteBuffer src, Type typeOfSrc, JsonSerializationContext context) {
            // Reading remaining() from a duplicate encodes only the bytes from position to limit
            // and leaves the source buffer's position unchanged.
            byte[] bytes = new byte[src.remaining()];
            src.duplicate().get(bytes);
            return new JsonPrimitive(Base64.encodeToString(bytes, Base64.NO_WRAP));
        }

        @Override
        public ByteBuffer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // Wraps a fresh array, so the buffer starts at position 0 and holds exactly the
            // decoded bytes.
            return ByteBuffer.wrap(Base64.decode(json.getAsString(), Base64.NO_WRAP));
        }
    }
}
