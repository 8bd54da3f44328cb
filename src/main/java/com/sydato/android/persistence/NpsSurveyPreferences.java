/*
 * Keeps a single counter in a private preferences file.
 */
package com.sydato.android.persistence;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts how often the app came to the foreground, for deciding when to ask the NPS survey.
 */
public class NpsSurveyPreferences {
    private static final String FILE = "NPS_SURVEY";
    private static final String APP_LAUNCH_COUNT = "APP_LAUNCH_COUNT";

    private final SharedPreferences prefs;

    public NpsSurveyPreferences(Context context) {
        this.prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public int getAppLaunchCount() {
        return prefs.getInt(APP_LAUNCH_COUNT, 0);
    }

    public void incrementAppLaunchCount() {
        // Reads, adds one and writes, so the first call stores 1. apply updates the in-memory
        // value at once and writes to disk in the background.
        prefs.edit().putInt(APP_LAUNCH_COUNT, getAppLaunchCount() + 1).apply();
    }
}
