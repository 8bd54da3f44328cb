/*
 * Maps each GuideScheduleTrackLookup to one row of a two-column table with no primary key, so the
 * key type is Void and every key method returns null. bindValues fills statement parameters 1 and
 * 2 from eventId and scheduleId. readEntity reads the same two columns from a cursor, starting at
 * a given offset. The Properties ordinals, the CREATE TABLE column order, the bind indexes minus
 * one and the cursor offsets all follow one order and must change together.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO mapper between GuideScheduleTrackLookup and the guidebook_event_scheduleTrack table. */
public class GuideScheduleTrackLookupDao extends AbstractDao<GuideScheduleTrackLookup, Void> {

    public static final String TABLENAME = "guidebook_event_scheduleTrack";

    /** Properties of entity GuideScheduleTrackLookup. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Ordinal 0 is the cursor offset and bind index 1 used below; false marks the property as
         * not being a primary key.
         */
        public final static Property EventId = new Property(0, Long.class, "eventId", false, "event_id");
        public final static Property ScheduleId = new Property(1, Long.class, "scheduleId", false, "schedule_id");
    };

    public GuideScheduleTrackLookupDao(DaoConfig config) {
        super(config);
    }

    public GuideScheduleTrackLookupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Both columns are plain INTEGER with no key, UNIQUE or NOT NULL, so the table accepts
        // duplicate pairs and null ids.
        db.execSQL("CREATE TABLE " + constraint + "'guidebook_event_scheduleTrack' (" + //
                "'event_id' INTEGER," + // 0: eventId
                "'schedule_id' INTEGER);"); // 1: scheduleId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'guidebook_event_scheduleTrack'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GuideScheduleTrackLookup entity) {
        // A statement can be reused across entities, so earlier bindings are cleared first; a null
        // field then stays unbound and is stored as NULL rather than as the previous row's value.
        stmt.clearBindings();

        Long eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindLong(1, eventId);
        }

        Long scheduleId = entity.getScheduleId();
        if (scheduleId != null) {
            stmt.bindLong(2, scheduleId);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // The table has no key column, so there is nothing to read; getKey and
        // updateKeyAfterInsert also return null.
        return null;
    }

    @Override
    public GuideScheduleTrackLookup readEntity(Cursor cursor, int offset) {
        // Offset is the column where this entity starts, so offset 3 reads event_id from column 3
        // and schedule_id from column 4; the isNull checks keep SQL NULL as null instead of 0.
        GuideScheduleTrackLookup entity = new GuideScheduleTrackLookup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // eventId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // scheduleId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GuideScheduleTrackLookup entity, int offset) {
        entity.setEventId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setScheduleId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
    }

    @Override
    protected Void updateKeyAfterInsert(GuideScheduleTrackLookup entity, long rowId) {
        // Unsupported or missing primary key
        return null;
    }

    @Override
    public Void getKey(GuideScheduleTrackLookup entity) {
        return null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
