/*
 * Maps GuideVenue objects to rows of the guidebook_venue table through greenDAO's AbstractDao,
 * which runs the SQL and calls these hooks. Thirteen columns share one order across createTable,
 * the Properties ordinals, the 1-based indices in bindValues (ordinal plus one, so ordinal 12,
 * last_updated, binds at 13) and the cursor offsets in readEntity; a change to one must be
 * mirrored in all four. Inserted rows get their key from SQLite, and updateKeyAfterInsert copies
 * it back onto the object.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO mapper between GuideVenue and the guidebook_venue table. */
public class GuideVenueDao extends AbstractDao<GuideVenue, Long> {

    public static final String TABLENAME = "guidebook_venue";

    /** Properties of entity GuideVenue. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        /**
         * Field names differ from column names for guideId and lastUpdated; SQL and QueryBuilder
         * conditions use the column name given last.
         */
        public final static Property GuideId = new Property(1, Integer.class, "guideId", false, "guide_id");
        public final static Property Name = new Property(2, String.class, "name", false, "name");
        public final static Property Description = new Property(3, String.class, "description", false, "description");
        public final static Property Image = new Property(4, String.class, "image", false, "image");
        public final static Property Street = new Property(5, String.class, "street", false, "street");
        public final static Property City = new Property(6, String.class, "city", false, "city");
        public final static Property State = new Property(7, String.class, "state", false, "state");
        public final static Property Zipcode = new Property(8, String.class, "zipcode", false, "zipcode");
        /**
         * Ordinal 9 is longitude and 10 latitude, reversed relative to the tour stop mappers; the
         * bind index and cursor offset follow the same order.
         */
        public final static Property Longitude = new Property(9, Float.class, "longitude", false, "longitude");
        public final static Property Latitude = new Property(10, Float.class, "latitude", false, "latitude");
        public final static Property Zoom = new Property(11, Integer.class, "zoom", false, "zoom");
        public final static Property LastUpdated = new Property(12, String.class, "lastUpdated", false, "last_updated");
    };

    public GuideVenueDao(DaoConfig config) {
        super(config);
    }

    public GuideVenueDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement leaves an existing table untouched instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // id as INTEGER PRIMARY KEY aliases SQLite's row id, so a null id on insert lets the
        // database pick the key.
        db.execSQL("CREATE TABLE " + constraint + "'guidebook_venue' (" + //
                "'id' INTEGER PRIMARY KEY," + // 0: id
                "'guide_id' INTEGER," + // 1: guideId
                "'name' TEXT," + // 2: name
                "'description' TEXT," + // 3: description
                "'image' TEXT," + // 4: image
                "'street' TEXT," + // 5: street
                "'city' TEXT," + // 6: city
                "'state' TEXT," + // 7: state
                "'zipcode' TEXT," + // 8: zipcode
                "'longitude' REAL," + // 9: longitude
                "'latitude' REAL," + // 10: latitude
                "'zoom' INTEGER," + // 11: zoom
                "'last_updated' TEXT);"); // 12: lastUpdated
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'guidebook_venue'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GuideVenue entity) {
        // Clears bindings left from a previous use of this statement, so a null field that is
        // skipped below is stored as NULL rather than an earlier entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer guideId = entity.getGuideId();
        if (guideId != null) {
            // The Integer guideId is widened to long for bindLong; readEntity narrows it again
            // with getInt.
            stmt.bindLong(2, guideId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }

        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(5, image);
        }

        String street = entity.getStreet();
        if (street != null) {
            stmt.bindString(6, street);
        }

        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(7, city);
        }

        String state = entity.getState();
        if (state != null) {
            stmt.bindString(8, state);
        }

        String zipcode = entity.getZipcode();
        if (zipcode != null) {
            stmt.bindString(9, zipcode);
        }

        Float longitude = entity.getLongitude();
        if (longitude != null) {
            // Index 10 is longitude and 11 latitude; swapping these bind calls would store each
            // coordinate in the other column.
            stmt.bindDouble(10, longitude);
        }

        Float latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(11, latitude);
        }

        Integer zoom = entity.getZoom();
        if (zoom != null) {
            stmt.bindLong(12, zoom);
        }

        String lastUpdated = entity.getLastUpdated();
        if (lastUpdated != null) {
            // last_updated is bound as text exactly as held; no date conversion happens on write
            // or read.
            stmt.bindString(13, lastUpdated);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row; id is always its first
        // column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GuideVenue readEntity(Cursor cursor, int offset) {
        // Every column is checked with isNull first, since getInt, getLong and getFloat return
        // primitives and would turn a missing number into what looks like a real value.
        GuideVenue entity = new GuideVenue( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // guideId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // description
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // image
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // street
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // city
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // state
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // zipcode
            cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9), // longitude
            cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10), // latitude
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // zoom
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // lastUpdated
        );
        return entity;
    }

    /**
     * Refreshes an existing instance in place using the same column offsets as the
     * constructor-based readEntity.
     */
    @Override
    public void readEntity(Cursor cursor, GuideVenue entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGuideId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setImage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStreet(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCity(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setState(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setZipcode(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // Offsets 9 and 10 feed setLongitude and setLatitude, in the same order as the columns.
        entity.setLongitude(cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9));
        entity.setLatitude(cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10));
        entity.setZoom(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setLastUpdated(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    }

    /**
     * Writes the row id from the insert onto the entity, so a later update or delete finds the
     * right row.
     */
    @Override
    protected Long updateKeyAfterInsert(GuideVenue entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null for a null entity, and also for one whose id was never set.
     */
    @Override
    public Long getKey(GuideVenue entity) {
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
