/*
 * Builds the push payload: every item becomes a JSON tree through Gson, and the resulting array is
 * wrapped in an object under objects.
 */
package com.sydato.android.core.sync.remote;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Writes the rows with the given Gson (and its type adapters) under "objects".
 */
public class ApiGsonSerializer<T> implements ApiSerializer<T> {

    public static final String OBJECTS = "objects";

    private final Gson gson;

    public ApiGsonSerializer(Gson gson) {
        this.gson = gson;
    }

    @Override
    public JsonObject serialize(List<T> items) {
        JsonArray objects = new JsonArray();
        // A null list is sent like an empty one, as an object whose objects array is empty.
        if (items != null) {
            for (T item : items) {
                objects.add(gson.toJsonTree(item));
            }
        }
        JsonObject json = new JsonObject();
        json.add(OBJECTS, objects);
        return json;
    }

}
