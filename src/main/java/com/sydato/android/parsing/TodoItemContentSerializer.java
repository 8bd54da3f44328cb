package com.sydato.android.parsing;

import com.sydato.android.TodoItemContent;

/**
 * Wire form of a TodoItemContent row, see SyncableSerializer.
 */
public class TodoItemContentSerializer extends SyncableSerializer<TodoItemContent> {
    public TodoItemContentSerializer() {
        super(TodoItemContent.class);
    }
}
