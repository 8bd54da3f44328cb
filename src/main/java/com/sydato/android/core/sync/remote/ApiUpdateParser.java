/*
 * Keeps the answer format apart from deserialization, so a different envelope needs only another
 * parser, not another deserializer.
 */
package com.sydato.android.core.sync.remote;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Reads the server's answer to a pull: the changed objects and the timestamp they reach up to.
 */
public interface ApiUpdateParser {

    JsonArray getObjects(JsonObject json);

    /**
     * Returns since when the answer names no newer timestamp.
     */
    long getTimestamp(JsonObject json, long since);

}
