package com.sydato.android.persistence;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores which map the user was last viewing per guide in local shared preferences.
 */
public class MapPreferences {
    private static final String PREFERENCE_NAME = "MAP";

    private final String key;
    private final SharedPreferences preferences;

    /**
     * Returns -1 when no map has been saved for this guide.
     */
    public long getMapPreference() {
        return preferences.getLong(key, -1);
    }

    public void saveMapPreference(long mapId) {
        final SharedPreferences.Editor edit = preferences.edit();

        edit.putLong(key, mapId);
        //commit() blocks the UI thread; apply() writes asynchronously.
        edit.apply();
    }

    /**
     * One preferences file holds every guide, with the guide id as the key.
     */
    public MapPreferences(final int guideId, final Context context) {
        key = String.valueOf(guideId);
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
}
