package com.sydato.android.controller.sync.local;

import com.sydato.android.TodoItem;
import com.sydato.android.TodoItemContent;
import com.sydato.android.TodoItemRank;

/**
 * One to-do item as it is synced: the item row with its content and rank rows (either may be
 * null).
 */
public class TodoItemResource {
    private final TodoItem item;
    private final TodoItemContent content;
    private final TodoItemRank rank;

    public TodoItemResource(TodoItem item, TodoItemContent content, TodoItemRank rank) {
        this.item = item;
        this.content = content;
        this.rank = rank;
    }

    public TodoItem getItem() {
        return item;
    }

    public TodoItemContent getContent() {
        return content;
    }

    public TodoItemRank getRank() {
        return rank;
    }
}
