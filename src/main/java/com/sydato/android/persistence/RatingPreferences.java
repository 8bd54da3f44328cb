/*
 * Stores one int per rated item in a private preferences file, under a key built from the item's
 * type and id.
 */
package com.sydato.android.persistence;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The rating (1 to 5 stars) the user gave an item, by item type and id; 0 when not rated.
 */
public class RatingPreferences {
    private static final String FILE = "RATING";

    private final SharedPreferences prefs;

    public RatingPreferences(Context context) {
        this.prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public int getUserRating(String type, long id) {
        return prefs.getInt(key(type, id), 0);
    }

    public void setUserRating(String type, long id, int rating) {
        // apply writes in the background; the rating is not range-checked, so any int the caller
        // passes is stored.
        prefs.edit().putInt(key(type, id), rating).apply();
    }

    private static String key(String type, long id) {
        // Type "event" and id 7 give the key "event:7", so equal ids of different types don't
        // collide.
        return type + ":" + id;
    }
}
