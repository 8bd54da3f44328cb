package com.sydato.android.controller.sync.local;

import com.sydato.android.TodoList;
import com.sydato.android.TodoListDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * One guide's to-do list as it syncs: the list row, its details row (same id) and its items. In a
 * change set only the rows that changed are set; the others are null and items are left out.
 */
public class TodoListResource {

    private String id;

    private TodoList todoList;

    private TodoListDetails todoListDetails;

    private List<TodoItemResource> todoItemResources = new ArrayList<>();

    public TodoListResource() {
    }

    public TodoListResource(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public TodoList getTodoList() {
        return todoList;
    }

    public void setTodoList(TodoList todoList) {
        this.todoList = todoList;
    }

    public TodoListDetails getTodoListDetails() {
        return todoListDetails;
    }

    public void setTodoListDetails(TodoListDetails todoListDetails) {
        this.todoListDetails = todoListDetails;
    }

    public List<TodoItemResource> getTodoItemResources() {
        return todoItemResources;
    }

    public void setTodoItemResources(List<TodoItemResource> todoItemResources) {
        this.todoItemResources = todoItemResources == null ? new ArrayList<TodoItemResource>() : todoItemResources;
    }

}
