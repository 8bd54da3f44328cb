/*
 * Signs users in on StubServer over plain HTTP for the SDK tests. appSession posts a multipart
 * login and returns the gbst from the JSON reply, and identityToken exchanges a gbst and a nonce
 * for an identity token. transport chains both with a TransportClient's own nonce to give an
 * authenticated messaging transport. Only appSession starts the server, so it must run before
 * identityToken is used.
 */
package com.calroto.sdk.internal;

import com.calroto.transport.model.TransportClient;
import com.google.gson.JsonParser;
import com.sydato.android.GuideTestSupport;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import stubserver.StubServer;

/** Sign-in on the replacement server for the SDK tests: the app's session, its identity token, a messaging session. */
public final class StubSessions {
    public static final String HOST = "http://127.0.0.1:" + StubServer.PORT;
    public static final String MESSAGING = HOST + "/messaging/";

    private StubSessions() {
    }

    /** Signs in to the app's server part (started if need be) and answers the session token (gbst). */
    public static String appSession(String email) throws Exception {
        // Makes sure the shared server runs before the first request; the returned value is not
        // used.
        StubServer.shared();
        // A hand-built multipart body with boundary b: a credentials part with an email and
        // password pair, and a provider part gb, closed by --b--. The email is inserted as given,
        // without encoding.
        String form = "--b\r\nContent-Disposition: form-data; name=\"credentials\"\r\n\r\nemail=" + email
                + "&password=" + GuideTestSupport.SEED_PASSWORD + "\r\n"
                + "--b\r\nContent-Disposition: form-data; name=\"provider\"\r\n\r\ngb\r\n--b--\r\n";
        String answer = post("/ua/v1/login/", "multipart/form-data; boundary=b", null, form);
        // Reads data.gbst from the JSON answer; a reply that lacks data or gbst fails with an
        // exception here.
        return new JsonParser().parse(answer).getAsJsonObject().getAsJsonObject("data").get("gbst").getAsString();
    }

    /** The identity token the app's server signs for its signed-in user and the messaging server's nonce. */
    public static String identityToken(String gbst, String nonce) throws Exception {
        // The gbst travels in the Authorization header under the GBST scheme; the nonce is spliced
        // into the JSON text without escaping.
        String answer = post("/ua/v1/layer-auth/", "application/json", "GBST " + gbst, "{\"nonce\":\"" + nonce + "\"}");
        return new JsonParser().parse(answer).getAsJsonObject().get("identity_token").getAsString();
    }

    /** A transport with a messaging session of the user. */
    public static TransportClient transport(String email, String appId) throws Exception {
        String gbst = appSession(email);
        TransportClient transport = new TransportClient(new URL(MESSAGING), appId);
        // The nonce comes from this same transport, so the token answers this transport's own
        // challenge.
        transport.authenticate(identityToken(gbst, transport.requestNonce()));
        return transport;
    }

    private static String post(String path, String contentType, String authorization, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(HOST + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", contentType);
        if (authorization != null) c.setRequestProperty("Authorization", authorization);
        OutputStream out = c.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        // Statuses 400 and above read the error stream, so a failed call returns the error body as
        // text instead of throwing.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The bytes are collected first and decoded as UTF-8 once at the end, so a multi-byte
        // character split across reads stays intact.
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        return bytes.toString("UTF-8");
    }
}
