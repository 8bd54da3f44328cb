package com.sydato.android.parsing;

import com.sydato.android.TodoItemRank;

/**
 * Wire form of a TodoItemRank row, see SyncableSerializer.
 */
public class TodoItemRankSerializer extends SyncableSerializer<TodoItemRank> {
    public TodoItemRankSerializer() {
        super(TodoItemRank.class);
    }
}
