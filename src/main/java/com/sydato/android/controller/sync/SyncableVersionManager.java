/*
 * Gives local edits a version the next push will send. getNextVersion combines the highest version
 * in the local rows, supplied by a subclass, with the pushed version kept in shared preferences.
 * The clear methods reset the stored push or pull versions for this key, which forces a full push
 * or pull the next time.
 */
package com.sydato.android.controller.sync;

import android.content.Context;

import com.sydato.android.core.sync.SharedPreferencesTimestampStorage;
import com.sydato.android.core.sync.TimestampStorage;

/**
 * Versions of local edits for one edge key. A local edit is stamped with the next version, which
 * lies above every stored one and above what was already pushed, so the next push sends it.
 */
public abstract class SyncableVersionManager {

    /**
     * The edge name, such as MY_SCHEDULE_ITEM, that prefixes both stored versions.
     */
    private final String key;

    protected SyncableVersionManager(String key) {
        this.key = key;
    }

    /**
     * The highest version stored in the local rows, 0 when there is none.
     */
    public abstract long getLastReceived(Context context);

    public synchronized long getNextVersion(Context context) {
        // Example: local rows up to 120 and a push recorded at 130 give 131. Two calls with no
        // edit saved between them return the same number, even though the method is synchronized.
        return Math.max(getLastReceived(context), getUpStorage(context).getTimestamp()) + 1;
    }

    /**
     * Forgets what was pushed, so the next push sends every local row again.
     */
    public void clearLastSyncedUp(Context context) {
        // Removes only the "up:" entry for this key; the pull version stays.
        getUpStorage(context).clear();
    }

    /**
     * Forgets what was pulled, so the next pull fetches everything the server has.
     */
    public void clearLastSyncedDown(Context context) {
        getStorage(context, "down:").clear();
    }

    private TimestampStorage getUpStorage(Context context) {
        return getStorage(context, "up:");
    }

    // The same keys Edges.build gives the channels of this edge.
    private TimestampStorage getStorage(Context context, String prefix) {
        // A new storage object each call, all reading the same preferences file, so no value is
        // cached here.
        return new SharedPreferencesTimestampStorage(prefix + key,
            context.getSharedPreferences(Edges.PREFERENCE_FILE, Context.MODE_PRIVATE));
    }

}
