/*
 * Saves one setup state number in its own private preferences file and builds the broadcast key
 * for a guide.
 */
package com.sydato.android.persistence;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Progress of linking the user's MapYourShow account for schedule sync: 0 not set up,
 * 1 setting up, 2 ready to sync, 3 syncing.
 */
public class MysSessionState {
    private static final String FILE = "MYS_SESSION";
    private static final String SETUP_STATE = "SETUP_STATE";

    private final SharedPreferences prefs;

    public MysSessionState(Context context) {
        this.prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * The broadcast message that tells a guide's screens the setup state changed.
     */
    public static String makeChangeEventKey(int guideId) {
        // Example: guide 42 gives MYS_SESSION_STATE_42, while the saved state itself is one value
        // shared by all guides.
        return "MYS_SESSION_STATE_" + guideId;
    }

    public int getSetupState() {
        // 0 when nothing has been saved yet.
        return prefs.getInt(SETUP_STATE, 0);
    }

    public void setSetupState(int state) {
        // commit writes to disk before it returns.
        prefs.edit().putInt(SETUP_STATE, state).commit();
    }
}
