package com.sydato.android.parsing;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.sydato.android.TodoItem;
import com.sydato.android.TodoItemContent;
import com.sydato.android.TodoItemRank;
import com.sydato.android.controller.sync.local.TodoItemResource;

import java.lang.reflect.Type;

/**
 * Wire form of a to-do item: {"item": {...}, "content": {...}, "rank": {...}}, each part in its
 * row form; a missing part is left out. An item without "item" is a parse error.
 */
public class TodoItemResourceSerializer implements JsonSerializer<TodoItemResource>, JsonDeserializer<TodoItemResource> {

    /**
     * Package-visible member names, so other code in this package uses the same keys.
     */
    static final String ITEM = "item";
    static final String CONTENT = "content";
    static final String RANK = "rank";

    @Override
    public JsonElement serialize(TodoItemResource src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject json = new JsonObject();
        // The item member is always written; a null item is written as JSON null, which
        // SyncResources.object treats as missing when the object is read back.
        json.add(ITEM, context.serialize(src.getItem(), TodoItem.class));
        // Content and rank members are left out entirely when null rather than written as JSON
        // null.
        if (src.getContent() != null) {
            json.add(CONTENT, context.serialize(src.getContent(), TodoItemContent.class));
        }
        if (src.getRank() != null) {
            json.add(RANK, context.serialize(src.getRank(), TodoItemRank.class));
        }
        return json;
    }

    @Override
    public TodoItemResource deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Fails before any part is read when item is absent or null.
        JsonObject object = SyncResources.object(json, ITEM);
        // Content and rank come back null when their members are missing or null.
        return new TodoItemResource(
                context.<TodoItem>deserialize(object.get(ITEM), TodoItem.class),
                SyncResources.<TodoItemContent>part(object, CONTENT, TodoItemContent.class, context),
                SyncResources.<TodoItemRank>part(object, RANK, TodoItemRank.class, context));
    }
}
