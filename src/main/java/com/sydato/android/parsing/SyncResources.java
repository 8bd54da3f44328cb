/*
 * Static helpers for the resource deserializers: one checks that a required member is present
 * before anything else is read, the other reads optional members as null when they are absent.
 */
package com.sydato.android.parsing;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

/**
 * Checks shared by the to-do resource serializers.
 */
final class SyncResources {

    private SyncResources() {
    }

    /** The element as an object that has the required member, else a parse error. */
    static JsonObject object(JsonElement json, String required) {
        // An explicit JSON null for the required member counts as missing. Example: {"item": null}
        // throws, while {"item": {}} passes.
        if (json == null || !json.isJsonObject() || !json.getAsJsonObject().has(required)
                || json.getAsJsonObject().get(required).isJsonNull()) {
            throw new JsonParseException("Expected an object with \"" + required + "\": " + json);
        }
        return json.getAsJsonObject();
    }

    /** The optional member read as type, or null when absent. */
    static <T> T part(JsonObject object, String name, Class<T> type, JsonDeserializationContext context) {
        JsonElement part = object.get(name);
        // Absent and explicit null both give null; any other value goes through the context, so a
        // wrong shape surfaces as that adapter's error.
        return part == null || part.isJsonNull() ? null : context.<T>deserialize(part, type);
    }
}
