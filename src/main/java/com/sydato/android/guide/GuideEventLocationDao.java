/*
 * Maps GuideEventLocation objects to the two-column guidebook_event_location link table. The table
 * has no primary key, so the key type is Void and readKey, getKey and updateKeyAfterInsert all
 * return null; rows cannot be addressed by key. Unlike the other DAOs here, it keeps the
 * DaoSession and gives it to every entity it attaches. That session is what makes the entity's
 * lazy getLocation and its delete, update and refresh work.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO mapper between GuideEventLocation and the guidebook_event_location table. */
public class GuideEventLocationDao extends AbstractDao<GuideEventLocation, Void> {

    public static final String TABLENAME = "guidebook_event_location";

    /** Properties of entity GuideEventLocation. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Ordinals 0 and 1 match the column order in createTable, bind positions 1 and 2, and
         * cursor columns offset and offset + 1.
         */
        public final static Property EventId = new Property(0, Long.class, "eventId", false, "event_id");
        public final static Property LocationId = new Property(1, Long.class, "locationId", false, "location_id");
    };

    /**
     * Stays null when the single-argument constructor is used, and then attached entities receive
     * a null session.
     */
    private DaoSession daoSession;

    public GuideEventLocationDao(DaoConfig config) {
        super(config);
    }

    public GuideEventLocationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // There is no PRIMARY KEY and no uniqueness constraint, so the same event and location
        // pair can be stored more than once.
        db.execSQL("CREATE TABLE " + constraint + "'guidebook_event_location' (" + //
                "'event_id' INTEGER," + // 0: eventId
                "'location_id' INTEGER);"); // 1: locationId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'guidebook_event_location'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GuideEventLocation entity) {
        // Clears the previous entity's values, so a null id here is stored as NULL.
        stmt.clearBindings();

        Long eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindLong(1, eventId);
        }

        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(2, locationId);
        }
    }

    @Override
    protected void attachEntity(GuideEventLocation entity) {
        // Runs after the base class attaches the entity, giving it the session it needs to load
        // its location.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so there is nothing to read.
        return null;
    }

    @Override
    public GuideEventLocation readEntity(Cursor cursor, int offset) {
        GuideEventLocation entity = new GuideEventLocation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // eventId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // locationId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GuideEventLocation entity, int offset) {
        entity.setEventId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLocationId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
    }

    /**
     * The row id SQLite passes in is dropped, because the entity has no field to hold it.
     */
    @Override
    protected Void updateKeyAfterInsert(GuideEventLocation entity, long rowId) {
        // Unsupported or missing primary key
        return null;
    }

    @Override
    public Void getKey(GuideEventLocation entity) {
        return null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
