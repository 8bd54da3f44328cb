/*
 * A read-only view of one assigned variation, with typed getters that take a default for keys the
 * variation cannot supply.
 */
package com.sydato.android.controller.abtesting;

public interface ABVariation {
    public int getValueAsInt(String key, int defaultValue);
    public boolean getValueAsBoolean(String key, boolean defaultValue);
    public String getValueAsString(String key, String defaultValue);
}
