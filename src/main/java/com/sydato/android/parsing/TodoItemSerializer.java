package com.sydato.android.parsing;

import com.sydato.android.TodoItem;

/**
 * Wire form of a TodoItem row, see SyncableSerializer.
 */
public class TodoItemSerializer extends SyncableSerializer<TodoItem> {
    public TodoItemSerializer() {
        super(TodoItem.class);
    }
}
