/*
 * Builds an Update from a pull answer. The parser picks out the objects array and the timestamp,
 * and the Gson instance converts each object into itemType, keeping the order in which the server
 * sent them.
 */
package com.sydato.android.core.sync.remote;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sydato.android.core.sync.UpdateGenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the server's answer into rows of the item type, read with the given Gson.
 */
public class ApiDeserializer<T> {

    private final ApiUpdateParser parser;

    private final Gson gson;

    private final Class<T> itemType;

    public ApiDeserializer(ApiUpdateParser parser, Gson gson, Class<T> itemType) {
        this.parser = parser;
        this.gson = gson;
        this.itemType = itemType;
    }

    public UpdateGenerator.Update<List<T>> deserialize(JsonObject json, long since) {
        List<T> items = new ArrayList<>();
        for (JsonElement object : parser.getObjects(json)) {
            // A malformed object makes fromJson throw, which aborts the whole update before any
            // row is returned.
            items.add(gson.fromJson(object, itemType));
        }
        return new UpdateGenerator.Update<List<T>>(items, parser.getTimestamp(json, since));
    }

}
