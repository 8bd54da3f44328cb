/*
 * Process-wide holder of the current tracker: the application sets it once at start, and senders
 * read it through getInstance().getTracker().
 */
package com.sydato.android.controller.analytics;

/**
 * Holds the tracker the application installs at start; AnalyticsTrackerUtil sends through it.
 */
public class AnalyticsTrackerFactory {

    private static final AnalyticsTrackerFactory INSTANCE = new AnalyticsTrackerFactory();

    /**
     * Volatile, so a tracker set on one thread is seen by all others; null until setTracker is
     * called.
     */
    private volatile AnalyticsTracker tracker;

    public static AnalyticsTrackerFactory getInstance() {
        return INSTANCE;
    }

    public AnalyticsTracker getTracker() {
        return tracker;
    }

    public void setTracker(AnalyticsTracker tracker) {
        this.tracker = tracker;
    }

    /**
     * Private, so INSTANCE stays the only holder.
     */
    private AnalyticsTrackerFactory() {
    }
}
