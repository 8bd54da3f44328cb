/*
 * Gives greenDAO's AbstractDao the table-specific steps for storing GuideMap objects in
 * guidebook_map: creating and dropping the table, binding an entity's fields to a statement,
 * building an entity or key from a cursor, and recording the key assigned on insert. Properties,
 * the CREATE TABLE column list, the bind indices and the cursor offsets all follow one order: id,
 * name, description, mapType, image, source, rank. A column that is added or moved must change in
 * every one of them.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO mapper between GuideMap and the guidebook_map table. */
public class GuideMapDao extends AbstractDao<GuideMap, Long> {

    public static final String TABLENAME = "guidebook_map";

    /** Properties of entity GuideMap. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Column names here equal the Java names, including the camelCase mapType, and must match
         * the names in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Name = new Property(1, String.class, "name", false, "name");
        public final static Property Description = new Property(2, String.class, "description", false, "description");
        public final static Property MapType = new Property(3, String.class, "mapType", false, "mapType");
        public final static Property Image = new Property(4, String.class, "image", false, "image");
        public final static Property Source = new Property(5, String.class, "source", false, "source");
        public final static Property Rank = new Property(6, Integer.class, "rank", false, "rank");
    };

    public GuideMapDao(DaoConfig config) {
        super(config);
    }

    public GuideMapDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true adds IF NOT EXISTS, so calling createTable on an existing table does
        // nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'guidebook_map' (" + //
                "'id' INTEGER PRIMARY KEY," + // 0: id
                "'name' TEXT," + // 1: name
                "'description' TEXT," + // 2: description
                "'mapType' TEXT," + // 3: mapType
                "'image' TEXT," + // 4: image
                "'source' TEXT," + // 5: source
                "'rank' INTEGER);"); // 6: rank
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'guidebook_map'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GuideMap entity) {
        // Clearing first leaves every parameter NULL, so each field that is null below is stored
        // as NULL rather than as whatever the reused statement held before.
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

        String mapType = entity.getMapType();
        if (mapType != null) {
            stmt.bindString(4, mapType);
        }

        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(5, image);
        }

        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(6, source);
        }

        Integer rank = entity.getRank();
        if (rank != null) {
            // rank is widened from Integer to long for binding; index 7 is its ordinal 6 plus one,
            // the same shift as every other bind.
            stmt.bindLong(7, rank);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Columns are read at offset plus the ordinal, so offset 0 puts rank at column 6. rank comes
     * back through getInt to match the Integer field, and is read only when the column is not
     * NULL.
     */
    @Override
    public GuideMap readEntity(Cursor cursor, int offset) {
        GuideMap entity = new GuideMap( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // description
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mapType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // image
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // source
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // rank
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing object from the row, turning NULL columns into null.
     */
    @Override
    public void readEntity(Cursor cursor, GuideMap entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMapType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setImage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSource(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRank(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
    }

    /**
     * Stores the row id SQLite assigned, which is the id column because it is declared INTEGER
     * PRIMARY KEY.
     */
    @Override
    protected Long updateKeyAfterInsert(GuideMap entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GuideMap entity) {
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
