/*
 * Serializes and deserializes an entity's plain column fields with one shared Gson instance. Field
 * names become snake_case, and an exclusion strategy keeps only primitive, String, Number and
 * Boolean fields, dropping relations and cached key fields. Subclasses only fix the entity class
 * passed to the constructor.
 */
package com.sydato.android.parsing;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Wire form of one synced database row: an object holding the row's own columns (strings,
 * numbers, booleans) under snake_case names, e.g. {"id": "7", "edited": 1450000000, "hidden":
 * false}. Relations and the DAO bookkeeping of the entity are left out; a body that is not an
 * object is a parse error.
 */
public class SyncableSerializer<T> implements JsonSerializer<T>, JsonDeserializer<T> {

    /**
     * A separate Gson rather than the calling context, so writing the row does not loop back into
     * this serializer for the same type.
     */
    private static final Gson COLUMNS = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    // Example: a Long field named editedAt is kept as edited_at, while a List or
                    // entity field is skipped, and so is a number field whose name ends in
                    // __resolvedKey.
                    return !isColumnType(f.getDeclaredClass()) || f.getName().endsWith("__resolvedKey");
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();

    /**
     * Used in both directions; the type arguments Gson passes to serialize and deserialize are
     * ignored.
     */
    private final Class<T> type;

    public SyncableSerializer(Class<T> type) {
        this.type = type;
    }

    private static boolean isColumnType(Class<?> c) {
        // Boolean is listed on its own because it is not a Number; Character is not a column type
        // here, although the primitive char is.
        return c.isPrimitive() || c == String.class || Number.class.isAssignableFrom(c) || c == Boolean.class;
    }

    @Override
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
        return COLUMNS.toJsonTree(src, type);
    }

    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || !json.isJsonObject()) {
            throw new JsonParseException("Expected an object for " + type.getSimpleName() + ": " + json);
        }
        // JSON members with no matching kept field are ignored.
        return COLUMNS.fromJson(json, type);
    }
}
