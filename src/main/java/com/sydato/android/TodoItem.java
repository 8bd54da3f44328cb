package com.sydato.android;

import de.greenrobot.dao.DaoException;

/**
 * One to-do entry; its content and rank rows share its id.
 */
public class TodoItem {

    private String id;
    private String todoListId;
    private Boolean hidden;
    private Long edited;
    private Long received;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TodoItemDao myDao;

    private TodoItemContent todoItemContent;
    /**
     * Id the cached content was loaded for. While it is null, the next getter call queries the
     * database.
     */
    private String todoItemContent__resolvedKey;

    private TodoItemRank todoItemRank;
    private String todoItemRank__resolvedKey;

    public TodoItem() {
    }

    public TodoItem(String id) {
        this.id = id;
    }

    public TodoItem(String id, String todoListId, Boolean hidden, Long edited, Long received) {
        this.id = id;
        this.todoListId = todoListId;
        this.hidden = hidden;
        this.edited = edited;
        this.received = received;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Also caches this item's own DAO for delete, update and refresh. A null session clears
        // both fields.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getTodoItemDao() : null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTodoListId() {
        return todoListId;
    }

    public void setTodoListId(String todoListId) {
        this.todoListId = todoListId;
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
    public TodoItemContent getTodoItemContent() {
        String __key = this.id;
        // Reloads when the item was never resolved or when id has changed since. An unchanged id
        // returns the cached object without a query.
        if (todoItemContent__resolvedKey == null || !todoItemContent__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // load returns null when no content row has this id, and that null is cached like a
            // hit.
            TodoItemContent todoItemContentNew = daoSession.getTodoItemContentDao().load(__key);
            // The load runs outside the lock. Only the pair of cached object and key is published
            // together, so other threads never see one without the other.
            synchronized (this) {
                todoItemContent = todoItemContentNew;
                todoItemContent__resolvedKey = __key;
            }
        }
        return todoItemContent;
    }

    public void setTodoItemContent(TodoItemContent todoItemContent) {
        synchronized (this) {
            this.todoItemContent = todoItemContent;
            // Setting the content also sets this item's id to the content's id. Passing null
            // clears the id as well.
            id = todoItemContent == null ? null : todoItemContent.getId();
            todoItemContent__resolvedKey = id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public TodoItemRank getTodoItemRank() {
        String __key = this.id;
        // Same cache check as for content, but tracked with its own key, so each relation reloads
        // independently.
        if (todoItemRank__resolvedKey == null || !todoItemRank__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TodoItemRank todoItemRankNew = daoSession.getTodoItemRankDao().load(__key);
            synchronized (this) {
                todoItemRank = todoItemRankNew;
                todoItemRank__resolvedKey = __key;
            }
        }
        return todoItemRank;
    }

    public void setTodoItemRank(TodoItemRank todoItemRank) {
        synchronized (this) {
            this.todoItemRank = todoItemRank;
            // Like setTodoItemContent, this overwrites the item's id, here with the rank's id.
            // Null clears it.
            id = todoItemRank == null ? null : todoItemRank.getId();
            todoItemRank__resolvedKey = id;
        }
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
        // Writes the current field values to the row with this item's id.
        myDao.update(this);
    }

    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Re-reads the row and overwrites this object's fields with the stored values.
        myDao.refresh(this);
    }

}
