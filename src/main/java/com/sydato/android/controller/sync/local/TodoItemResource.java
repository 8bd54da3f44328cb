package com.sydato.android.controller.sync.local;

import com.sydato.android.TodoItem;
import com.sydato.android.TodoItemContent;
import com.sydato.android.TodoItemRank;

/**
 * One to-do item as it syncs: the item row with its content and rank rows (all sharing its id).
 * In a change set only the rows that changed are set; the others are null.
 */
public class TodoItemResource {

    private String id;

    private TodoItem todoItem;

    private TodoItemContent todoItemContent;

    private TodoItemRank todoItemRank;

    public TodoItemResource() {
    }

    public TodoItemResource(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public TodoItem getTodoItem() {
        return todoItem;
    }

    public void setTodoItem(TodoItem todoItem) {
        this.todoItem = todoItem;
    }

    public TodoItemContent getTodoItemContent() {
        return todoItemContent;
    }

    public void setTodoItemContent(TodoItemContent todoItemContent) {
        this.todoItemContent = todoItemContent;
    }

    public TodoItemRank getTodoItemRank() {
        return todoItemRank;
    }

    public void setTodoItemRank(TodoItemRank todoItemRank) {
        this.todoItemRank = todoItemRank;
    }

}
