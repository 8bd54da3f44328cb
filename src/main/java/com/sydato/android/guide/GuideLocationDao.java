/*
 * Maps GuideLocation objects to guidebook_location, keyed by id. Each Property ordinal fixes the
 * column position in createTable, the 1-based parameter in bindValues and the offset in both
 * readEntity methods, so the three must move together. Coordinates travel as REAL: floats are
 * widened to double on write and narrowed back with getFloat on read. The insert row id is copied
 * into the entity, and loaded entities receive no session.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO mapper between GuideLocation and the guidebook_location table. */
public class GuideLocationDao extends AbstractDao<GuideLocation, Long> {

    public static final String TABLENAME = "guidebook_location";

    /** Properties of entity GuideLocation. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * The only primary-key property; readKey and getKey rely on it being column 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Name = new Property(1, String.class, "name", false, "name");
        public final static Property Description = new Property(2, String.class, "description", false, "description");
        public final static Property Image = new Property(3, String.class, "image", false, "image");
        public final static Property MapRef = new Property(4, String.class, "mapRef", false, "mapRef");
        /**
         * Float in Java but REAL, a double, in SQLite; bindValues and readEntity do the
         * conversions.
         */
        public final static Property Longitude = new Property(5, Float.class, "longitude", false, "longitude");
        public final static Property Latitude = new Property(6, Float.class, "latitude", false, "latitude");
        /**
         * The Java name venueId maps to the column venue_id; queries built from this property use
         * the underscored name.
         */
        public final static Property VenueId = new Property(7, Long.class, "venueId", false, "venue_id");
        /**
         * This is the last ordinal, 8, so a location occupies nine cursor columns starting at
         * offset.
         */
        public final static Property LocType = new Property(8, String.class, "locType", false, "locType");
    };

    public GuideLocationDao(DaoConfig config) {
        super(config);
    }

    public GuideLocationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order here must match the ordinals. 'id' INTEGER PRIMARY KEY aliases the
        // rowid, so a null id on insert gets one assigned.
        db.execSQL("CREATE TABLE " + constraint + "'guidebook_location' (" + //
                "'id' INTEGER PRIMARY KEY," + // 0: id
                "'name' TEXT," + // 1: name
                "'description' TEXT," + // 2: description
                "'image' TEXT," + // 3: image
                "'mapRef' TEXT," + // 4: mapRef
                "'longitude' REAL," + // 5: longitude
                "'latitude' REAL," + // 6: latitude
                "'venue_id' INTEGER," + // 7: venueId
                "'locType' TEXT);"); // 8: locType
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, execSQL throws when the table is absent.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'guidebook_location'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GuideLocation entity) {
        // Resets all nine parameters, so fields that are null on this entity bind as NULL instead
        // of keeping the previous entity's values.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }

        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(4, image);
        }

        String mapRef = entity.getMapRef();
        if (mapRef != null) {
            stmt.bindString(5, mapRef);
        }

        Float longitude = entity.getLongitude();
        if (longitude != null) {
            // bindDouble widens the float exactly. For example, 13.4f is stored as the double
            // nearest that float rather than as 13.4, and reading it back through getFloat returns
            // 13.4f again.
            stmt.bindDouble(6, longitude);
        }

        Float latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(7, latitude);
        }

        Long venueId = entity.getVenueId();
        if (venueId != null) {
            // Stored as a plain number; the table declares no foreign key, so no venue row is
            // checked.
            stmt.bindLong(8, venueId);
        }

        String locType = entity.getLocType();
        if (locType != null) {
            stmt.bindString(9, locType);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // NULL in column offset yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GuideLocation readEntity(Cursor cursor, int offset) {
        // offset lets the same mapping read a location whose columns start partway through a wider
        // cursor row. Every column is checked with isNull first, because the primitive getters
        // cannot return null.
        GuideLocation entity = new GuideLocation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // description
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // image
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mapRef
            cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5), // longitude
            cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // latitude
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // venueId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // locType
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GuideLocation entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMapRef(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // getFloat narrows the stored REAL back to float, undoing the widening done in bindValues;
        // latitude below works the same way.
        entity.setLongitude(cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5));
        entity.setLatitude(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
        entity.setVenueId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setLocType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected Long updateKeyAfterInsert(GuideLocation entity, long rowId) {
        // rowId equals the stored id, since id aliases the rowid; copying it back lets later
        // updates and deletes by key find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GuideLocation entity) {
        // Returns null both for a null entity and for one whose id is still null.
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
