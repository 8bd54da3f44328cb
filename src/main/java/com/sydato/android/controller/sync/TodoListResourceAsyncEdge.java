/*
 * Keeps one AsyncEdge for to-do lists per process, built on first use from the to-do edge Edges
 * makes. It adds no step after a pull, so it keeps AsyncEdge's own post-sync behaviour.
 */
package com.sydato.android.controller.sync;

import android.content.Context;

import com.sydato.android.controller.sync.local.TodoListResource;
import com.sydato.android.core.sync.Edge;

import java.util.List;

/**
 * Process-wide singleton that wraps the to-do list sync edge.
 */
public class TodoListResourceAsyncEdge extends AsyncEdge<TodoListResource, Edge<List<TodoListResource>>> {

    private static TodoListResourceAsyncEdge ourInstance;

    /**
     * Synchronized, so concurrent first calls still create one instance; the first caller's
     * context is kept, and later contexts are ignored.
     */
    public static synchronized TodoListResourceAsyncEdge getInstance(Context context) {
        if (ourInstance == null) {
            // The edge is built only here, together with the singleton.
            ourInstance = new TodoListResourceAsyncEdge(context, Edges.get(context).buildTodoListResourceEdge());
        }
        return ourInstance;
    }

    /**
     * Public, so an instance can be built around another edge; that one is separate from the
     * shared one.
     */
    public TodoListResourceAsyncEdge(Context context, Edge<List<TodoListResource>> edge) {
        super(context, edge);
    }

}
