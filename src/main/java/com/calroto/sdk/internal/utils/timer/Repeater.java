/*
 * Thin wrapper around scheduleAtFixedRate; all three control methods synchronize on the repeater,
 * so start and stop from different threads see the same future.
 */
package com.calroto.sdk.internal.utils.timer;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** Runs run() on the given executor every period until stopped. */
public abstract class Repeater implements Runnable {
    private final ScheduledExecutorService executor;
    private ScheduledFuture<?> future;

    public Repeater(ScheduledExecutorService executor) {
        this.executor = executor;
    }

    /** Starts repeating every periodMillis, the first run after one period; no-op when running. */
    public final synchronized void start(long periodMillis) {
        if (isRunning()) return;
        future = executor.scheduleAtFixedRate(this, periodMillis, periodMillis, TimeUnit.MILLISECONDS);
    }

    public final synchronized void stop() {
        // cancel(false) lets a run already in progress finish.
        if (future != null) future.cancel(false);
        future = null;
    }

    public final synchronized boolean isRunning() {
        // isDone turns true after cancel and also after a run throws, since the executor then
        // stops the schedule, so start can begin again.
        return future != null && !future.isDone();
    }
}
