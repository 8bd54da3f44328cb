/*
 * Maps Message objects to the MESSAGE table, where the key is the message's own id placed in the
 * rowid column. greenDAO's AbstractDao calls bindValues for writes, readKey and the readEntity
 * overloads for reads, and updateKeyAfterInsert after an insert. The read flag is stored as the
 * integer 1 or 0 and turned back into a Boolean on read.
 */
package com.sydato.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO mapper between Message and the MESSAGE table. */
public class MessageDao extends AbstractDao<Message, Long> {

    public static final String TABLENAME = "MESSAGE";

    /** Properties of entity Message. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Ordinal 0 maps to column _id; each ordinal is also the cursor offset and, plus one, the
         * bind index.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property InboxId = new Property(1, Integer.class, "inboxId", false, "INBOX_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Text = new Property(3, String.class, "text", false, "TEXT");
        public final static Property PostDate = new Property(4, Long.class, "postDate", false, "POST_DATE");
        public final static Property HasRead = new Property(5, Boolean.class, "hasRead", false, "HAS_READ");
    };

    public MessageDao(DaoConfig config) {
        super(config);
    }

    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id INTEGER PRIMARY KEY is the rowid, so a Message whose id is set keeps that id as its
        // row key, and one with a null id gets the next rowid. POST_DATE holds epoch milliseconds
        // and HAS_READ holds 1 or 0, both as INTEGER.
        db.execSQL("CREATE TABLE " + constraint + "'MESSAGE' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'INBOX_ID' INTEGER," + // 1: inboxId
                "'TITLE' TEXT," + // 2: title
                "'TEXT' TEXT," + // 3: text
                "'POST_DATE' INTEGER," + // 4: postDate
                "'HAS_READ' INTEGER);"); // 5: hasRead
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MESSAGE'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Message entity) {
        // Clearing first sends every null field as NULL instead of a value left from an earlier
        // statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer inboxId = entity.getInboxId();
        if (inboxId != null) {
            // The Integer inbox id widens to long for binding into the INTEGER column.
            stmt.bindLong(2, inboxId);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(4, text);
        }

        Long postDate = entity.getPostDate();
        if (postDate != null) {
            stmt.bindLong(5, postDate);
        }

        Boolean hasRead = entity.getHasRead();
        if (hasRead != null) {
            // true is bound as 1L and false as 0L; a null hasRead leaves the slot NULL.
            stmt.bindLong(6, hasRead ? 1L : 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block; NULL yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Message readEntity(Cursor cursor, int offset) {
        // HAS_READ is read as a short and compared with 0, so any nonzero stored value becomes
        // true, 0 becomes false and NULL stays null.
        Message entity = new Message( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // inboxId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // text
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // postDate
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0 // hasRead
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Message entity, int offset) {
        // Overwrites every field of an existing instance, nulls included, with the same boolean
        // rule as the other overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setInboxId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPostDate(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setHasRead(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(Message entity, long rowId) {
        // A message from fromJson already has its id, so the rowid SQLite returns equals it: id 42
        // is stored as row 42 and 42 is set again. Only a message with no id receives a new value
        // here.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Message entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true declares that this entity class has setters the base class may use, as
        // updateKeyAfterInsert does through setId.
        return true;
    }

}
