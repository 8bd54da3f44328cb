/*
 * Reads optional fields from a gson JsonObject, returning fixed fallbacks instead of throwing for
 * missing keys.
 */
package com.sydato.android.util;

import com.google.gson.JsonObject;

public class JsonUtil {

    public static String getAsString(JsonObject json, String key) {

        if (json.isJsonNull() || !json.has(key)) {
            return "";
        }
        try {
            // A missing key yields "", but an explicit JSON null yields null; a value gson cannot
            // render as a string, such as a nested object, is logged and also yields "".
            return (json.get(key).isJsonNull()) ? null : json.get(key).getAsString();
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }

        return "";
    }

    public static Long getAsLong(JsonObject json, String key) {
        String longString = getAsString(json, key);
        // A missing key ("") and an explicit null both yield null.
        return (longString != null && !longString.isEmpty()) ? Long.parseLong(longString) : null;
    }


    public static Boolean getAsBoolean(JsonObject json, String key, Boolean defaultValue) {
        String booleanAsString = getAsString(json, key);
        // The default applies only to an explicit JSON null: a missing key gives "", which parses
        // to false, and any text other than true, in any case, also gives false.
        return (booleanAsString != null) ? Boolean.parseBoolean(booleanAsString) : defaultValue;
    }
}
