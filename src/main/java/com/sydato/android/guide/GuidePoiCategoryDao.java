/*
 * Maps GuidePoiCategory objects to and from the guidebook_poicategory table through greenDAO's
 * AbstractDao. bindValues copies an entity into an insert or update statement, and readEntity and
 * readKey rebuild it from a cursor row that starts at a column offset. Column order must agree
 * across the Properties ordinals, CREATE TABLE, the 1-based bind indices and the 0-based cursor
 * offsets. The id is the key and is written back into the entity after an insert.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO mapper between GuidePoiCategory and the guidebook_poicategory table. */
public class GuidePoiCategoryDao extends AbstractDao<GuidePoiCategory, Long> {

    public static final String TABLENAME = "guidebook_poicategory";

    /** Properties of entity GuidePoiCategory. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Each ordinal is the column's cursor offset and one less than its bind index, and the
         * true flag marks id as the key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Name = new Property(1, String.class, "name", false, "name");
    };

    public GuidePoiCategoryDao(DaoConfig config) {
        super(config);
    }

    public GuidePoiCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Declaring id as INTEGER PRIMARY KEY makes it SQLite's rowid, so an insert with id left
        // unbound gets a new id assigned.
        db.execSQL("CREATE TABLE " + constraint + "'guidebook_poicategory' (" + //
                "'id' INTEGER PRIMARY KEY," + // 0: id
                "'name' TEXT);"); // 1: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'guidebook_poicategory'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GuidePoiCategory entity) {
        // Clearing first makes every field skipped below bind as NULL, rather than keep a value
        // from an earlier use of the same statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GuidePoiCategory readEntity(Cursor cursor, int offset) {
        GuidePoiCategory entity = new GuidePoiCategory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // name
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GuidePoiCategory entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected Long updateKeyAfterInsert(GuidePoiCategory entity, long rowId) {
        // rowId is the value SQLite gave the id column, because id aliases the rowid.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GuidePoiCategory entity) {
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
