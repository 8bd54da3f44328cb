package com.sydato.android.parsing;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.sydato.android.TodoList;
import com.sydato.android.TodoListDetails;
import com.sydato.android.controller.sync.local.TodoItemResource;
import com.sydato.android.controller.sync.local.TodoListResource;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Wire form of a guide's to-do list: {"list": {...}, "details": {...}, "items": [item, ...]},
 * rows in their row form and items as TodoItemResourceSerializer writes them. A list without
 * "list" is a parse error; missing "items" reads as none.
 */
public class TodoListResourceSerializer implements JsonSerializer<TodoListResource>, JsonDeserializer<TodoListResource> {

    static final String LIST = "list";
    static final String DETAILS = "details";
    static final String ITEMS = "items";

    @Override
    public JsonElement serialize(TodoListResource src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject json = new JsonObject();
        // The list member is always written, as JSON null when the list is null, which deserialize
        // then rejects through SyncResources.object.
        json.add(LIST, context.serialize(src.getList(), TodoList.class));
        if (src.getDetails() != null) {
            json.add(DETAILS, context.serialize(src.getDetails(), TodoListDetails.class));
        }
        // The items member is always written, as an empty array when the resource holds null; a
        // round trip therefore turns null items into an empty list.
        JsonArray items = new JsonArray();
        if (src.getItems() != null) {
            for (TodoItemResource item : src.getItems()) {
                items.add(context.serialize(item, TodoItemResource.class));
            }
        }
        json.add(ITEMS, items);
        return json;
    }

    @Override
    public TodoListResource deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Rejects the body before any part is read when list is absent or JSON null.
        JsonObject object = SyncResources.object(json, LIST);
        // Starts empty, so a missing, null or non-array items member gives an empty list and never
        // null.
        List<TodoItemResource> items = new ArrayList<>();
        JsonElement array = object.get(ITEMS);
        if (array != null && array.isJsonArray()) {
            for (JsonElement item : array.getAsJsonArray()) {
                items.add(context.<TodoItemResource>deserialize(item, TodoItemResource.class));
            }
        }
        // The items are read before the list row; a failure in any element throws out of the whole
        // read.
        return new TodoListResource(
                context.<TodoList>deserialize(object.get(LIST), TodoList.class),
                SyncResources.<TodoListDetails>part(object, DETAILS, TodoListDetails.class, context),
                items);
    }
}
