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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LayerClientImplTest {
    private MessagingTestServer server;
    private final List<LayerClient> clients = new ArrayList<LayerClient>();

    @Before
    public void setUp() throws Exception {
        server = new MessagingTestServer();
    }

    @After
    public void tearDown() {
        for (LayerClient client : clients) client.disconnect();
        server.stop();
    }

    private LayerClient signedIn(final String userId) throws Exception {
        final LayerClient client = LayerClient.newInstance(RuntimeEnvironment.application, "test-app",
                new LayerClient.Options().serverUrl(server.url()));
        clients.add(client);
        client.registerAuthenticationListener(new LayerAuthenticationListener() {
            public void onAuthenticated(LayerClient c, String id) {
            }

            public void onDeauthenticated(LayerClient c) {
            }

            public void onAuthenticationChallenge(LayerClient c, String nonce) {
                // The app's server would sign the nonce; the test server takes the user id.
                c.answerAuthenticationChallenge(userId);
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
        LayerClient ann = signedIn("ann");
        final LayerClient ben = signedIn("ben");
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

        Conversation conversation = ann.newConversation(Arrays.asList("ben"));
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
        assertTrue(benSees.getParticipants().containsAll(Arrays.asList("ann", "ben")));
        Message received = ben.getMessages(benSees).get(0);
        assertEquals("ann", received.getSender());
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
                return typing.contains("ann:STARTED");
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
}
