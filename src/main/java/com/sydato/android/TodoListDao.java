package com.sydato.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO mapper between TodoList and the TODO_LIST table. */
public class TodoListDao extends AbstractDao<TodoList, String> {

    public static final String TABLENAME = "TODO_LIST";

    /** Properties of entity TodoList. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Hidden = new Property(1, Boolean.class, "hidden", false, "HIDDEN");
        public final static Property Edited = new Property(2, Long.class, "edited", false, "EDITED");
        public final static Property Received = new Property(3, Long.class, "received", false, "RECEIVED");
    };

    /**
     * Null when built with the single-argument constructor; attached entities then get a null
     * session, and their relation calls throw DaoException.
     */
    private DaoSession daoSession;

    public TodoListDao(DaoConfig config) {
        super(config);
    }

    public TodoListDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // SQLite has no boolean type, so HIDDEN is declared INTEGER and holds 0 or 1.
        db.execSQL("CREATE TABLE " + constraint + "'TODO_LIST' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL," + // 0: id
                "'HIDDEN' INTEGER," + // 1: hidden
                "'EDITED' INTEGER," + // 2: edited
                "'RECEIVED' INTEGER);"); // 3: received
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TODO_LIST'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TodoList entity) {
        // Clears values left from the previously bound entity, so that each null field below goes
        // in as SQL NULL.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        Boolean hidden = entity.getHidden();
        if (hidden != null) {
            // true binds 1 and false binds 0; readEntity turns any non-zero value back into true.
            stmt.bindLong(2, hidden ? 1L : 0L);
        }

        Long edited = entity.getEdited();
        if (edited != null) {
            stmt.bindLong(3, edited);
        }

        Long received = entity.getReceived();
        if (received != null) {
            stmt.bindLong(4, received);
        }
    }

    @Override
    protected void attachEntity(TodoList entity) {
        super.attachEntity(entity);
        // Runs after the base class attaches the entity and gives it this session, so its later
        // relation calls can query through it.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public TodoList readEntity(Cursor cursor, int offset) {
        TodoList entity = new TodoList( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0, // hidden
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // edited
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // received
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TodoList entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setHidden(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
        entity.setEdited(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setReceived(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
    }

    @Override
    protected String updateKeyAfterInsert(TodoList entity, long rowId) {
        // The text id is the key, so the SQLite rowid is not used.
        return entity.getId();
    }

    @Override
    public String getKey(TodoList entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
