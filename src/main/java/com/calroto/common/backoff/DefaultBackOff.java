/*
 * Computes growing, randomized retry waits within a time limit. reset() returns the interval to
 * its initial value and restarts the clock. Each nextBackOffMillis() reads the elapsed time, draws
 * a wait around the current interval, then grows the interval. Both methods are synchronized
 * because they share that state.
 */
package com.calroto.common.backoff;

import java.util.Random;

/**
 * Exponential back-off: each wait grows by the multiplier up to the maximum interval, jittered by
 * the randomization factor, and STOP once the time since reset() passes the maximum elapsed time.
 */
public class DefaultBackOff implements BackOff {
    private final long initialIntervalMillis;
    private final long maxIntervalMillis;
    private final long maxElapsedMillis;
    private final double multiplier;
    private final double randomizationFactor;
    private final Random random = new Random();

    private long currentIntervalMillis;
    private long startNanos;

    private DefaultBackOff(Builder builder) {
        this.initialIntervalMillis = builder.initialIntervalMillis;
        this.maxIntervalMillis = builder.maxIntervalMillis;
        this.maxElapsedMillis = builder.maxElapsedMillis;
        this.multiplier = builder.multiplier;
        this.randomizationFactor = builder.randomizationFactor;
        // The clock starts at construction, even if the caller never calls reset().
        reset();
    }

    @Override
    public synchronized void reset() {
        currentIntervalMillis = initialIntervalMillis;
        startNanos = System.nanoTime();
    }

    @Override
    public synchronized long nextBackOffMillis() {
        long elapsed = (System.nanoTime() - startNanos) / 1000000L;
        // Returns STOP once strictly more than maxElapsedMillis have passed since reset(); the
        // default limit is 15 minutes.
        if (elapsed > maxElapsedMillis) return STOP;

        double delta = randomizationFactor * currentIntervalMillis;
        // The wait is uniform over roughly interval minus delta to interval plus delta. With 500
        // ms and factor 0.5, delta is 250 and the wait falls between 250 and 750.
        long wait = (long) (currentIntervalMillis - delta + random.nextDouble() * (2 * delta + 1));
        // The interval grows by the multiplier until it reaches the cap, then stays there: 500,
        // 750, 1125 and so on, and from 40000 (60000 / 1.5) onward it is 60000.
        if (currentIntervalMillis >= maxIntervalMillis / multiplier) {
            currentIntervalMillis = maxIntervalMillis;
        } else {
            currentIntervalMillis = (long) (currentIntervalMillis * multiplier);
        }
        // Never wait past the elapsed limit: the last attempt lands on it.
        return Math.max(0L, Math.min(wait, maxElapsedMillis - elapsed));
    }

    public static class Builder {
        private long initialIntervalMillis = 500L;
        private long maxIntervalMillis = 60000L;
        private long maxElapsedMillis = 15 * 60000L;
        private double multiplier = 1.5;
        private double randomizationFactor = 0.5;

        public Builder setMaxElapsedMillis(long maxElapsedMillis) {
            this.maxElapsedMillis = maxElapsedMillis;
            return this;
        }

        public DefaultBackOff build() {
            return new DefaultBackOff(this);
        }
    }
}
