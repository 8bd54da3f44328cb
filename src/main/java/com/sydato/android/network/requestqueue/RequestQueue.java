/*
 * Runs requests through a pluggable Runner. Each queued request first has its onPreExecute
 * dispatched through the callback thread. It then either goes to the worker thread or, while the
 * queue is stopped, waits in a FIFO standby list until start drains it. The worker-side
 * RequestRunnable reads the Response and posts success, an error, a retry or an exception back to
 * the callback thread. Sticky ApiRequestStarted and ApiRequestFinished events go to the EventBus
 * when the matching callback runnables are constructed, not when they run.
 */
package com.sydato.android.network.requestqueue;

import com.sydato.android.messaging.event.ApiRequestFinished;
import com.sydato.android.messaging.event.ApiRequestStarted;
import com.sydato.android.util.RequestQueueUtil;

import de.greenrobot.event.EventBus;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class RequestQueue {
    private final Runner runner;
    private final Queue<Request> standby = new LinkedBlockingQueue<>();
    /**
     * Starts true, so a new queue executes at once; stop only affects requests queued afterwards,
     * not ones already handed to the worker.
     */
    private boolean running = true;

    public RequestQueue() {
        this.runner = new DefaultRunner();
    }

    public RequestQueue(Runner runner) {
        this.runner = runner;
    }

    /**
     * onPreExecute is dispatched before the running check, so it happens even for requests that
     * end up in standby; a retry passes through here again and so repeats onPreExecute and
     * ApiRequestStarted.
     */
    public void queue(final Request request) {
        this.postAndWaitForPreExecute(request);

        if (this.running) {
            this.execute(request);
        } else {
            this.addToStandby(request);
        }
    }

    public void start() {
        this.running = true;

        // Drains standby in insertion order, calling execute once per request.
        this.queueStandby();
    }

    public void stop() {
        this.running = false;
    }

    /**
     * Drops standby requests without calling any of their callbacks; requests already executing
     * are unaffected.
     */
    public void clear() {
        this.standby.clear();
    }

    public boolean isRunning() {
        return this.running;
    }

    protected void postSuccess(Object data, Request request) {
        this.runner.runOnCallbackThread(new OnSuccess(data, request));
    }

    protected void postError(Object error, Request request) {
        this.runner.runOnCallbackThread(new OnError(error, request));
    }

    /**
     * No retry count or delay is kept here; the Response returned by the Request alone decides
     * when retries stop.
     */
    protected void retry(Request request) {
        this.queue(request);
    }

    protected void execute(Request request) {
        this.runner.runOnWorkerThread(new RequestRunnable(request));
    }

    protected void addToStandby(Request request) {
        this.standby.add(request);
    }

    private void postAndWaitForPreExecute(Request request) {
        RequestQueueUtil.waitForRunnableOnCallbackThread(new PreExecute(request), this.runner);
    }

    private void postException(RuntimeException exception) {
        this.runner.runOnCallbackThread(new RunnableException(exception));
    }

    private void queueStandby() {
        while (!this.standby.isEmpty()) {
            this.execute(this.standby.poll());
        }
    }

    private class RequestRunnable implements Runnable {
        private final Request request;

        @Override
        public void run() {
            Response response = this.request.execute();

            // Checks run in priority order: data wins over retry, and retry over error; a response
            // with none of the three posts nothing, so no ApiRequestFinished is sent for it.
            if (response == null) {
                // A null response becomes a NullPointerException that RunnableException throws on
                // the callback thread.
                RequestQueue.this.postException(new NullPointerException());
            } else if (response.hasData()) {
                RequestQueue.this.postSuccess(response.getData(), this.request);
            } else if (response.shouldRetry()) {
                RequestQueue.this.retry(this.request);
            } else if (response.hasError()) {
                RequestQueue.this.postError(response.getError(), this.request);
            }
        }

        private RequestRunnable(Request request) {
            this.request = request;
        }
    }

    private static class RunnableException implements Runnable {
        private final RuntimeException exception;

        @Override
        public void run() {
            throw this.exception;
        }

        private RunnableException(RuntimeException exception) {
            this.exception = exception;
            // Posted when the runnable is built on the worker thread, before the exception is
            // thrown on the callback thread.
            EventBus.getDefault().postSticky(new ApiRequestFinished());
        }
    }

    private static class OnError implements Runnable {
        private final Object error;
        private final Request request;

        @Override
        public void run() {
            this.request.onError(this.error);
        }

        private OnError(Object error, Request request) {
            this.error = error;
            this.request = request;
            EventBus.getDefault().postSticky(new ApiRequestFinished());
        }
    }

    private static class OnSuccess implements Runnable {
        private final Object data;
        private final Request request;

        @Override
        public void run() {
            this.request.onSuccess(this.data);
        }

        private OnSuccess(Object data, Request request) {
            this.data = data;
            this.request = request;
            EventBus.getDefault().postSticky(new ApiRequestFinished());
        }
    }

    private static class PreExecute implements Runnable {
        private final Request request;

        @Override
        public void run() {
            this.request.onPreExecute();
        }

        private PreExecute(Request request) {
            this.request = request;
            // Posted on the thread calling queue, as PreExecute is constructed and before
            // onPreExecute runs.
            EventBus.getDefault().postSticky(new ApiRequestStarted());
        }
    }
}
