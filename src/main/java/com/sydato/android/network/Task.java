/*
 * Runs a task's phases across threads. queue or queueSerial calls start, which resets the shared
 * flags and runs onPreExecute on the main thread. start then hands runInBackground to the chosen
 * executor. runInBackground stores execute's result and posts the matching completion callback to
 * the main looper. cancelled and result are read and written from several threads, hence volatile.
 */
package com.sydato.android.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Background task: onPreExecute runs on the main thread, execute on a worker thread, then
 * onPostExecute (or onCancelled after cancel()) back on the main thread. A task may be queued again
 * once it has finished.
 */
public abstract class Task<T> {

    /**
     * Thrown from execute (usually through ensureNotCancelled) to stop a cancelled task early.
     */
    public static class Cancelled extends Exception {
        public Cancelled() {
            super("Task cancelled");
        }
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Threads are created as needed and reused. Daemon threads do not keep the process alive.
     */
    private static final ExecutorService PARALLEL = Executors.newCachedThreadPool(threads("Task"));
    /**
     * One thread for all serial tasks, so they run in the order they were queued.
     */
    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor(threads("SerialTask"));

    private volatile boolean cancelled;
    private volatile T result;

    /** Runs the task on the shared thread pool. */
    public void queue() {
        start(PARALLEL);
    }

    /** Runs the task on one shared worker thread, after the serial tasks queued before it. */
    public void queueSerial() {
        start(SERIAL);
    }

    /**
     * Marks the task cancelled: a running execute stops at its next ensureNotCancelled, and
     * onCancelled is posted instead of onPostExecute.
     */
    public void cancel() {
        cancelled = true;
    }

    /** Progress hook for tasks that read streams; called with the size of each chunk read. */
    public void onBytesRead(int bytesRead) {
    }

    protected abstract T execute() throws Cancelled;

    protected void onPreExecute() {
    }

    protected void onPostExecute() {
    }

    protected void onCancelled() {
    }

    protected T getResult() {
        return result;
    }

    protected boolean hasResult() {
        return result != null;
    }

    protected void ensureNotCancelled() throws Cancelled {
        if (cancelled) {
            throw new Cancelled();
        }
    }

    private void start(final Executor executor) {
        // Reset so a finished task starts fresh when queued again. This also clears any cancel
        // made before queueing.
        cancelled = false;
        result = null;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // A cancel between start and this point skips onPreExecute, but the background
                // step still runs and posts onCancelled.
                if (!cancelled) {
                    onPreExecute();
                }
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        runInBackground();
                    }
                });
            }
        });
    }

    private void runInBackground() {
        try {
            if (!cancelled) {
                result = execute();
            }
        } catch (Cancelled e) {
            // The flag is set even when Cancelled was thrown without cancel(), so onCancelled
            // runs.
            cancelled = true;
        }
        // Posted after execute returns or throws Cancelled. A cancel that arrives after execute
        // returned still switches this to onCancelled, with the result set.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    onCancelled();
                } else {
                    onPostExecute();
                }
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        // Runs at once when already on the main thread, so onPreExecute finishes before queue
        // returns there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    private static ThreadFactory threads(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name);
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}
