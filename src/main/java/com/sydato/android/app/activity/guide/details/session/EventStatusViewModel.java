/*
 * Turns open spaces, capacity and the waitlist flag into four mutually exclusive states that the
 * session screen can test one at a time.
 */
package com.sydato.android.app.activity.guide.details.session;

/**
 * Capacity state of a limited session. A capacity of zero or less is not known yet (the initial
 * status, until the server reports it); otherwise free spaces mean open registration, and a full
 * session either takes a waitlist or is full.
 */
public class EventStatusViewModel {
    public final int spacesRemain;
    public final int maxCapacity;
    private final boolean waitlist;

    public EventStatusViewModel(int spacesRemain, int maxCapacity, boolean waitlist) {
        this.spacesRemain = spacesRemain;
        this.maxCapacity = maxCapacity;
        this.waitlist = waitlist;
    }

    public EventStatusViewModel(EventLimitedData data) {
        this(data.getOpenSpaces(), data.getMaxCapacity(), data.getWaitList());
    }

    public boolean isInitialStatus() {
        return maxCapacity <= 0;
    }

    public boolean isOpenRegistration() {
        // Example: capacity 20 with 3 spaces left is open registration. With 0 left and the
        // waitlist on it is an open waitlist; with the waitlist off the session is full. Capacity
        // 0 is the initial status whatever the spaces.
        return !isInitialStatus() && spacesRemain > 0;
    }

    public boolean isOpenWaitlist() {
        return !isInitialStatus() && spacesRemain <= 0 && waitlist;
    }

    public boolean isEventFull() {
        return !isInitialStatus() && spacesRemain <= 0 && !waitlist;
    }
}
