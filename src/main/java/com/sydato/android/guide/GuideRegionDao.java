/*
 * Maps GuideRegion objects to and from the guidebook_region table through greenDAO's AbstractDao.
 * bindValues writes each non-null field into an insert or update statement, and the readEntity
 * methods build or refill a region from a cursor row that starts at a column offset. The four box
 * values are Float in Java but REAL, a double, in SQLite. Column order must agree across the
 * Properties ordinals, CREATE TABLE, the 1-based bind indices, the 0-based cursor offsets and the
 * GuideRegion constructor.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO mapper between GuideRegion and the guidebook_region table. */
public class GuideRegionDao extends AbstractDao<GuideRegion, Long> {

    public static final String TABLENAME = "guidebook_region";

    /** Properties of entity GuideRegion. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property MapId = new Property(1, Long.class, "mapId", false, "map_id");
        public final static Property LocationId = new Property(2, Long.class, "locationId", false, "location_id");
        public final static Property Left = new Property(3, Float.class, "left", false, "left");
        public final static Property Top = new Property(4, Float.class, "top", false, "top");
        public final static Property Width = new Property(5, Float.class, "width", false, "width");
        public final static Property Height = new Property(6, Float.class, "height", false, "height");
    };

    public GuideRegionDao(DaoConfig config) {
        super(config);
    }

    public GuideRegionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Declaring id as INTEGER PRIMARY KEY aliases SQLite's rowid, so an inserted region with a
        // null id receives one. map_id and location_id are plain INTEGER columns with no foreign
        // key constraint.
        db.execSQL("CREATE TABLE " + constraint + "'guidebook_region' (" + //
                "'id' INTEGER PRIMARY KEY," + // 0: id
                "'map_id' INTEGER," + // 1: mapId
                "'location_id' INTEGER," + // 2: locationId
                "'left' REAL," + // 3: left
                "'top' REAL," + // 4: top
                "'width' REAL," + // 5: width
                "'height' REAL);"); // 6: height
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'guidebook_region'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GuideRegion entity) {
        // Clearing first makes each null field bind as NULL, not a value left from the previous
        // region bound to this statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long mapId = entity.getMapId();
        if (mapId != null) {
            stmt.bindLong(2, mapId);
        }

        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(3, locationId);
        }

        Float left = entity.getLeft();
        if (left != null) {
            // bindDouble widens the float exactly, so the stored REAL holds the same value; 12.5f,
            // for example, is stored as 12.5.
            stmt.bindDouble(4, left);
        }

        Float top = entity.getTop();
        if (top != null) {
            stmt.bindDouble(5, top);
        }

        Float width = entity.getWidth();
        if (width != null) {
            stmt.bindDouble(6, width);
        }

        Float height = entity.getHeight();
        if (height != null) {
            stmt.bindDouble(7, height);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id column. offset is where this entity's columns begin in the cursor, 0
        // for a query of this table alone.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GuideRegion readEntity(Cursor cursor, int offset) {
        // getFloat narrows the stored double to float. Values written through bindValues come back
        // unchanged, but a REAL written by other SQL, such as 0.1, comes back as the nearest
        // float.
        GuideRegion entity = new GuideRegion( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // mapId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // locationId
            cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3), // left
            cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4), // top
            cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5), // width
            cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6) // height
        );
        return entity;
    }

    /**
     * Overwrites every field of the given region from the row. A field is set to null when its
     * column is NULL, rather than keeping its old value.
     */
    @Override
    public void readEntity(Cursor cursor, GuideRegion entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMapId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLocationId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setLeft(cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3));
        entity.setTop(cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4));
        entity.setWidth(cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5));
        entity.setHeight(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
    }

    @Override
    protected Long updateKeyAfterInsert(GuideRegion entity, long rowId) {
        // rowId is the id SQLite assigned. Writing it back lets later updates and deletes by key
        // reach this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GuideRegion entity) {
        // A null entity gives a null key, and so does a region whose id is still unset.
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
