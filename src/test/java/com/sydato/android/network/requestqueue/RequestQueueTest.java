/*
 * Runs RequestQueue on a StepRunner so the test decides when worker jobs run, then compares a log
 * of request callbacks. Callbacks run at once on the test thread, while worker jobs wait in a list
 * until runAll drains it in FIFO order, including jobs added during the drain. The expected logs
 * pin down three rules: both requests are pre-executed before either runs; a retry response sends
 * a request through pre-execute and execute again; a stopped queue holds requests until start.
 */
package com.sydato.android.network.requestqueue;

import static org.junit.Assert.assertEquals;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {

    /** Callbacks run at once; worker jobs wait until the test runs them. */
    private static class StepRunner implements Runner {
        /**
         * Pending worker jobs in the order they were handed over.
         */
        final List<Runnable> work = new ArrayList<>();

        @Override
        public void runOnWorkerThread(Runnable runnable) {
            work.add(runnable);
        }

        @Override
        public void runOnCallbackThread(Runnable runnable) {
            // Callbacks run inline, so they enter the log at the moment they are posted.
            runnable.run();
        }

        void runAll() {
            while (!work.isEmpty()) {
                // Each job is removed before it runs, so a job the queue adds while one runs is
                // picked up by the same loop.
                work.remove(0).run();
            }
        }
    }

    private final List<String> log = new ArrayList<>();
    private final StepRunner runner = new StepRunner();
    private final RequestQueue queue = new RequestQueue(runner);

    private class Named implements Request<String, String> {
        final String name;
        /**
         * Retry responses still to give before success; decremented on each execute.
         */
        int retries;

        Named(String name, int retries) {
            this.name = name;
            this.retries = retries;
        }

        @Override
        public void onPreExecute() {
            log.add("pre " + name);
        }

        @Override
        public Response<String, String> execute() {
            log.add("run " + name);
            // Trace with retries 1: the first execute sees 1 > 0, leaves 0 and returns retry; the
            // second sees 0 and returns success(name).
            return retries-- > 0 ? Response.<String, String>retry() : Response.<String, String>success(name);
        }

        @Override
        public void onSuccess(String data) {
            log.add("done " + data);
        }

        @Override
        public void onError(String error) {
            log.add("error " + error);
        }
    }

    @Test
    public void runsQueuedRequestsInOrder() {
        queue.queue(new Named("a", 0));
        queue.queue(new Named("b", 0));
        runner.runAll();

        assertEquals(Arrays.asList("pre a", "pre b", "run a", "done a", "run b", "done b"), log);
    }

    @Test
    public void retriesWhenTheResponseAsksForIt() {
        queue.queue(new Named("a", 1));
        runner.runAll();

        // The retry repeats onPreExecute before the second execute, and only the success reaches
        // onSuccess.
        assertEquals(Arrays.asList("pre a", "run a", "pre a", "run a", "done a"), log);
    }

    @Test
    public void stoppedQueueKeepsRequestsUntilStart() {
        queue.stop();
        queue.queue(new Named("a", 0));
        queue.queue(new Named("b", 0));
        runner.runAll();
        // While stopped, queued requests get their pre-execute call but are not executed.
        assertEquals(Arrays.asList("pre a", "pre b"), log);

        queue.start();
        runner.runAll();
        // start runs the held requests in the order they were queued.
        assertEquals(Arrays.asList("pre a", "pre b", "run a", "done a", "run b", "done b"), log);
    }
}
