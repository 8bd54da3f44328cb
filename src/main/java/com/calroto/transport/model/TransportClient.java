package com.calroto.transport.model;

import com.calroto.transport.util.UrlUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Talks to the messaging server with JSON over HTTP. Every request carries the app id
 * (X-App-Id) and, once set, the session token (Authorization: Bearer). Policies:
 * GET policies/blocks, PUT and DELETE policies/blocks/{userId}; each answers a policy Response
 * ({"timestamps": {userId: epochMillis}} or {"error": {"code", "message", "details"}}).
 * A 401 with a WWW-Authenticate header is a challenge.
 */
public class TransportClient implements Transport {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient http = new OkHttpClient();
    private final Gson gson = new Gson();
    private final URL baseUrl;
    private final String appId;
    private volatile String sessionToken;

    public TransportClient(URL baseUrl, String appId) {
        this.baseUrl = baseUrl;
        this.appId = appId;
        http.setConnectTimeout(30, TimeUnit.SECONDS);
        http.setReadTimeout(30, TimeUnit.SECONDS);
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    @Override
    public Map<String, Date> getBlockedUsers() throws TransportException {
        return policyCall("GET", "policies/blocks").getTimestamps();
    }

    @Override
    public void blockUser(String userId) throws TransportException {
        policyCall("PUT", "policies/blocks/" + userId);
    }

    @Override
    public void unblockUser(String userId) throws TransportException {
        policyCall("DELETE", "policies/blocks/" + userId);
    }

    private SyncResponse policyCall(String method, String path) throws TransportException {
        com.calroto.transport.thrift.policy.Response body =
                call(method, path, com.calroto.transport.thrift.policy.Response.class);
        SyncResponse response = SyncResponse.fromPolicyResponse(body);
        if (response.getError() != null) throw new TransportException(response.getError(), false);
        return response;
    }

    private <T> T call(String method, String path, Class<T> type) throws TransportException {
        Request.Builder builder = new Request.Builder()
                .url(UrlUtils.appendPath(baseUrl, path))
                .header("Accept", "application/json")
                .header("X-App-Id", appId);
        if (sessionToken != null) builder.header("Authorization", "Bearer " + sessionToken);
        builder.method(method, "PUT".equals(method) ? RequestBody.create(JSON, "{}") : null);
        try {
            Response response = http.newCall(builder.build()).execute();
            String text = response.body().string();
            if (response.code() == 401 && response.header("WWW-Authenticate") != null) {
                throw new TransportException(null, true);
            }
            T parsed = text.isEmpty() ? null : gson.fromJson(text, type);
            if (parsed == null && response.isSuccessful()) return newInstance(type);
            if (parsed == null || (!response.isSuccessful() && !hasError(parsed))) {
                throw new TransportException("HTTP " + response.code() + " from " + path, null);
            }
            return parsed;
        } catch (IOException | JsonSyntaxException e) {
            throw new TransportException(method + " " + path + " failed: " + e.getMessage(), e);
        }
    }

    private static boolean hasError(Object body) {
        return body instanceof com.calroto.transport.thrift.policy.Response
                && ((com.calroto.transport.thrift.policy.Response) body).error != null;
    }

    private static <T> T newInstance(Class<T> type) {
        try {
            return type.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
