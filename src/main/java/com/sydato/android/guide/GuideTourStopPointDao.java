/*
 * Maps GuideTourStopPoint objects to rows of guidebook_tourstoppoint through greenDAO's
 * AbstractDao, which runs the SQL and calls these hooks. The five columns keep one order across
 * createTable, the Properties ordinals, the 1-based bind indices in bindValues and the cursor
 * offsets in readEntity, so any column change must touch all four.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO mapper between GuideTourStopPoint and the guidebook_tourstoppoint table. */
public class GuideTourStopPointDao extends AbstractDao<GuideTourStopPoint, Long> {

    public static final String TABLENAME = "guidebook_tourstoppoint";

    /** Properties of entity GuideTourStopPoint. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        /**
         * stop_id has no foreign key clause in createTable, so deleting a stop does not remove its
         * points at the database level.
         */
        public final static Property StopId = new Property(1, Long.class, "stopId", false, "stop_id");
        public final static Property Latitude = new Property(2, Float.class, "latitude", false, "latitude");
        public final static Property Longitude = new Property(3, Float.class, "longitude", false, "longitude");
        public final static Property Rank = new Property(4, Integer.class, "rank", false, "rank");
    };

    public GuideTourStopPointDao(DaoConfig config) {
        super(config);
    }

    public GuideTourStopPointDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // id as INTEGER PRIMARY KEY aliases SQLite's row id; latitude and longitude are REAL
        // columns holding the widened float values.
        db.execSQL("CREATE TABLE " + constraint + "'guidebook_tourstoppoint' (" + //
                "'id' INTEGER PRIMARY KEY," + // 0: id
                "'stop_id' INTEGER," + // 1: stopId
                "'latitude' REAL," + // 2: latitude
                "'longitude' REAL," + // 3: longitude
                "'rank' INTEGER);"); // 4: rank
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'guidebook_tourstoppoint'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GuideTourStopPoint entity) {
        // Old bindings are cleared first so that skipped null fields are stored as NULL instead of
        // keeping a previous entity's values.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long stopId = entity.getStopId();
        if (stopId != null) {
            stmt.bindLong(2, stopId);
        }

        Float latitude = entity.getLatitude();
        if (latitude != null) {
            // bindDouble widens the Float; reading with getFloat returns the original float value.
            stmt.bindDouble(3, latitude);
        }

        Float longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(4, longitude);
        }

        Integer rank = entity.getRank();
        if (rank != null) {
            stmt.bindLong(5, rank);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row; id is always its first
        // column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GuideTourStopPoint readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first because getLong, getFloat and getInt return
        // primitives and cannot give null for a NULL column.
        GuideTourStopPoint entity = new GuideTourStopPoint( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // stopId
            cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2), // latitude
            cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3), // longitude
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // rank
        );
        return entity;
    }

    /**
     * Refreshes an existing instance in place using the same column offsets as the
     * constructor-based readEntity.
     */
    @Override
    public void readEntity(Cursor cursor, GuideTourStopPoint entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStopId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLatitude(cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2));
        entity.setLongitude(cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3));
        entity.setRank(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
    }

    /**
     * Writes the row id from the insert onto the entity, so a later update or delete finds the
     * right row.
     */
    @Override
    protected Long updateKeyAfterInsert(GuideTourStopPoint entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GuideTourStopPoint entity) {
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
