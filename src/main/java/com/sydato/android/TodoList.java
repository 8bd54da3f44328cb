package com.sydato.android;

import de.greenrobot.dao.DaoException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The to-do list of one guide; its id is the guide id, shared with its TodoListDetails.
 */
public class TodoList {

    private String id;
    private Boolean hidden;
    private Long edited;
    private Long received;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TodoListDao myDao;

    private TodoListDetails todoListDetails;
    private String todoListDetails__resolvedKey;

    private List<TodoItem> todoItemList;

    public TodoList() {
    }

    public TodoList(String id) {
        this.id = id;
    }

    public TodoList(String id, Boolean hidden, Long edited, Long received) {
        this.id = id;
        this.hidden = hidden;
        this.edited = edited;
        this.received = received;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getTodoListDao() : null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Boolean getHidden() {
        return hidden;
    }

    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

    public Long getEdited() {
        return edited;
    }

    public void setEdited(Long edited) {
        this.edited = edited;
    }

    public Long getReceived() {
        return received;
    }

    public void setReceived(Long received) {
        this.received = received;
    }

    /** To-one relationship, resolved on first access. */
    public TodoListDetails getTodoListDetails() {
        String __key = this.id;
        // Comparing with the resolved key, not only checking for null, makes a changed id trigger
        // a fresh load. Example: after resolving for "g1", setId("g2") reloads on the next call.
        if (todoListDetails__resolvedKey == null || !todoListDetails__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The database read runs outside the lock; the lock only makes the cached object and
            // its key change together.
            TodoListDetails todoListDetailsNew = daoSession.getTodoListDetailsDao().load(__key);
            synchronized (this) {
                todoListDetails = todoListDetailsNew;
                todoListDetails__resolvedKey = __key;
            }
        }
        return todoListDetails;
    }

    public void setTodoListDetails(TodoListDetails todoListDetails) {
        synchronized (this) {
            this.todoListDetails = todoListDetails;
            // Because the details share the primary key, assigning them rewrites this list's own
            // id; passing null clears the id.
            id = todoListDetails == null ? null : todoListDetails.getId();
            todoListDetails__resolvedKey = id;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<TodoItem> getTodoItemList() {
        if (todoItemList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<TodoItem> todoItemListNew = daoSession.getTodoItemDao()._queryTodoList_TodoItemList(id);
            synchronized (this) {
                // Checked again under the lock so that, when two threads race, the first assigned
                // list wins and both callers share one instance.
                if (todoItemList == null) {
                    todoItemList = todoItemListNew;
                }
            }
        }
        return todoItemList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetTodoItemList() {
        todoItemList = null;
    }

    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /** Items that are not hidden, by ascending rank; items without a rank come last. */
    public List<TodoItem> getActiveTodoItemList() {
        // A new list is built, so the cached relation is never filtered or reordered.
        List<TodoItem> active = new ArrayList<>();
        for (TodoItem item : getTodoItemList()) {
            // A null hidden flag counts as visible.
            if (item.getHidden() == null || !item.getHidden()) {
                active.add(item);
            }
        }
        // Collections.sort is stable, so equal ranks and unranked items keep their query order.
        Collections.sort(active, new Comparator<TodoItem>() {
            @Override
            public int compare(TodoItem lhs, TodoItem rhs) {
                Integer l = rankOf(lhs);
                Integer r = rankOf(rhs);
                // A null left returns 1 and a null right returns -1, so nulls go last, and two
                // nulls tie. Example: ranks 3, null, 1 sort to 1, 3, null.
                if (l == null || r == null) {
                    return l == null ? (r == null ? 0 : 1) : -1;
                }
                return l.compareTo(r);
            }
        });
        return active;
    }

    private static Integer rankOf(TodoItem item) {
        // Null both when the item has no rank row and when that row has no rank value.
        TodoItemRank rank = item.getTodoItemRank();
        return rank == null ? null : rank.getRank();
    }

}
