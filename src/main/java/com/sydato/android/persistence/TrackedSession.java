/*
 * A value object for one timed span, created and ended by TrackedSessionManager through the
 * package-private constructor and end.
 */
package com.sydato.android.persistence;

/**
 * One timed session: its name (uuid), when it started and, once ended, how long it lasted in
 * milliseconds.
 */
public class TrackedSession {
    private final String uuid;
    private final long startTime;
    /**
     * Zero until end is called.
     */
    private long sessionLength;

    TrackedSession(String uuid, long startTime) {
        this.uuid = uuid;
        this.startTime = startTime;
    }

    void end(long endTime) {
        // The length is end minus start in milliseconds: a start at 1000 and an end at 4500 give
        // 3500.
        sessionLength = endTime - startTime;
    }

    public String getUuid() {
        return uuid;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getSessionLength() {
        return sessionLength;
    }
}
