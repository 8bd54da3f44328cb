/*
 * Translates GuideLocationMetadata objects to and from the guidebook_location_metadata SQLite
 * table for greenDAO's AbstractDao, which calls these overrides during inserts, updates and
 * queries. createTable and dropTable manage the schema, and bindValues writes an entity into a
 * prepared statement. The read methods rebuild keys and entities from cursor rows, and
 * updateKeyAfterInsert stores the generated key. All of them assume one column order: id,
 * location_id, name, object_id, object_type, url.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO mapper between GuideLocationMetadata and the guidebook_location_metadata table. */
public class GuideLocationMetadataDao extends AbstractDao<GuideLocationMetadata, Long> {

    public static final String TABLENAME = "guidebook_location_metadata";

    /** Properties of entity GuideLocationMetadata. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Ordinals must match the column positions used by createTable, bindValues and the
         * readers. The last argument is the SQL column name, which is snake_case here while the
         * Java name is camelCase.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property LocationId = new Property(1, Long.class, "locationId", false, "location_id");
        public final static Property Name = new Property(2, String.class, "name", false, "name");
        public final static Property ObjectId = new Property(3, Long.class, "objectId", false, "object_id");
        public final static Property ObjectType = new Property(4, String.class, "objectType", false, "object_type");
        public final static Property Url = new Property(5, String.class, "url", false, "url");
    };

    public GuideLocationMetadataDao(DaoConfig config) {
        super(config);
    }

    public GuideLocationMetadataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, execSQL fails if the table already exists; with true, the
        // statement does nothing on an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // An INTEGER PRIMARY KEY column is SQLite's rowid, so an insert that leaves id unbound
        // gets a new id.
        db.execSQL("CREATE TABLE " + constraint + "'guidebook_location_metadata' (" + //
                "'id' INTEGER PRIMARY KEY," + // 0: id
                "'location_id' INTEGER," + // 1: locationId
                "'name' TEXT," + // 2: name
                "'object_id' INTEGER," + // 3: objectId
                "'object_type' TEXT," + // 4: objectType
                "'url' TEXT);"); // 5: url
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'guidebook_location_metadata'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GuideLocationMetadata entity) {
        // The statement is reused for many entities, so old bindings are cleared first. Every
        // parameter then defaults to NULL, and a null field stays unbound instead of keeping the
        // previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indices are 1-based, one above the Property ordinal: id is ordinal 0 and index
            // 1, and url is ordinal 5 and index 6.
            stmt.bindLong(1, id);
        }

        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(2, locationId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        Long objectId = entity.getObjectId();
        if (objectId != null) {
            stmt.bindLong(4, objectId);
        }

        String objectType = entity.getObjectType();
        if (objectType != null) {
            stmt.bindString(5, objectType);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(6, url);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * offset is the cursor column where this entity's block starts, so with offset 3 id is read
     * from column 3 and url from column 8. The isNull checks keep SQL NULL as Java null, since
     * getLong alone would return 0.
     */
    @Override
    public GuideLocationMetadata readEntity(Cursor cursor, int offset) {
        GuideLocationMetadata entity = new GuideLocationMetadata( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // locationId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // objectId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // objectType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // url
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GuideLocationMetadata entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLocationId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setObjectId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setObjectType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    /**
     * Receives the row id SQLite assigned on insert and writes it into the entity, so later
     * updates and deletes of that object find its row.
     */
    @Override
    protected Long updateKeyAfterInsert(GuideLocationMetadata entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Both a null entity and one not yet inserted yield null.
     */
    @Override
    public Long getKey(GuideLocationMetadata entity) {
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
