/*
 * Maps GuideTourMediaTrack to the three-column guidebook_tourmediatrack table, keyed by id.
 * bindValues writes id, tourId and name as parameters 1 to 3. readEntity reads the same columns
 * from a cursor starting at an offset. updateKeyAfterInsert copies the new rowid back into the
 * entity. The Properties ordinals, the CREATE TABLE order, the bind indexes minus one and the
 * cursor offsets must stay aligned.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO mapper between GuideTourMediaTrack and the guidebook_tourmediatrack table. */
public class GuideTourMediaTrackDao extends AbstractDao<GuideTourMediaTrack, Long> {

    public static final String TABLENAME = "guidebook_tourmediatrack";

    /** Properties of entity GuideTourMediaTrack. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property TourId = new Property(1, Long.class, "tourId", false, "tour_id");
        public final static Property Name = new Property(2, String.class, "name", false, "name");
    };

    public GuideTourMediaTrackDao(DaoConfig config) {
        super(config);
    }

    public GuideTourMediaTrackDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // tour_id is a plain INTEGER with no foreign key, so a track can refer to a tour id that
        // has no row.
        db.execSQL("CREATE TABLE " + constraint + "'guidebook_tourmediatrack' (" + //
                "'id' INTEGER PRIMARY KEY," + // 0: id
                "'tour_id' INTEGER," + // 1: tourId
                "'name' TEXT);"); // 2: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'guidebook_tourmediatrack'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GuideTourMediaTrack entity) {
        // Clears bindings from an earlier use of the statement, so null fields insert NULL rather
        // than stale values.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Leaving parameter 1 unbound when id is null lets SQLite choose the id on insert.
            stmt.bindLong(1, id);
        }

        Long tourId = entity.getTourId();
        if (tourId != null) {
            stmt.bindLong(2, tourId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GuideTourMediaTrack readEntity(Cursor cursor, int offset) {
        // With offset 5, id is read from column 5, tourId from 6 and name from 7; NULL ids stay
        // null instead of 0.
        GuideTourMediaTrack entity = new GuideTourMediaTrack( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // tourId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // name
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GuideTourMediaTrack entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTourId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(GuideTourMediaTrack entity, long rowId) {
        // The rowid from the insert becomes the entity's id; it is the same value because id is
        // the INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GuideTourMediaTrack entity) {
        // Returns null for a null entity instead of throwing.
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
