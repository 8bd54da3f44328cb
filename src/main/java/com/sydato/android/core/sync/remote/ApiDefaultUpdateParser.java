/*
 * Default parser for pull answers. It tolerates a null answer, a missing or wrongly typed objects
 * or meta field, and a missing or null timestamp, falling back to an empty array or to since.
 */
package com.sydato.android.core.sync.remote;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Reads {"meta": {"timestamp": T, ...}, "objects": [...]}.
 */
public class ApiDefaultUpdateParser implements ApiUpdateParser {

    public static final String OBJECTS = "objects";
    public static final String META = "meta";
    public static final String TIMESTAMP = "timestamp";

    @Override
    public JsonArray getObjects(JsonObject json) {
        JsonElement objects = json == null ? null : json.get(OBJECTS);
        // A non-array objects value is treated like no objects, giving an empty list instead of an
        // error.
        return objects != null && objects.isJsonArray() ? objects.getAsJsonArray() : new JsonArray();
    }

    @Override
    public long getTimestamp(JsonObject json, long since) {
        // Example: with since 100, a meta timestamp of 150 gives 150, one of 80 gives 100, and a
        // missing meta or timestamp gives 100.
        JsonElement meta = json == null ? null : json.get(META);
        if (meta == null || !meta.isJsonObject()) {
            return since;
        }
        JsonElement timestamp = meta.getAsJsonObject().get(TIMESTAMP);
        if (timestamp == null || timestamp.isJsonNull()) {
            return since;
        }
        // The timestamp never moves back, so an answer from a stale server does not repeat a pull.
        return Math.max(since, timestamp.getAsLong());
    }

}
