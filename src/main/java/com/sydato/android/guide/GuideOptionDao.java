/*
 * Connects GuideOption objects to the three-column guidebook_options table for greenDAO's
 * AbstractDao. AbstractDao calls these methods to create the schema, bind values for writes, read
 * rows and record generated keys. Properties, createTable, the bind indices 1 to 3 and the cursor
 * offsets 0 to 2 all share the order id, key, value.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO mapper between GuideOption and the guidebook_options table. */
public class GuideOptionDao extends AbstractDao<GuideOption, Long> {

    public static final String TABLENAME = "guidebook_options";

    /** Properties of entity GuideOption. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Key = new Property(1, String.class, "key", false, "key");
        public final static Property Value = new Property(2, String.class, "value", false, "value");
    };

    public GuideOptionDao(DaoConfig config) {
        super(config);
    }

    public GuideOptionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when ifNotExists is true; otherwise execSQL fails on an
        // existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No UNIQUE constraint is put on key, so inserting two options with the key sharing gives
        // two rows, and a lookup by key may return both.
        db.execSQL("CREATE TABLE " + constraint + "'guidebook_options' (" + //
                "'id' INTEGER PRIMARY KEY," + // 0: id
                "'key' TEXT," + // 1: key
                "'value' TEXT);"); // 2: value
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'guidebook_options'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GuideOption entity) {
        // Clearing the reused statement first makes a null key or value bind as NULL instead of
        // the previous option's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }

        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(3, value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * With offset 0, the id, key and value come from columns 0, 1 and 2; a larger offset shifts
     * all three.
     */
    @Override
    public GuideOption readEntity(Cursor cursor, int offset) {
        GuideOption entity = new GuideOption( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // value
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GuideOption entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    /**
     * Writes the row id SQLite assigned into the option, so later updates find the same row.
     */
    @Override
    protected Long updateKeyAfterInsert(GuideOption entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null for a null option or for one with no id yet.
     */
    @Override
    public Long getKey(GuideOption entity) {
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
