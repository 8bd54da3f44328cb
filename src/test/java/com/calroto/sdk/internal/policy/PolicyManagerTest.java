package com.calroto.sdk.internal.policy;

import com.calroto.sdk.internal.LayerSession;
import com.calroto.sdk.internal.persistence.SyncPersistence;
import com.calroto.sdk.policy.Policy;
import com.calroto.transport.model.TransportClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PolicyManagerTest {
    /** Blocked user id -> time of the block, as the messaging server keeps them. */
    private final Map<String, Long> serverBlocks = new ConcurrentHashMap<String, Long>();
    private final java.util.concurrent.atomic.AtomicInteger fetches = new java.util.concurrent.atomic.AtomicInteger();
    private HttpServer server;
    private URL baseUrl;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/policies/blocks", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                String path = exchange.getRequestURI().getPath();
                String userId = path.substring("/policies/blocks".length()).replace("/", "");
                if ("PUT".equals(exchange.getRequestMethod())) serverBlocks.put(userId, System.currentTimeMillis());
                if ("DELETE".equals(exchange.getRequestMethod())) serverBlocks.remove(userId);
                if ("GET".equals(exchange.getRequestMethod())) fetches.incrementAndGet();
                StringBuilder json = new StringBuilder("{\"timestamps\":{");
                for (Map.Entry<String, Long> e : serverBlocks.entrySet()) {
                    if (json.charAt(json.length() - 1) != '{') json.append(',');
                    json.append('"').append(e.getKey()).append("\":").append(e.getValue());
                }
                byte[] body = json.append("}}").toString().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        baseUrl = new URL("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private PolicyManager newManager(String userId) {
        SyncPersistence persistence = new SyncPersistence(RuntimeEnvironment.application, UUID.randomUUID(), userId);
        return new PolicyManager(new LayerSession(userId, new TransportClient(baseUrl, "app"), persistence));
    }

    private static void await(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    @Test
    public void blockAndUnblockReachTheServerAndComeBackInThePolicyList() throws Exception {
        PolicyManager alice = newManager("alice");
        // The manager fetches the server's list when made; a block made before that answer is
        // applied would be undone by it, so the test lets the first fetch land.
        await("first fetch", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return fetches.get() > 0;
            }
        });
        Thread.sleep(500);
        assertTrue(alice.blockUser(new PolicyImpl(Policy.PolicyType.BLOCK, "bob")));
        await("block on server", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return serverBlocks.containsKey("bob");
            }
        });

        // A fresh device of the same user learns the block from the server.
        final PolicyManager aliceElsewhere = newManager("alice");
        await("block fetched", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return !aliceElsewhere.getPolicies().isEmpty();
            }
        });
        Set<String> blocked = PolicyManager.toUserIds(aliceElsewhere.getPolicies());
        assertEquals(1, blocked.size());
        assertTrue(blocked.contains("bob"));

        assertTrue(alice.unblockUser(new PolicyImpl(Policy.PolicyType.BLOCK, "bob")));
        await("unblock on server", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return !serverBlocks.containsKey("bob");
            }
        });
        aliceElsewhere.runSync();
        await("unblock fetched", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return aliceElsewhere.getPolicies().isEmpty();
            }
        });
        alice.destroy();
        aliceElsewhere.destroy();
    }
}
