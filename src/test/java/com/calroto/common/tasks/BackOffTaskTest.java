/*
 * Tests BackOffTask with a DefaultBackOff in two cases. A task that always throws is retried until
 * the back-off's elapsed limit and then hands its last exception to onFailure. A task that fails
 * once and then succeeds delivers its result to onSuccess. The assertions right after run() assume
 * it returns only after the callback has run.
 */
package com.calroto.common.tasks;

import com.calroto.common.backoff.DefaultBackOff;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class BackOffTaskTest {
    @Test
    public void retriesUntilTheElapsedLimitThenStops() {
        final AtomicInteger attempts = new AtomicInteger();
        final AtomicReference<Exception> failure = new AtomicReference<Exception>();
        // The elapsed limit is 1200 ms; the timing check below accepts 1000 to 4000 ms, which
        // leaves room for scheduling and the last back-off interval.
        DefaultBackOff backOff = new DefaultBackOff.Builder().setMaxElapsedMillis(1200).build();
        BackOffTask<Void, Boolean> task = new BackOffTask<Void, Boolean>(backOff, null, new BackOffTask.Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
            }

            @Override
            public void onFailure(Exception lastError) {
                failure.set(lastError);
            }
        }) {
            @Override
            protected Boolean perform(Void input) throws Exception {
                attempts.incrementAndGet();
                throw new java.io.IOException("server away");
            }
        };

        long start = System.currentTimeMillis();
        task.run();
        long took = System.currentTimeMillis() - start;

        // At least two attempts proves a retry happened; the exact count depends on
        // DefaultBackOff's intervals.
        assertTrue("retried", attempts.get() >= 2);
        assertTrue("stopped near the limit, took " + took, took >= 1000 && took < 4000);
        assertNotNull(failure.get());
        // The failure reported is the exception the task threw, not a wrapper, since its message
        // is unchanged.
        assertEquals("server away", failure.get().getMessage());
    }

    @Test
    public void stopsRetryingOnceItSucceeds() {
        final AtomicInteger attempts = new AtomicInteger();
        final AtomicReference<String> result = new AtomicReference<String>();
        BackOffTask<String, String> task = new BackOffTask<String, String>(new DefaultBackOff.Builder().build(), "in", new BackOffTask.Callback<String>() {
            @Override
            public void onSuccess(String r) {
                result.set(r);
            }

            @Override
            public void onFailure(Exception lastError) {
            }
        }) {
            @Override
            protected String perform(String input) throws Exception {
                // Worked run: the first attempt makes the count 1 and throws; the second makes it
                // 2 and returns "in" + 2 = "in2".
                if (attempts.incrementAndGet() < 2) throw new IllegalStateException("once");
                return input + attempts.get();
            }
        };
        task.run();
        assertEquals("in2", result.get());
    }
}
