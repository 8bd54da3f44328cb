/*
 * Maps GuidePoiCategoryLookup pairs to and from the guidebook_poi_category table through
 * greenDAO's AbstractDao. The table has only the two id columns and no key, so the DAO is typed
 * with Void and every key method returns null. bindValues and readEntity move the two columns
 * between entity and database in the order of the Properties ordinals.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO mapper between GuidePoiCategoryLookup and the guidebook_poi_category table. */
public class GuidePoiCategoryLookupDao extends AbstractDao<GuidePoiCategoryLookup, Void> {

    public static final String TABLENAME = "guidebook_poi_category";

    /** Properties of entity GuidePoiCategoryLookup. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Neither property is a key. poi_id is read at cursor offset 0 and bound at index 1, and
         * poicategory_id at offset 1 and index 2.
         */
        public final static Property PoiId = new Property(0, Long.class, "poiId", false, "poi_id");
        public final static Property PoiCategoryId = new Property(1, Long.class, "poiCategoryId", false, "poicategory_id");
    };

    public GuidePoiCategoryLookupDao(DaoConfig config) {
        super(config);
    }

    public GuidePoiCategoryLookupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No primary key or unique constraint is declared, so the same place and category pair can
        // be stored more than once.
        db.execSQL("CREATE TABLE " + constraint + "'guidebook_poi_category' (" + //
                "'poi_id' INTEGER," + // 0: poiId
                "'poicategory_id' INTEGER);"); // 1: poiCategoryId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'guidebook_poi_category'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GuidePoiCategoryLookup entity) {
        // Clears old bindings so a null poiId or poiCategoryId is written as NULL, instead of a
        // value left from the previous entity bound to this statement.
        stmt.clearBindings();

        Long poiId = entity.getPoiId();
        if (poiId != null) {
            stmt.bindLong(1, poiId);
        }

        Long poiCategoryId = entity.getPoiCategoryId();
        if (poiCategoryId != null) {
            stmt.bindLong(2, poiCategoryId);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no key column there is nothing to read, so every row yields null.
        return null;
    }

    @Override
    public GuidePoiCategoryLookup readEntity(Cursor cursor, int offset) {
        GuidePoiCategoryLookup entity = new GuidePoiCategoryLookup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // poiId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // poiCategoryId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GuidePoiCategoryLookup entity, int offset) {
        entity.setPoiId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPoiCategoryId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
    }

    /**
     * The SQLite row id of the insert is dropped because the entity has no field to hold it.
     */
    @Override
    protected Void updateKeyAfterInsert(GuidePoiCategoryLookup entity, long rowId) {
        // Unsupported or missing primary key
        return null;
    }

    @Override
    public Void getKey(GuidePoiCategoryLookup entity) {
        return null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
