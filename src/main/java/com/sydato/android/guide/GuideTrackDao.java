/*
 * Maps GuideTrack objects to rows of the guidebook_schedule table through greenDAO's AbstractDao,
 * which runs the SQL and calls these hooks. The five columns keep one order across createTable,
 * the Properties ordinals, the 1-based bind indices in bindValues and the cursor offsets in
 * readEntity. SQLite has no boolean type, so the deleted flag is written as 1 or 0 and any
 * non-zero stored value reads back as true.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO mapper between GuideTrack and the guidebook_schedule table. */
public class GuideTrackDao extends AbstractDao<GuideTrack, Long> {

    public static final String TABLENAME = "guidebook_schedule";

    /** Properties of entity GuideTrack. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Name = new Property(1, String.class, "name", false, "name");
        /**
         * Unlike the other columns this one keeps camel case, hexValue, so raw SQL must use that
         * exact spelling.
         */
        public final static Property HexValue = new Property(2, String.class, "hexValue", false, "hexValue");
        public final static Property Image = new Property(3, String.class, "image", false, "image");
        public final static Property Deleted = new Property(4, Boolean.class, "deleted", false, "deleted");
    };

    public GuideTrackDao(DaoConfig config) {
        super(config);
    }

    public GuideTrackDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // id as INTEGER PRIMARY KEY is SQLite's row id, so inserting with a null id makes the
        // database assign it.
        db.execSQL("CREATE TABLE " + constraint + "'guidebook_schedule' (" + //
                "'id' INTEGER PRIMARY KEY," + // 0: id
                "'name' TEXT," + // 1: name
                "'hexValue' TEXT," + // 2: hexValue
                "'image' TEXT," + // 3: image
                "'deleted' INTEGER);"); // 4: deleted
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'guidebook_schedule'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GuideTrack entity) {
        // Old bindings are cleared first so that skipped null fields are stored as NULL instead of
        // keeping a previous entity's values.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String hexValue = entity.getHexValue();
        if (hexValue != null) {
            stmt.bindString(3, hexValue);
        }

        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(4, image);
        }

        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            // true becomes 1 and false 0; a null flag stays unbound and is stored as NULL.
            stmt.bindLong(5, deleted ? 1L : 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row; id is always its first
        // column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GuideTrack readEntity(Cursor cursor, int offset) {
        // getShort(...) != 0 turns a stored 1 into true and 0 into false; a NULL column gives null
        // rather than false because isNull is tested first.
        GuideTrack entity = new GuideTrack( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // hexValue
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // image
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0 // deleted
        );
        return entity;
    }

    /**
     * Refreshes an existing instance in place using the same column offsets as the
     * constructor-based readEntity.
     */
    @Override
    public void readEntity(Cursor cursor, GuideTrack entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHexValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDeleted(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
    }

    /**
     * Writes the row id from the insert onto the entity, so a later update or delete finds the
     * right row.
     */
    @Override
    protected Long updateKeyAfterInsert(GuideTrack entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GuideTrack entity) {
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
