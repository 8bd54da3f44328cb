package com.sydato.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO mapper between TodoItemContent and the TODO_ITEM_CONTENT table. */
public class TodoItemContentDao extends AbstractDao<TodoItemContent, String> {

    /**
     * Table name used by createTable, dropTable and raw SQL.
     */
    public static final String TABLENAME = "TODO_ITEM_CONTENT";

    /** Properties of entity TodoItemContent. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Primary key is the text column ID, not _id, so it is not an alias for the SQLite rowid.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Completed = new Property(2, Boolean.class, "completed", false, "COMPLETED");
        public final static Property AttachmentName = new Property(3, String.class, "attachmentName", false, "ATTACHMENT_NAME");
        public final static Property AttachmentUrl = new Property(4, String.class, "attachmentUrl", false, "ATTACHMENT_URL");
        public final static Property Edited = new Property(5, Long.class, "edited", false, "EDITED");
        public final static Property Received = new Property(6, Long.class, "received", false, "RECEIVED");
    };

    public TodoItemContentDao(DaoConfig config) {
        super(config);
    }

    public TodoItemContentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Passing true makes creation a no-op when the table is already present.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // A text primary key gets no automatic value. NOT NULL makes an insert with a null id fail
        // instead of storing a keyless row.
        db.execSQL("CREATE TABLE " + constraint + "'TODO_ITEM_CONTENT' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL," + // 0: id
                "'TITLE' TEXT," + // 1: title
                "'COMPLETED' INTEGER," + // 2: completed
                "'ATTACHMENT_NAME' TEXT," + // 3: attachmentName
                "'ATTACHMENT_URL' TEXT," + // 4: attachmentUrl
                "'EDITED' INTEGER," + // 5: edited
                "'RECEIVED' INTEGER);"); // 6: received
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TODO_ITEM_CONTENT'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TodoItemContent entity) {
        // Clears previous bindings so that null fields on this entity become NULL rather than old
        // values.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            // A null id leaves position 1 unbound, and the NOT NULL constraint then rejects the
            // insert.
            stmt.bindString(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        Boolean completed = entity.getCompleted();
        if (completed != null) {
            // Maps true and false to 1 and 0 at position 3, which is ordinal 2 plus one.
            stmt.bindLong(3, completed ? 1L : 0L);
        }

        String attachmentName = entity.getAttachmentName();
        if (attachmentName != null) {
            stmt.bindString(4, attachmentName);
        }

        String attachmentUrl = entity.getAttachmentUrl();
        if (attachmentUrl != null) {
            stmt.bindString(5, attachmentUrl);
        }

        Long edited = entity.getEdited();
        if (edited != null) {
            // The edited timestamp binds as a long at position 6. received follows at position 7.
            stmt.bindLong(6, edited);
        }

        Long received = entity.getReceived();
        if (received != null) {
            stmt.bindLong(7, received);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is read as a string from column offset + 0, matching the text primary key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public TodoItemContent readEntity(Cursor cursor, int offset) {
        // Every cell is null-checked so that SQL NULL stays null in each field.
        TodoItemContent entity = new TodoItemContent( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // completed
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // attachmentName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // attachmentUrl
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // edited
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // received
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TodoItemContent entity, int offset) {
        // Overwrites an existing instance in place, using the same offsets and decoding as the
        // constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCompleted(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setAttachmentName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAttachmentUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEdited(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setReceived(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
    }

    @Override
    protected String updateKeyAfterInsert(TodoItemContent entity, long rowId) {
        // rowId is ignored because the key is the text id the caller supplied. The entity keeps
        // its existing id.
        return entity.getId();
    }

    @Override
    public String getKey(TodoItemContent entity) {
        // A null entity returns a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Rows can be updated, addressed by their text id.
        return true;
    }

}
