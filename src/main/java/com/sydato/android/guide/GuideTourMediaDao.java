/*
 * Maps GuideTourMedia to the seven-column guidebook_tourmedia table, keyed by id. The other
 * columns hold the tour stop, tour stop point and track ids, a media string, a plays_enroute flag
 * and a file size. This DAO also keeps the DaoSession and hands it to every entity it attaches, so
 * entities that pass through attachEntity hold a reference to the session. The Properties
 * ordinals, the CREATE TABLE list, the bind indexes minus one and the cursor offsets share one
 * column order.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO mapper between GuideTourMedia and the guidebook_tourmedia table. */
public class GuideTourMediaDao extends AbstractDao<GuideTourMedia, Long> {

    public static final String TABLENAME = "guidebook_tourmedia";

    /** Properties of entity GuideTourMedia. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property TourStopId = new Property(1, Long.class, "tourStopId", false, "tour_stop_id");
        public final static Property TourStopPointId = new Property(2, Long.class, "tourStopPointId", false, "tour_stop_point_id");
        public final static Property TrackId = new Property(3, Long.class, "trackId", false, "track_id");
        public final static Property Media = new Property(4, String.class, "media", false, "media");
        /**
         * A Boolean property kept in an INTEGER column; bindValues and both readEntity methods do
         * the conversion between them.
         */
        public final static Property PlaysEnroute = new Property(5, Boolean.class, "playsEnroute", false, "plays_enroute");
        public final static Property FileSize = new Property(6, Integer.class, "fileSize", false, "file_size");
    };

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null,
     * and attachEntity passes that null on.
     */
    private DaoSession daoSession;

    public GuideTourMediaDao(DaoConfig config) {
        super(config);
    }

    public GuideTourMediaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // plays_enroute is declared INTEGER and holds 1 for true and 0 for false, as written by
        // bindValues.
        db.execSQL("CREATE TABLE " + constraint + "'guidebook_tourmedia' (" + //
                "'id' INTEGER PRIMARY KEY," + // 0: id
                "'tour_stop_id' INTEGER," + // 1: tourStopId
                "'tour_stop_point_id' INTEGER," + // 2: tourStopPointId
                "'track_id' INTEGER," + // 3: trackId
                "'media' TEXT," + // 4: media
                "'plays_enroute' INTEGER," + // 5: playsEnroute
                "'file_size' INTEGER);"); // 6: fileSize
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'guidebook_tourmedia'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GuideTourMedia entity) {
        // Clears leftover bindings from a reused statement, so a null field is inserted as NULL
        // rather than as the previous row's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long tourStopId = entity.getTourStopId();
        if (tourStopId != null) {
            stmt.bindLong(2, tourStopId);
        }

        Long tourStopPointId = entity.getTourStopPointId();
        if (tourStopPointId != null) {
            stmt.bindLong(3, tourStopPointId);
        }

        Long trackId = entity.getTrackId();
        if (trackId != null) {
            stmt.bindLong(4, trackId);
        }

        String media = entity.getMedia();
        if (media != null) {
            stmt.bindString(5, media);
        }

        Boolean playsEnroute = entity.getPlaysEnroute();
        if (playsEnroute != null) {
            // true becomes 1L and false becomes 0L; a null Boolean leaves parameter 6 unbound, so
            // the column gets NULL, which is a third state distinct from false.
            stmt.bindLong(6, playsEnroute ? 1L : 0L);
        }

        Integer fileSize = entity.getFileSize();
        if (fileSize != null) {
            stmt.bindLong(7, fileSize);
        }
    }

    @Override
    protected void attachEntity(GuideTourMedia entity) {
        // Runs the base attach step, then gives the entity this DAO's session, which is null if
        // the one-argument constructor built the DAO.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GuideTourMedia readEntity(Cursor cursor, int offset) {
        // Any non-zero stored flag reads as true, so 1 or 2 give true, 0 gives false and NULL
        // stays null; with offset 0, media comes from column 4 and fileSize from column 6.
        GuideTourMedia entity = new GuideTourMedia( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // tourStopId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // tourStopPointId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // trackId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // media
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // playsEnroute
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // fileSize
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GuideTourMedia entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTourStopId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTourStopPointId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setTrackId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setMedia(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // Uses the same flag conversion as the readEntity that builds a new object: NULL gives
        // null, 0 gives false and any other value gives true.
        entity.setPlaysEnroute(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setFileSize(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
    }

    @Override
    protected Long updateKeyAfterInsert(GuideTourMedia entity, long rowId) {
        // Stores the rowid assigned on insert as id; they are the same because id is the INTEGER
        // PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GuideTourMedia entity) {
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
