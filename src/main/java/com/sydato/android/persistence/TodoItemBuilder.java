/*
 * Collects a title and attachment through chained setters, then build writes three rows that share
 * one random UUID: the content (title, attachment, not completed), the rank, and the item row that
 * links both to the list. All three rows get the same edit timestamp and the next sync version. At
 * the end, build resets the list's cached items.
 */
package com.sydato.android.persistence;

import android.content.Context;

import com.sydato.android.DaoSession;
import com.sydato.android.TodoItem;
import com.sydato.android.TodoItemContent;
import com.sydato.android.TodoItemRank;
import com.sydato.android.TodoList;
import com.sydato.android.controller.sync.SystemTimestampProvider;
import com.sydato.android.util.TodoUtil;

import java.util.UUID;

/**
 * Makes a new to-do item at the end of a list: the item, its content and its rank are stored as
 * three synced records sharing one new id, all stamped with the same edit time and version.
 */
public class TodoItemBuilder {
    /**
     * Required: build throws without it. The title and attachment fields may stay null.
     */
    private TodoList todoList;
    private String title;
    private String attachmentName;
    private String attachmentUrl;

    public TodoItemBuilder setTodoList(TodoList todoList) {
        this.todoList = todoList;
        return this;
    }

    public TodoItemBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public TodoItemBuilder setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
        return this;
    }

    public TodoItemBuilder setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
        return this;
    }

    public TodoItem build(Context context, DaoSession session) {
        if (todoList == null) {
            throw new IllegalStateException("a to-do item needs a list");
        }
        // One random UUID string is the id of all three rows, and that shared id is what ties
        // item, content and rank together.
        String id = UUID.randomUUID().toString();
        long edited = new SystemTimestampProvider().getTimestamp();
        // Taken once, so all three rows carry the same version.
        long version = TodoUtil.getNextVersion(context);

        TodoItemContent content = new TodoItemContent();
        content.setId(id);
        content.setTitle(title);
        content.setAttachmentName(attachmentName);
        content.setAttachmentUrl(attachmentUrl);
        content.setCompleted(false);
        content.setEdited(edited);
        content.setReceived(version);
        // Content and rank are inserted before the item row that refers to them.
        session.getTodoItemContentDao().insert(content);

        TodoItemRank rank = new TodoItemRank();
        rank.setId(id);
        // One above the list's highest rank, so the new item sorts last; with a highest rank of 4
        // it gets 5.
        rank.setRank(TodoUtil.getMaxRank(todoList) + 1);
        rank.setEdited(edited);
        rank.setReceived(version);
        session.getTodoItemRankDao().insert(rank);

        TodoItem item = new TodoItem();
        item.setId(id);
        item.setTodoListId(todoList.getId());
        item.setHidden(false);
        item.setEdited(edited);
        item.setReceived(version);
        item.setTodoItemContent(content);
        item.setTodoItemRank(rank);
        session.getTodoItemDao().insert(item);

        // The list reloads its items on next read, so the new one is included.
        todoList.resetTodoItemList();
        return item;
    }
}
