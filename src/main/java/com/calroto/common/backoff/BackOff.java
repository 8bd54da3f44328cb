/*
 * Contract for retry delays: reset() begins a series, and each nextBackOffMillis() returns a wait
 * or STOP.
 */
package com.calroto.common.backoff;

/**
 * Tells a retrying caller how long to wait before the next attempt, or STOP when it should give up.
 */
public interface BackOff {
    long STOP = -1L;

    /** Starts a new series of attempts. */
    void reset();

    /** Milliseconds to wait before the next attempt, or STOP. */
    long nextBackOffMillis();
}
