/*
 * Retries an operation with waits from a BackOff until it succeeds, the back-off gives up, or the
 * task is cancelled. run() resets the back-off and calls perform(input). On an exception it asks
 * for the next wait and sleeps, and the callback hears at most one outcome.
 */
package com.calroto.common.tasks;

import com.calroto.common.backoff.BackOff;

/**
 * Runs perform(input) until it returns without throwing, waiting between attempts as the back-off
 * says; gives up when the back-off answers STOP or the task is cancelled.
 */
public abstract class BackOffTask<I, O> implements Runnable {
    public interface Callback<O> {
        void onSuccess(O result);

        void onFailure(Exception lastError);
    }

    private final BackOff backOff;
    private final I input;
    private final Callback<O> callback;
    private volatile boolean cancelled;
    /**
     * The thread inside run(), kept so cancel(true) can interrupt its sleep or attempt.
     */
    private volatile Thread runner;

    public BackOffTask(BackOff backOff, I input, Callback<O> callback) {
        this.backOff = backOff;
        this.input = input;
        this.callback = callback;
    }

    protected abstract O perform(I input) throws Exception;

    /** Stops further attempts; with mayInterrupt a wait or attempt in progress is interrupted. */
    public final void cancel(boolean mayInterrupt) {
        cancelled = true;
        Thread t = runner;
        if (mayInterrupt && t != null) t.interrupt();
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    @Override
    public final void run() {
        runner = Thread.currentThread();
        try {
            backOff.reset();
            // A task cancelled before it starts, or between attempts, ends without calling the
            // callback.
            while (!cancelled) {
                try {
                    O result = perform(input);
                    // A result that arrives after cancel() is dropped.
                    if (callback != null && !cancelled) callback.onSuccess(result);
                    return;
                } catch (Exception e) {
                    long wait = backOff.nextBackOffMillis();
                    if (wait == BackOff.STOP || cancelled) {
                        if (callback != null) callback.onFailure(e);
                        return;
                    }
                    try {
                        Thread.sleep(wait);
                    } catch (InterruptedException ie) {
                        // An interrupted wait, as from cancel(true), ends the task and reports the
                        // last error.
                        if (callback != null) callback.onFailure(e);
                        return;
                    }
                }
            }
        } finally {
            runner = null;
            // Clears any interrupt that cancel() left on the thread, so a pool thread does not
            // carry it into its next task.
            Thread.interrupted();
        }
    }
}
