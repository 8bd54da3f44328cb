package com.sydato.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;
import java.util.List;

/** greenDAO mapper between TodoItem and the TODO_ITEM table. */
public class TodoItemDao extends AbstractDao<TodoItem, String> {

    /**
     * Table name used by createTable, dropTable and raw SQL.
     */
    public static final String TABLENAME = "TODO_ITEM";

    /** Properties of entity TodoItem. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Text primary key in column ID, supplied by the caller rather than assigned by SQLite.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property TodoListId = new Property(1, String.class, "todoListId", false, "TODO_LIST_ID");
        /**
         * Boolean stored as INTEGER 0 or 1.
         */
        public final static Property Hidden = new Property(2, Boolean.class, "hidden", false, "HIDDEN");
        public final static Property Edited = new Property(3, Long.class, "edited", false, "EDITED");
        public final static Property Received = new Property(4, Long.class, "received", false, "RECEIVED");
    };

    /**
     * Stays null when the single-argument constructor is used. Items attached through this DAO
     * then get a null session, and their relation getters throw.
     */
    private DaoSession daoSession;

    /**
     * Shared query for one list's items, built on first use and reused with a new parameter each
     * time.
     */
    private Query<TodoItem> TodoList_TodoItemListQuery;

    public TodoItemDao(DaoConfig config) {
        super(config);
    }

    public TodoItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Keeps the session so that attachEntity can hand it to every item.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // NOT NULL on the text key makes an insert with a null id fail, since no automatic key
        // exists.
        db.execSQL("CREATE TABLE " + constraint + "'TODO_ITEM' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL," + // 0: id
                "'TODO_LIST_ID' TEXT," + // 1: todoListId
                "'HIDDEN' INTEGER," + // 2: hidden
                "'EDITED' INTEGER," + // 3: edited
                "'RECEIVED' INTEGER);"); // 4: received
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TODO_ITEM'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TodoItem entity) {
        // Resets bindings so that a null field on this item is stored as NULL, not as the previous
        // item's value.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String todoListId = entity.getTodoListId();
        if (todoListId != null) {
            stmt.bindString(2, todoListId);
        }

        Boolean hidden = entity.getHidden();
        if (hidden != null) {
            // true binds 1 and false binds 0. A null value leaves the slot as NULL.
            stmt.bindLong(3, hidden ? 1L : 0L);
        }

        Long edited = entity.getEdited();
        if (edited != null) {
            stmt.bindLong(4, edited);
        }

        Long received = entity.getReceived();
        if (received != null) {
            stmt.bindLong(5, received);
        }
    }

    @Override
    protected void attachEntity(TodoItem entity) {
        // The base class still attaches the entity before the session is set.
        super.attachEntity(entity);
        // Without this, lazy relation loading and the item's own delete, update and refresh would
        // throw for items read through this DAO.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the text key at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public TodoItem readEntity(Cursor cursor, int offset) {
        // Null checks keep SQL NULL as null, and any non-zero HIDDEN reads as true.
        TodoItem entity = new TodoItem( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // todoListId
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // hidden
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // edited
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // received
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TodoItem entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTodoListId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHidden(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setEdited(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setReceived(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
    }

    @Override
    protected String updateKeyAfterInsert(TodoItem entity, long rowId) {
        // Ignores rowId and returns the caller-supplied text id, since the id already identifies
        // the row.
        return entity.getId();
    }

    @Override
    public String getKey(TodoItem entity) {
        // A null entity returns a null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Updates are allowed and address the row by its text id.
        return true;
    }

    /** Internal query to resolve the "todoItemList" to-many relationship of TodoList. */
    public List<TodoItem> _queryTodoList_TodoItemList(String todoListId) {
        // The lock covers only the one-time query build, so two threads cannot both create it.
        synchronized (this) {
            if (TodoList_TodoItemListQuery == null) {
                QueryBuilder<TodoItem> queryBuilder = queryBuilder();
                // null is a placeholder for parameter 0, which each call replaces with the list
                // id.
                queryBuilder.where(Properties.TodoListId.eq(null));
                TodoList_TodoItemListQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own copy of the cached query, so parallel calls with different list
        // ids do not overwrite each other's parameter.
        Query<TodoItem> query = TodoList_TodoItemListQuery.forCurrentThread();
        query.setParameter(0, todoListId);
        return query.list();
    }

}
