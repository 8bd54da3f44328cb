/*
 * Keeps per-guide and connection push flags in a private preferences file, where a missing key
 * reads as enabled. Changing a guide's flag writes it synchronously and then asks Push to refresh.
 */
package com.sydato.android.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.sydato.android.controller.Push;

/**
 * Which push messages the user wants: per guide, and for connection requests. Everything is on
 * until turned off.
 */
public class PushPreferences {
    private static final String FILE = "PUSH";
    /**
     * Guide keys take the form GUIDE_42 for guide 42.
     */
    private static final String GUIDE_PREFIX = "GUIDE_";
    private static final String CONNECTIONS = "CONNECTIONS";

    private final Context context;
    private final SharedPreferences prefs;

    public PushPreferences(Context context) {
        // The application context is kept when there is one, because it is held for Push calls
        // long after construction.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public boolean isPushEnabled(int guideId) {
        return prefs.getBoolean(GUIDE_PREFIX + guideId, true);
    }

    /**
     * Saved at once; the push channels are then resubscribed so the guide's channel follows.
     */
    public void setPushEnabled(boolean enabled, int guideId) {
        // commit rather than apply, so the write has finished before refresh runs.
        prefs.edit().putBoolean(GUIDE_PREFIX + guideId, enabled).commit();
        Push.get(context).refresh();
    }

    public boolean isConnectionPushEnabled() {
        return prefs.getBoolean(CONNECTIONS, true);
    }
}
