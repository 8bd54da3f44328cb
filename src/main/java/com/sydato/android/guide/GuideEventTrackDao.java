/*
 * Maps GuideEventTrack objects to the two-column guidebook_event_track link table. With no primary
 * key column the key type is Void, so readKey, getKey and updateKeyAfterInsert return null, and
 * rows can only be found by querying on the event_id or track_id properties. It does not override
 * attachEntity and neither constructor stores the session, so loaded entities never get one.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO mapper between GuideEventTrack and the guidebook_event_track table. */
public class GuideEventTrackDao extends AbstractDao<GuideEventTrack, Void> {

    public static final String TABLENAME = "guidebook_event_track";

    /** Properties of entity GuideEventTrack. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Column names use underscores while the Java names are camel case; queries built from
         * these properties go by event_id and track_id.
         */
        public final static Property EventId = new Property(0, Long.class, "eventId", false, "event_id");
        public final static Property TrackId = new Property(1, Long.class, "trackId", false, "track_id");
    };

    public GuideEventTrackDao(DaoConfig config) {
        super(config);
    }

    public GuideEventTrackDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Neither column is a key or unique, so duplicate pairs are accepted.
        db.execSQL("CREATE TABLE " + constraint + "'guidebook_event_track' (" + //
                "'event_id' INTEGER," + // 0: eventId
                "'track_id' INTEGER);"); // 1: trackId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'guidebook_event_track'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GuideEventTrack entity) {
        // Resets both parameters, so a null field binds as NULL instead of the previous entity's
        // value.
        stmt.clearBindings();

        Long eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindLong(1, eventId);
        }

        Long trackId = entity.getTrackId();
        if (trackId != null) {
            stmt.bindLong(2, trackId);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public GuideEventTrack readEntity(Cursor cursor, int offset) {
        // Reads columns offset and offset + 1, checking isNull first because the primitive getLong
        // cannot yield null.
        GuideEventTrack entity = new GuideEventTrack( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // eventId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // trackId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GuideEventTrack entity, int offset) {
        entity.setEventId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTrackId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
    }

    /**
     * The row id SQLite assigns is discarded, because the entity has nowhere to keep it.
     */
    @Override
    protected Void updateKeyAfterInsert(GuideEventTrack entity, long rowId) {
        // Unsupported or missing primary key
        return null;
    }

    @Override
    public Void getKey(GuideEventTrack entity) {
        return null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
