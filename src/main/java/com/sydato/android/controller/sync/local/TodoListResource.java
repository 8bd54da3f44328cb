/*
 * Holds a list row, its details row and its item resources in final fields. The local generator
 * always sets the list, sets details only when that row changed, and never passes null items. The
 * store treats null items as none.
 */
package com.sydato.android.controller.sync.local;

import com.sydato.android.TodoList;
import com.sydato.android.TodoListDetails;

import java.util.List;

/**
 * One guide's to-do list as it is synced: the list row, its details row and its items.
 */
public class TodoListResource {
    private final TodoList list;
    private final TodoListDetails details;
    private final List<TodoItemResource> items;

    public TodoListResource(TodoList list, TodoListDetails details, List<TodoItemResource> items) {
        this.list = list;
        this.details = details;
        this.items = items;
    }

    public TodoList getList() {
        return list;
    }

    public TodoListDetails getDetails() {
        return details;
    }

    public List<TodoItemResource> getItems() {
        return items;
    }
}
