/*
 * Maps MysAlert objects to rows of MYS_ALERT for greenDAO's AbstractDao: bindValues writes an
 * entity's fields into an insert or update statement, and readKey and the two readEntity methods
 * turn a cursor row back into one. Columns keep one fixed order, where a Properties ordinal is
 * both the cursor offset and the bind index minus one, so every method here must change together
 * when a column is added or moved. The key is the id field, held in the _id INTEGER PRIMARY KEY
 * column.
 */
package com.sydato.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO mapper between MysAlert and the MYS_ALERT table. */
public class MysAlertDao extends AbstractDao<MysAlert, Long> {

    public static final String TABLENAME = "MYS_ALERT";

    /** Properties of entity MysAlert. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * The column is named _id rather than ID; queries built from these properties use that
         * name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ProductIdentifier = new Property(1, String.class, "productIdentifier", false, "PRODUCT_IDENTIFIER");
        public final static Property EventIdString = new Property(2, String.class, "eventIdString", false, "EVENT_ID_STRING");
        public final static Property EventTitle = new Property(3, String.class, "eventTitle", false, "EVENT_TITLE");
        public final static Property EventLocalStartString = new Property(4, String.class, "eventLocalStartString", false, "EVENT_LOCAL_START_STRING");
        public final static Property AlertTime = new Property(5, Integer.class, "alertTime", false, "ALERT_TIME");
    };

    public MysAlertDao(DaoConfig config) {
        super(config);
    }

    public MysAlertDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An empty constraint makes execSQL fail if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'MYS_ALERT' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'PRODUCT_IDENTIFIER' TEXT," + // 1: productIdentifier
                "'EVENT_ID_STRING' TEXT," + // 2: eventIdString
                "'EVENT_TITLE' TEXT," + // 3: eventTitle
                "'EVENT_LOCAL_START_STRING' TEXT," + // 4: eventLocalStartString
                "'ALERT_TIME' INTEGER);"); // 5: alertTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MYS_ALERT'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MysAlert entity) {
        // Clearing resets every parameter to NULL, so a field skipped below because it is null is
        // stored as NULL and not as a value left from the last entity bound.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String productIdentifier = entity.getProductIdentifier();
        if (productIdentifier != null) {
            // Text fields bind as strings; a null one is simply left unbound.
            stmt.bindString(2, productIdentifier);
        }

        String eventIdString = entity.getEventIdString();
        if (eventIdString != null) {
            stmt.bindString(3, eventIdString);
        }

        String eventTitle = entity.getEventTitle();
        if (eventTitle != null) {
            stmt.bindString(4, eventTitle);
        }

        String eventLocalStartString = entity.getEventLocalStartString();
        if (eventLocalStartString != null) {
            stmt.bindString(5, eventLocalStartString);
        }

        Integer alertTime = entity.getAlertTime();
        if (alertTime != null) {
            // alertTime, ordinal 5, binds at index 6.
            stmt.bindLong(6, alertTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at the entity's first column; a NULL _id returns null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MysAlert readEntity(Cursor cursor, int offset) {
        // The NULL checks keep an absent alertTime null rather than letting it read back as 0.
        MysAlert entity = new MysAlert( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // productIdentifier
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // eventIdString
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // eventTitle
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // eventLocalStartString
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // alertTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MysAlert entity, int offset) {
        // Refills an existing instance field by field, overwriting the key too.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProductIdentifier(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEventIdString(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEventTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEventLocalStartString(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAlertTime(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(MysAlert entity, long rowId) {
        // Copies the row id from the insert into the entity, so its key is known afterwards even
        // if it was null before.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MysAlert entity) {
        // A null entity gives a null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update and refresh stored MysAlert rows.
        return true;
    }

}
