/*
 * Stores the timestamp as a long under its key, so separate channels can share one preference file
 * by using distinct keys.
 */
package com.sydato.android.core.sync;

import android.content.SharedPreferences;

/**
 * A timestamp kept under one key of a preference file.
 */
public class SharedPreferencesTimestampStorage implements TimestampStorage {

    private final String key;

    private final SharedPreferences sharedPreferences;

    public SharedPreferencesTimestampStorage(String key, SharedPreferences sharedPreferences) {
        this.key = key;
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    public long getTimestamp() {
        // A missing key reads as 0, the value meaning never copied, so a first sync asks for
        // changes since 0.
        return sharedPreferences.getLong(key, 0l);
    }

    @Override
    public void setTimestamp(long timestamp) {
        // apply writes to disk asynchronously but updates the in-memory value at once, so a
        // following getTimestamp already sees the new value.
        sharedPreferences.edit().putLong(key, timestamp).apply();
    }

    @Override
    public void clear() {
        sharedPreferences.edit().remove(key).apply();
    }

}
