package com.sydato.android.parsing;

import com.sydato.android.TodoListDetails;

/**
 * Wire form of a TodoListDetails row, see SyncableSerializer.
 */
public class TodoListDetailsSerializer extends SyncableSerializer<TodoListDetails> {
    public TodoListDetailsSerializer() {
        super(TodoListDetails.class);
    }
}
