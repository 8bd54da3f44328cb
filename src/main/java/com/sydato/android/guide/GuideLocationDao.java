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
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property GuideId = new Property(1, Integer.class, "guideId", false, "guide_id");
        public final static Property Name = new Property(2, String.class, "name", false, "name");
        public final static Property Description = new Property(3, String.class, "description", false, "description");
        public final static Property Image = new Property(4, String.class, "image", false, "image");
        public final static Property MapRef = new Property(5, String.class, "mapRef", false, "mapRef");
        public final static Property Longitude = new Property(6, Float.class, "longitude", false, "longitude");
        public final static Property Latitude = new Property(7, Float.class, "latitude", false, "latitude");
        public final static Property VenueId = new Property(8, Long.class, "venueId", false, "venue_id");
        public final static Property LocType = new Property(9, String.class, "locType", false, "locType");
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
        db.execSQL("CREATE TABLE " + constraint + "'guidebook_location' (" + //
                "'id' INTEGER PRIMARY KEY," + // 0: id
                "'guide_id' INTEGER," + // 1: guideId
                "'name' TEXT," + // 2: name
                "'description' TEXT," + // 3: description
                "'image' TEXT," + // 4: image
                "'mapRef' TEXT," + // 5: mapRef
                "'longitude' REAL," + // 6: longitude
                "'latitude' REAL," + // 7: latitude
                "'venue_id' INTEGER," + // 8: venueId
                "'locType' TEXT);"); // 9: locType
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'guidebook_location'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GuideLocation entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer guideId = entity.getGuideId();
        if (guideId != null) {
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

        String mapRef = entity.getMapRef();
        if (mapRef != null) {
            stmt.bindString(6, mapRef);
        }

        Float longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(7, longitude);
        }

        Float latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(8, latitude);
        }

        Long venueId = entity.getVenueId();
        if (venueId != null) {
            stmt.bindLong(9, venueId);
        }

        String locType = entity.getLocType();
        if (locType != null) {
            stmt.bindString(10, locType);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GuideLocation readEntity(Cursor cursor, int offset) {
        GuideLocation entity = new GuideLocation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // guideId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // description
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // image
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // mapRef
            cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // longitude
            cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7), // latitude
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // venueId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // locType
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GuideLocation entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGuideId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setImage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMapRef(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLongitude(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
        entity.setLatitude(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
        entity.setVenueId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setLocType(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    @Override
    protected Long updateKeyAfterInsert(GuideLocation entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GuideLocation entity) {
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
