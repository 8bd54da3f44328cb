package com.sydato.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO mapper between TodoListDetails and the TODO_LIST_DETAILS table. */
public class TodoListDetailsDao extends AbstractDao<TodoListDetails, String> {

    public static final String TABLENAME = "TODO_LIST_DETAILS";

    /** Properties of entity TodoListDetails. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * The ordinal is the cursor column relative to offset and, plus one, the bind index;
         * reordering these properties breaks both.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Edited = new Property(2, Long.class, "edited", false, "EDITED");
        public final static Property Received = new Property(3, Long.class, "received", false, "RECEIVED");
    };

    public TodoListDetailsDao(DaoConfig config) {
        super(config);
    }

    public TodoListDetailsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // TITLE is TEXT; EDITED and RECEIVED are INTEGER columns for Long values.
        db.execSQL("CREATE TABLE " + constraint + "'TODO_LIST_DETAILS' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL," + // 0: id
                "'TITLE' TEXT," + // 1: title
                "'EDITED' INTEGER," + // 2: edited
                "'RECEIVED' INTEGER);"); // 3: received
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TODO_LIST_DETAILS'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TodoListDetails entity) {
        // The statement is reused, so clearing makes each skipped null field bind as NULL instead
        // of keeping an earlier entity's value.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            // Bind indexes are one-based: TITLE, ordinal 1, binds at position 2.
            stmt.bindString(2, title);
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
    public String readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, at offset + 0; offset is non-zero when
        // the row also carries other tables' columns.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public TodoListDetails readEntity(Cursor cursor, int offset) {
        TodoListDetails entity = new TodoListDetails( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // edited
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // received
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TodoListDetails entity, int offset) {
        // Every field is overwritten, nulls included, so a refreshed instance matches the row
        // exactly.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEdited(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setReceived(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
    }

    @Override
    protected String updateKeyAfterInsert(TodoListDetails entity, long rowId) {
        // The key is the entity's own id, so the rowid from the insert is ignored.
        return entity.getId();
    }

    @Override
    public String getKey(TodoListDetails entity) {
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
