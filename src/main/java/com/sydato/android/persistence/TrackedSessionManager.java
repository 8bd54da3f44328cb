/*
 * A process-wide singleton that keeps running sessions in a map by name, along with one callback.
 * endSession removes the entry under the lock. It then computes the length and calls the callback
 * outside the lock, so the callback can call back into the manager without the lock being held.
 */
package com.sydato.android.persistence;

import java.util.HashMap;
import java.util.Map;

/**
 * Times named sessions (the app in front, a guide open, a download running). Starting a name that
 * is already running keeps the first start; ending it reports the session once to the callback.
 */
public class TrackedSessionManager {

    public interface SessionCompleteCallback {
        void onSessionComplete(TrackedSession session);
    }

    private static TrackedSessionManager instance;

    /**
     * Holds only sessions not yet ended; once a name ends, it can be started again.
     */
    private final Map<String, TrackedSession> running = new HashMap<>();
    private SessionCompleteCallback callback;

    /**
     * The one manager; a non-null callback replaces the one it reports to.
     */
    public static synchronized TrackedSessionManager getInstance(SessionCompleteCallback callback) {
        if (instance == null) {
            instance = new TrackedSessionManager();
        }
        if (callback != null) {
            instance.callback = callback;
        }
        return instance;
    }

    public synchronized void startSession(String uuid) {
        if (!running.containsKey(uuid)) {
            running.put(uuid, new TrackedSession(uuid, now()));
        }
    }

    /**
     * Does nothing for a name that is not running.
     */
    public void endSession(String uuid) {
        TrackedSession session;
        SessionCompleteCallback target;
        synchronized (this) {
            // Removing under the lock means each running session ends once, even when two threads
            // end it at the same time.
            session = running.remove(uuid);
            // The callback is read under the same lock, so a getInstance replacing it at the same
            // time is seen in a consistent state.
            target = callback;
        }
        if (session != null) {
            session.end(now());
            if (target != null) {
                target.onSessionComplete(session);
            }
        }
    }

    private static long now() {
        return System.currentTimeMillis();
    }
}
