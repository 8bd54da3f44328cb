package com.sydato.android.parsing;

import com.sydato.android.TodoList;

/**
 * Wire form of a TodoList row, see SyncableSerializer.
 */
public class TodoListSerializer extends SyncableSerializer<TodoList> {
    public TodoListSerializer() {
        super(TodoList.class);
    }
}
