/*
 * Maps GuidePoiLocation pairs to and from the guidebook_poi_location table through greenDAO's
 * AbstractDao. It also attaches each entity to a DaoSession so that getLocation, delete, update
 * and refresh work. The table has no key column, so the DAO is typed with Void and its key methods
 * return null. Column order must agree across the Properties ordinals, CREATE TABLE, the 1-based
 * bind indices and the 0-based cursor offsets.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO mapper between GuidePoiLocation and the guidebook_poi_location table. */
public class GuidePoiLocationDao extends AbstractDao<GuidePoiLocation, Void> {

    public static final String TABLENAME = "guidebook_poi_location";

    /** Properties of entity GuidePoiLocation. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        public final static Property PoiId = new Property(0, Long.class, "poiId", false, "poi_id");
        public final static Property LocationId = new Property(1, Long.class, "locationId", false, "location_id");
    };

    /**
     * Only the two-argument constructor sets this. With the one-argument constructor it stays
     * null, attached entities get no DAO, and their delete, update and refresh throw.
     */
    private DaoSession daoSession;

    public GuidePoiLocationDao(DaoConfig config) {
        super(config);
    }

    public GuidePoiLocationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No primary key or unique constraint is declared, so duplicate place and location pairs
        // are accepted.
        db.execSQL("CREATE TABLE " + constraint + "'guidebook_poi_location' (" + //
                "'poi_id' INTEGER," + // 0: poiId
                "'location_id' INTEGER);"); // 1: locationId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'guidebook_poi_location'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GuidePoiLocation entity) {
        // Clearing makes a null id bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long poiId = entity.getPoiId();
        if (poiId != null) {
            stmt.bindLong(1, poiId);
        }

        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(2, locationId);
        }
    }

    @Override
    protected void attachEntity(GuidePoiLocation entity) {
        // Runs the base attach, then hands over the session. That gives the entity its
        // GuidePoiLocationDao and lets getLocation reach the GuideLocation DAO.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public GuidePoiLocation readEntity(Cursor cursor, int offset) {
        GuidePoiLocation entity = new GuidePoiLocation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // poiId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // locationId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GuidePoiLocation entity, int offset) {
        entity.setPoiId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLocationId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
    }

    /**
     * The insert's row id is dropped, since no entity field can hold it.
     */
    @Override
    protected Void updateKeyAfterInsert(GuidePoiLocation entity, long rowId) {
        // Unsupported or missing primary key
        return null;
    }

    @Override
    public Void getKey(GuidePoiLocation entity) {
        return null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
