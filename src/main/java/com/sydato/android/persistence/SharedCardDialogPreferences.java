/*
 * Remembers in a private preferences file whether the shared-card dialog has been shown; the flag
 * only ever goes from false to true.
 */
package com.sydato.android.persistence;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedCardDialogPreferences {
    private static final String SEEN = "SEEN";
    private static final String FILE = "SHARED_CARD";
    private final SharedPreferences prefs;

    public boolean hasSeenDialog() {
        return prefs.getBoolean(SEEN, false);
    }

    public void setHasSeenDialog() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SEEN, true);
        // apply writes to disk asynchronously, but a read straight after already sees true from
        // the in-memory copy.
        editor.apply();
    }

    public SharedCardDialogPreferences(Context context) {
        this.prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}
