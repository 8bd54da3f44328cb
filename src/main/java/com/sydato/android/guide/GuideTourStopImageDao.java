/*
 * Maps GuideTourStopImage objects to rows of guidebook_tourstopimage through greenDAO's
 * AbstractDao, which issues the SQL and calls these hooks. Five columns in one fixed order link
 * createTable, the Properties ordinals, the bind indices in bindValues (ordinal plus one) and the
 * cursor offsets in readEntity, so adding or moving a column means changing all four together.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO mapper between GuideTourStopImage and the guidebook_tourstopimage table. */
public class GuideTourStopImageDao extends AbstractDao<GuideTourStopImage, Long> {

    public static final String TABLENAME = "guidebook_tourstopimage";

    /** Properties of entity GuideTourStopImage. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        /**
         * Maps the stopId field to the stop_id column; the column name, not the field name, is
         * what SQL sees.
         */
        public final static Property StopId = new Property(1, Long.class, "stopId", false, "stop_id");
        public final static Property Image = new Property(2, String.class, "image", false, "image");
        public final static Property Description = new Property(3, String.class, "description", false, "description");
        public final static Property Rank = new Property(4, Integer.class, "rank", false, "rank");
    };

    public GuideTourStopImageDao(DaoConfig config) {
        super(config);
    }

    public GuideTourStopImageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The INTEGER PRIMARY KEY id doubles as SQLite's row id, so inserting with a null id lets
        // the database choose the key.
        db.execSQL("CREATE TABLE " + constraint + "'guidebook_tourstopimage' (" + //
                "'id' INTEGER PRIMARY KEY," + // 0: id
                "'stop_id' INTEGER," + // 1: stopId
                "'image' TEXT," + // 2: image
                "'description' TEXT," + // 3: description
                "'rank' INTEGER);"); // 4: rank
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'guidebook_tourstopimage'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GuideTourStopImage entity) {
        // Old bindings are cleared first so that skipped null fields end up as NULL instead of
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

        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(3, image);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }

        Integer rank = entity.getRank();
        if (rank != null) {
            // rank is widened from Integer to the long that bindLong takes; readEntity reads it
            // back with getInt.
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
    public GuideTourStopImage readEntity(Cursor cursor, int offset) {
        // isNull is checked before every getter because getLong and getInt return primitives and
        // cannot report NULL as null.
        GuideTourStopImage entity = new GuideTourStopImage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // stopId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // image
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // description
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // rank
        );
        return entity;
    }

    /**
     * Refreshes an existing instance in place using the same column offsets as the
     * constructor-based readEntity.
     */
    @Override
    public void readEntity(Cursor cursor, GuideTourStopImage entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStopId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setImage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRank(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
    }

    /**
     * Writes the row id from the insert onto the entity, so a later update or delete finds the
     * right row.
     */
    @Override
    protected Long updateKeyAfterInsert(GuideTourStopImage entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GuideTourStopImage entity) {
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
