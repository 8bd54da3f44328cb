/*
 * Tracks, per guide id, the timestamp of the last attendee sync in a shared preferences file, and
 * relays sync events to registered listeners. Instances are cached in a static map, so all callers
 * for one guide share the same listeners and stored timestamp.
 */
package com.sydato.android.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttendeesState {
    private static final String PREFERENCES = "ATTENDEES_SYNC";
    /**
     * Entries are added and never removed, so an instance and its listeners live as long as the
     * process.
     */
    private static final Map<Integer, AttendeesState> STATES = new HashMap<Integer,AttendeesState>();

    /**
     * Only the first call for a guide id uses its context; later calls return the cached instance
     * and ignore the context passed.
     */
    public static AttendeesState getInstance(int guideId, Context context) {
        if(!STATES.containsKey(guideId)) {
            STATES.put(guideId, new AttendeesState(context, guideId));
        }

        return STATES.get(guideId);
    }

    public interface Listener {
        public void checked();
        public void update();
    }

    private List<Listener> listeners = new ArrayList<Listener>();
    private final SharedPreferences prefs;
    /**
     * The guide id is kept as a string because it serves directly as the preference key.
     */
    private final String guideId;

    private AttendeesState(Context context, int guideId) {
        prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        this.guideId = String.valueOf(guideId);
    }

    public long getSince() {
        // Returns 0 for a guide that has never been synced or whose entry was removed.
        return prefs.getLong(guideId, 0);
    }

    /**
     * The timestamp is saved before listeners run; apply updates the in-memory preferences at
     * once, so a listener calling getSince sees the new value.
     */
    public void updated(long since) {
        setSince(since);
        for(Listener listener : listeners) {
            listener.update();
        }
    }

    public void checked() {
        for(Listener listener : listeners) {
            listener.checked();
        }
    }

    /**
     * commit writes synchronously. Listeners are not notified, and later getSince calls return 0.
     */
    public void remove() {
        prefs.edit().remove(guideId).commit();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void setSince(long since) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(guideId, since);
        edit.apply();
    }
}
