/*
 * End-to-end tests of LayerClient against StubSessions' server under Robolectric. A client is
 * signed in in four steps: fetch an app session, answer the authentication challenge with an
 * identity token the app server signs for the nonce, wait for isAuthenticated, then connect. The
 * first test sends a message, a read receipt and a typing indicator between two users, and checks
 * delivery after the recipient reconnects. The second checks that only a valid, unused identity
 * token authenticates. await pumps the main looper because listeners run there.
 */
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
import com.calroto.transport.model.SyncStream;
import com.calroto.transport.model.TransportClient;
import com.calroto.transport.thrift.sync.Event;
import com.calroto.transport.util.UuidBytes;

import org.junit.After;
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
    /**
     * Every client the tests make is kept here so tearDown can disconnect them, even when an
     * assertion fails midway.
     */
    private final List<LayerClient> clients = new ArrayList<LayerClient>();

    @After
    public void tearDown() {
        for (LayerClient client : clients) client.disconnect();
    }

    private LayerClient newClient() {
        // All clients use the same app id and StubSessions' messaging URL, so the clients of one
        // test meet on one server.
        LayerClient client = LayerClient.newInstance(RuntimeEnvironment.application, "test-app",
                new LayerClient.Options().serverUrl(StubSessions.MESSAGING));
        clients.add(client);
        return client;
    }

    private LayerClient signedIn(String email) throws Exception {
        // The app session is fetched first because the challenge answer below needs it to obtain
        // an identity token.
        final String gbst = StubSessions.appSession(email);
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
                    c.answerAuthenticationChallenge(StubSessions.identityToken(gbst, nonce));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            public void onAuthenticationError(LayerClient c, LayerException e) {
                // An authentication error is rethrown, not ignored, so it does not show up only as
                // an await timeout.
                throw e;
            }
        });
        // authenticate starts the challenge and the listener above answers it; connect runs only
        // after isAuthenticated turns true.
        client.authenticate();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return client.isAuthenticated();
            }
        });
        client.connect();
        return client;
    }

    /**
     * Polls every 50 ms for up to 15 s. Each round first idles the main looper so that callbacks
     * posted by the clients run before the condition is checked. The deadline is tested after the
     * condition, so a condition that holds at the deadline still passes.
     */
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

        // Only the other user's id "2" is given; the recipient's check below expects the sender's
        // "1" among the participants as well.
        Conversation conversation = ann.newConversation(Arrays.asList("2"));
        final Message sent = ann.newMessage(Arrays.asList(ann.newMessagePart("hello ben")));
        conversation.send(sent);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return sent.isSent();
            }
        });

        // Waits until the recipient has a conversation holding at least one message; both must
        // exist before the get(0) calls below can index them.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !ben.getConversations().isEmpty() && !ben.getMessages(ben.getConversations().get(0)).isEmpty();
            }
        });
        Conversation benSees = ben.getConversations().get(0);
        // containsAll ignores order and any extra participants.
        assertTrue(benSees.getParticipants().containsAll(Arrays.asList("1", "2")));
        Message received = ben.getMessages(benSees).get(0);
        assertEquals("1", received.getSender());
        assertEquals("text/plain", received.getMessageParts().get(0).getMimeType());
        // Part data is raw bytes, decoded as UTF-8 to compare with the sent text; the MIME type
        // check shows newMessagePart(String) made a text/plain part.
        assertEquals("hello ben", new String(received.getMessageParts().get(0).getData(), "UTF-8"));
        // The change listener runs on the main thread, so this idles the looper until a MESSAGE
        // INSERT has been delivered. benChanges is locked while it is iterated because the
        // listener adds to it.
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

        // Ben's read mark reaches the server in Ann's conversation, for her devices to fetch.
        received.markAsRead();
        // A separate transport signed in as the sender reads the server's event streams directly
        // and acts as another of the sender's devices.
        final TransportClient annElsewhere = StubSessions.transport("ada@example.org", "test-app");
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (SyncStream stream : annElsewhere.getStreams()) {
                    for (Event e : annElsewhere.getEvents(UuidBytes.toUuid(stream.getStreamIdBytes()), 1, 50)) {
                        // Matches a RECEIPT event from user "2" whose target sequence is 1, the
                        // first message sent in the conversation.
                        if (Event.RECEIPT.equals(e.type) && "2".equals(e.senderId) && e.targetSeq == 1) return true;
                    }
                }
                return false;
            }
        });

        // The typing indicator goes through the conversation, not a message; the recipient's
        // listener records it as sender id and indicator, "1:STARTED".
        conversation.send(LayerTypingIndicatorListener.TypingIndicator.STARTED);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return typing.contains("1:STARTED");
            }
        });

        // Ben goes offline; what Ann sends meanwhile arrives once he is back.
        ben.disconnect();
        // Each message is awaited until isSent, so both are on the server before the recipient
        // reconnects.
        for (String text : Arrays.asList("are you there?", "call me")) {
            final Message m = ann.newMessage(Arrays.asList(ann.newMessagePart(text)));
            conversation.send(m);
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return m.isSent();
                }
            });
        }
        // After half a second the recipient still holds only the first message, which shows that
        // nothing arrived while it was disconnected.
        Thread.sleep(500);
        assertEquals(1, ben.getMessages(benSees).size());
        ben.connect();
        final Conversation benConversation = benSees;
        // After reconnecting, the two missed messages are fetched: 1 + 2 = 3, with "call me" last
        // as it was sent last.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ben.getMessages(benConversation).size() == 3;
            }
        });
        assertEquals("call me", new String(ben.getMessages(benSees).get(2).getMessageParts().get(0).getData(), "UTF-8"));
    }

    @Test
    public void onlyAFreshIdentityTokenFromTheAppServerOpensASession() throws Exception {
        // One app session serves both clients. Each challenge the listener receives is turned into
        // a token and stored in arrival order, but not answered.
        final String gbst = StubSessions.appSession("alan@example.org");
        final List<String> tokens = new ArrayList<String>();
        final List<LayerException> errors = Collections.synchronizedList(new ArrayList<LayerException>());
        LayerAuthenticationListener listener = new LayerAuthenticationListener() {
            public void onAuthenticated(LayerClient c, String id) {
            }

            public void onDeauthenticated(LayerClient c) {
            }

            public void onAuthenticationChallenge(LayerClient c, String nonce) {
                try {
                    tokens.add(StubSessions.identityToken(gbst, nonce));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            public void onAuthenticationError(LayerClient c, LayerException e) {
                errors.add(e);
            }
        };
        // This client's nonce yields tokens[0], which it holds back; it answers with a bare "3"
        // instead, and that must raise exactly one authentication error.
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
        // A client that never asked for a nonce answers with the first client's token and becomes
        // user "3", so the identity comes from the token, not from which client started the
        // challenge.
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
        // The rejected reuse leaves the first client unauthenticated.
        assertTrue(!forger.isAuthenticated());
    }
}
