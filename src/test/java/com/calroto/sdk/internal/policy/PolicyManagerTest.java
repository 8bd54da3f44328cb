/*
 * Tests that PolicyManager's block and unblock reach the server, and that a second manager of the
 * same user picks them up. Each manager gets its own authenticated transport and a fresh
 * SyncPersistence under a random UUID, so the two share no local state and only the server
 * connects them. The observer transport, signed in before each test, reads the server's block list
 * directly and checks independently what the managers sent.
 */
package com.calroto.sdk.internal.policy;

import com.calroto.sdk.internal.LayerSession;
import com.calroto.sdk.internal.StubSessions;
import com.calroto.sdk.internal.persistence.SyncPersistence;
import com.calroto.sdk.policy.Policy;
import com.calroto.transport.model.TransportClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Set;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PolicyManagerTest {
    private static final String APP = "policy-test";
    private TransportClient observer;

    @Before
    public void signIn() throws Exception {
        // The observer is signed in as the managers' user, so getBlockedUsers shows that user's
        // blocks.
        observer = StubSessions.transport("linus@example.org", APP);
    }

    private boolean serverBlocks(String userId) throws Exception {
        // The blocked-users map is keyed by user id; only presence is checked, not the value.
        return observer.getBlockedUsers().containsKey(userId);
    }

    private PolicyManager newManager() throws Exception {
        TransportClient transport = StubSessions.transport("linus@example.org", APP);
        // A random UUID per manager keeps each one's stored state apart; "4" is given as the user
        // id to both the persistence and the session.
        SyncPersistence persistence = new SyncPersistence(RuntimeEnvironment.application, UUID.randomUUID(), "4");
        return new PolicyManager(new LayerSession("4", transport, persistence));
    }

    /**
     * No looper is idled here, unlike the other tests' await. It checks every 20 ms for up to 5 s
     * and names the awaited step in the timeout message.
     */
    private static void await(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    @Test
    public void blockAndUnblockReachTheServerAndComeBackInThePolicyList() throws Exception {
        PolicyManager linus = newManager();
        // The manager fetches the server's list when made; a block made before that answer is
        // applied would be undone by it, so the test lets the first fetch land.
        Thread.sleep(1000);
        // The returned flag is asserted true before the server side is polled separately.
        assertTrue(linus.blockUser(new PolicyImpl(Policy.PolicyType.BLOCK, "1")));
        await("block on server", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() throws Exception {
                return serverBlocks("1");
            }
        });

        // A fresh device of the same user learns the block from the server.
        final PolicyManager linusElsewhere = newManager();
        await("block fetched", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !linusElsewhere.getPolicies().isEmpty();
            }
        });
        // toUserIds reduces the policies to their user ids; a set of exactly one, "1", shows the
        // block arrived once.
        Set<String> blocked = PolicyManager.toUserIds(linusElsewhere.getPolicies());
        assertEquals(1, blocked.size());
        assertTrue(blocked.contains("1"));

        assertTrue(linus.unblockUser(new PolicyImpl(Policy.PolicyType.BLOCK, "1")));
        await("unblock on server", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !serverBlocks("1");
            }
        });
        // runSync makes the second manager fetch the list again so that it can see the removal;
        // its first fetch happened when it was made.
        linusElsewhere.runSync();
        await("unblock fetched", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() throws Exception {
                return linusElsewhere.getPolicies().isEmpty();
            }
        });
        linus.destroy();
        linusElsewhere.destroy();
    }
}
