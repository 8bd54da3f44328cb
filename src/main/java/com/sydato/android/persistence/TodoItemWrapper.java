package com.sydato.android.persistence;

import android.content.Context;

import com.sydato.android.DaoSession;
import com.sydato.android.TodoItem;
import com.sydato.android.TodoItemContent;
import com.sydato.android.TodoItemRank;
import com.sydato.android.TodoList;
import com.sydato.android.controller.sync.SystemTimestampProvider;
import com.sydato.android.util.TodoUtil;

/**
 * A to-do item as the to-do screens use it: title and attachment from its content record, order
 * from its rank. Changes are stamped for sync; hiding replaces deleting so removals sync too.
 */
public class TodoItemWrapper implements Comparable<TodoItemWrapper> {
    private final Context context;
    private final TodoList todoList;
    private final TodoItem item;
    private final DaoSession session;

    public TodoItemWrapper(Context context, TodoList todoList, TodoItem item) {
        this.context = context;
        this.todoList = todoList;
        this.item = item;
        // Each wrapper opens a new app session, and its updates go through that session.
        this.session = new GuidebookDatabase(context).newAppSession();
    }

    /**
     * The visible item of the guide's list that links to the given place, or null.
     */
    public static TodoItemWrapper getTodoItemWrapper(Context context, String guideId, String poiId) {
        // The guide id is the list's primary key, so a guide without a list gives null.
        TodoList list = new GuidebookDatabase(context).newAppSession().getTodoListDao().load(guideId);
        return list == null ? null : getTodoItemWrapper(context, list, poiId);
    }

    public static TodoItemWrapper getTodoItemWrapper(Context context, TodoList todoList, String poiId) {
        for (TodoItem item : todoList.getActiveTodoItemList()) {
            TodoItemContent content = item.getTodoItemContent();
            if (content != null && TodoUtil.matchPoiUrl(content.getAttachmentUrl(), todoList.getId(), poiId)) {
                return new TodoItemWrapper(context, todoList, item);
            }
        }
        return null;
    }

    public String getTitle() {
        TodoItemContent content = item.getTodoItemContent();
        return content == null ? null : content.getTitle();
    }

    public String getAttachmentName() {
        TodoItemContent content = item.getTodoItemContent();
        return content == null ? null : content.getAttachmentName();
    }

    public String getAttachmentUrl() {
        TodoItemContent content = item.getTodoItemContent();
        return content == null ? null : content.getAttachmentUrl();
    }

    /**
     * A stable numeric id for list adapters, from the item's text id.
     */
    public long getLongId() {
        // String.hashCode gives the same value for the same id on every run; the int is widened to
        // long.
        return item.getId().hashCode();
    }

    public boolean isCompleted() {
        TodoItemContent content = item.getTodoItemContent();
        // A null completed flag reads as not completed.
        return content != null && Boolean.TRUE.equals(content.getCompleted());
    }

    public void setCompleted(boolean completed) {
        TodoItemContent content = item.getTodoItemContent();
        // Without a content record the call does nothing, not even a sync.
        if (content == null) {
            return;
        }
        content.setCompleted(completed);
        content.setEdited(new SystemTimestampProvider().getTimestamp());
        // Edit time and version are renewed before the update, so the stored change carries its
        // own stamp.
        content.setReceived(TodoUtil.getNextVersion(context));
        session.getTodoItemContentDao().update(content);
        // Sync is started only after the row has been written.
        TodoUtil.syncUp(context);
    }

    public void setHidden(boolean hidden) {
        setHiddenNoSync(hidden);
        TodoUtil.syncUp(context);
    }

    /**
     * For changing many items before one sync.
     */
    public void setHiddenNoSync(boolean hidden) {
        item.setHidden(hidden);
        item.setEdited(new SystemTimestampProvider().getTimestamp());
        item.setReceived(TodoUtil.getNextVersion(context));
        session.getTodoItemDao().update(item);
        // The list drops its cached items, so the next read reflects the new hidden state.
        todoList.resetTodoItemList();
    }

    /**
     * By rank, lowest first; items without a rank go last.
     */
    @Override
    public int compareTo(TodoItemWrapper other) {
        int mine = rankOf(this);
        int theirs = rankOf(other);
        // Uses comparisons rather than subtraction, because MAX_VALUE for unranked items minus a
        // negative rank would overflow int.
        return mine < theirs ? -1 : (mine == theirs ? 0 : 1);
    }

    private static int rankOf(TodoItemWrapper wrapper) {
        TodoItemRank rank = wrapper.item.getTodoItemRank();
        Integer value = rank == null ? null : rank.getRank();
        // Integer.MAX_VALUE puts items with no rank record or a null rank after all ranked ones,
        // and two such items compare equal.
        return value == null ? Integer.MAX_VALUE : value;
    }
}
