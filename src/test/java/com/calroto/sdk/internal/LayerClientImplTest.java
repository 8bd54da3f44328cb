package com.calroto.sdk.internal;

import android.os.Looper;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.changes.LayerChange;
import com.calroto.sdk.changes.LayerChangeEvent;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.listeners.LayerAuthenticationListener;
import com.calroto.sdk.listeners.LayerChangeEventListener;
import com.calroto.sdk.listeners.LayerTypingIndicatorListener;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.LayerObject;
import com.calroto.sdk.messaging.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LayerClientImplTest {
    private static final String HOST = "http://127.0.0.1:" + StubServer.PORT;
    private final List<LayerClient> clients = new ArrayList<LayerClient>();

    @Before
    public void setUp() throws Exception {
        StubServer.shared();
    }

    @After
    public void tearDown() {
        for (LayerClient client : clients) client.disconnect();
    }

    /** POSTs to the replacement server and answers the response body. */
    private static String post(String path, String contentType, String authorization, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(HOST + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", contentType);
        if (authorization != null) c.setRequestProperty("Authorization", authorization);
        OutputStream out = c.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        return bytes.toString("UTF-8");
    }

    /** Signs in to the app's server part and answers the session token (gbst). */
    private static String appSession(String email) throws Exception {
        String form = "--b\r\nContent-Disposition: form-data; name=\"credentials\"\r\n\r\nemail=" + email + "&password=password\r\n"
                + "--b\r\nContent-Disposition: form-data; name=\"provider\"\r\n\r\ngb\r\n--b--\r\n";
        String answer = post("/ua/v1/login/", "multipart/form-data; boundary=b", null, form);
        return new com.google.gson.JsonParser().parse(answer).getAsJsonObject().getAsJsonObject("data").get("gbst").getAsString();
    }

    private LayerClient newClient() {
        LayerClient client = LayerClient.newInstance(RuntimeEnvironment.application, "test-app",
                new LayerClient.Options().serverUrl(HOST + "/messaging/"));
        clients.add(client);
        return client;
    }

    private LayerClient signedIn(String email) throws Exception {
        final String gbst = appSession(email);
        final LayerClient client = newClient();
        clients.add(client);
        client.registerAuthenticationListener(new LayerAuthenticationListener() {
            public void onAuthenticated(LayerClient c, String id) {
            }

            public void onDeauthenticated(LayerClient c) {
            }

            public void onAuthenticationChallenge(LayerClient c, String nonce) {
                // The app's server signs the nonce into an identity token for its signed-in user.
                try {
                    String answer = post("/ua/v1/layer-auth/", "application/json", "GBST " + gbst, "{\"nonce\":\"" + nonce + "\"}");
                    c.answerAuthenticationChallenge(new com.google.gson.JsonParser().parse(answer).getAsJsonObject().get("identity_token").getAsString());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            public void onAuthenticationError(LayerClient c, LayerException e) {
                throw e;
            }
        });
        client.authenticate();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return client.isAuthenticated();
            }
        });
        client.connect();
        return client;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }

    @Test
    public void twoUsersExchangeAMessageAndTyping() throws Exception {
        LayerClient ann = signedIn("ada@example.org");
        final LayerClient ben = signedIn("grace@example.org");
        final List<LayerChange> benChanges = Collections.synchronizedList(new ArrayList<LayerChange>());
        ben.registerEventListener(new LayerChangeEventListener() {
            public void onEventMainThread(LayerChangeEvent event) {
                benChanges.addAll(event.getChanges());
            }
        });
        final List<String> typing = Collections.synchronizedList(new ArrayList<String>());
        ben.registerTypingIndicator(new LayerTypingIndicatorListener() {
            public void onTypingIndicator(LayerClient client, Conversation conversation, String userId, TypingIndicator indicator) {
                typing.add(userId + ":" + indicator);
            }
        });

        Conversation conversation = ann.newConversation(Arrays.asList("2"));
        final Message sent = ann.newMessage(Arrays.asList(ann.newMessagePart("hello ben")));
        conversation.send(sent);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return sent.isSent();
            }
        });

        await(new Callable<Boolean>() {
            public Boolean call() {
                return !ben.getConversations().isEmpty() && !ben.getMessages(ben.getConversations().get(0)).isEmpty();
            }
        });
        Conversation benSees = ben.getConversations().get(0);
        assertTrue(benSees.getParticipants().containsAll(Arrays.asList("1", "2")));
        Message received = ben.getMessages(benSees).get(0);
        assertEquals("1", received.getSender());
        assertEquals("text/plain", received.getMessageParts().get(0).getMimeType());
        assertEquals("hello ben", new String(received.getMessageParts().get(0).getData(), "UTF-8"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                synchronized (benChanges) {
                    for (LayerChange change : benChanges) {
                        if (change.getObjectType() == LayerObject.Type.MESSAGE && change.getChangeType() == LayerChange.Type.INSERT) return true;
                    }
                }
                return false;
            }
        });

        conversation.send(LayerTypingIndicatorListener.TypingIndicator.STARTED);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return typing.contains("1:STARTED");
            }
        });

        // Ben goes offline; what Ann sends meanwhile arrives once he is back.
        ben.disconnect();
        for (String text : Arrays.asList("are you there?", "call me")) {
            final Message m = ann.newMessage(Arrays.asList(ann.newMessagePart(text)));
            conversation.send(m);
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return m.isSent();
                }
            });
        }
        Thread.sleep(500);
        assertEquals(1, ben.getMessages(benSees).size());
        ben.connect();
        final Conversation benConversation = benSees;
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ben.getMessages(benConversation).size() == 3;
            }
        });
        assertEquals("call me", new String(ben.getMessages(benSees).get(2).getMessageParts().get(0).getData(), "UTF-8"));
    }

    @Test
    public void onlyAFreshIdentityTokenFromTheAppServerOpensASession() throws Exception {
        final String gbst = appSession("alan@example.org");
        final List<String> tokens = new ArrayList<String>();
        final List<LayerException> errors = Collections.synchronizedList(new ArrayList<LayerException>());
        LayerAuthenticationListener listener = new LayerAuthenticationListener() {
            public void onAuthenticated(LayerClient c, String id) {
            }

            public void onDeauthenticated(LayerClient c) {
            }

            public void onAuthenticationChallenge(LayerClient c, String nonce) {
                try {
                    String answer = post("/ua/v1/layer-auth/", "application/json", "GBST " + gbst, "{\"nonce\":\"" + nonce + "\"}");
                    tokens.add(new com.google.gson.JsonParser().parse(answer).getAsJsonObject().get("identity_token").getAsString());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            public void onAuthenticationError(LayerClient c, LayerException e) {
                errors.add(e);
            }
        };
        final LayerClient forger = newClient();
        forger.registerAuthenticationListener(listener);
        forger.authenticate();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return tokens.size() == 1;
            }
        });
        forger.answerAuthenticationChallenge("3");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return errors.size() == 1;
            }
        });
        final LayerClient alan = newClient();
        alan.answerAuthenticationChallenge(tokens.get(0));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return alan.isAuthenticated();
            }
        });
        assertEquals("3", alan.getAuthenticatedUserId());
        // The nonce inside the token was used up: the same token opens no second session.
        forger.answerAuthenticationChallenge(tokens.get(0));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return errors.size() == 2;
            }
        });
        assertTrue(!forger.isAuthenticated());
    }
}
