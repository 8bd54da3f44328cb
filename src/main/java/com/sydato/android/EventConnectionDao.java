/*
 * Maps EventConnection objects to rows of EVENT_CONNECTION under a numeric key that SQLite assigns
 * on insert. greenDAO's AbstractDao calls bindValues for writes, readKey and the readEntity
 * overloads for reads, and updateKeyAfterInsert to copy the new row id back into the object. A
 * unique index lets each event and user pair be stored only once.
 */
package com.sydato.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO mapper between EventConnection and the EVENT_CONNECTION table. */
public class EventConnectionDao extends AbstractDao<EventConnection, Long> {

    public static final String TABLENAME = "EVENT_CONNECTION";

    /** Properties of entity EventConnection. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Ordinal 0 maps to column _id; the same ordinals serve as cursor offsets and, plus one,
         * as bind indices.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property EventId = new Property(1, Long.class, "eventId", false, "EVENT_ID");
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
    };

    public EventConnectionDao(DaoConfig config) {
        super(config);
    }

    public EventConnectionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // INTEGER PRIMARY KEY makes _id the SQLite rowid, so binding NULL for it lets SQLite pick
        // the next id.
        db.execSQL("CREATE TABLE " + constraint + "'EVENT_CONNECTION' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'EVENT_ID' INTEGER," + // 1: eventId
                "'USER_ID' TEXT);"); // 2: userId
        // A second row with the same EVENT_ID and USER_ID fails with a constraint error. SQLite
        // counts NULLs as distinct in a unique index, so rows where either value is null escape
        // the check. The IF NOT EXISTS prefix also covers the index, so a repeated call with
        // ifNotExists true skips both.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_EVENT_CONNECTION_EVENT_ID_USER_ID ON EVENT_CONNECTION (EVENT_ID,USER_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite removes the unique index along with the table.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EVENT_CONNECTION'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, EventConnection entity) {
        // Clearing first keeps a null field as NULL, so an entity with no id is inserted with a
        // NULL _id and receives a new one.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindLong(2, eventId);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public EventConnection readEntity(Cursor cursor, int offset) {
        EventConnection entity = new EventConnection( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // eventId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // userId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, EventConnection entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEventId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(EventConnection entity, long rowId) {
        // Writes the rowid back so the object and later getKey calls see the key; an insert stored
        // as row 5 sets id to 5 and returns 5.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(EventConnection entity) {
        // A null entity yields a null key instead of throwing.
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
