/*
 * Maps GuideSponsor objects to the four-column guidebook_sponsor table, keyed by id. bindValues
 * writes the fields as statement parameters 1 to 4 in column order. readEntity builds a new
 * instance, or refills an existing one, from cursor columns starting at an offset. readKey, getKey
 * and updateKeyAfterInsert deal with the id alone. The Properties ordinals, the table columns, the
 * bind indexes and the cursor offsets share one order.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO mapper between GuideSponsor and the guidebook_sponsor table. */
public class GuideSponsorDao extends AbstractDao<GuideSponsor, Long> {

    public static final String TABLENAME = "guidebook_sponsor";

    /** Properties of entity GuideSponsor. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property GuideId = new Property(1, Integer.class, "guideId", false, "guide_id");
        public final static Property Image = new Property(2, String.class, "image", false, "image");
        public final static Property Url = new Property(3, String.class, "url", false, "url");
    };

    public GuideSponsorDao(DaoConfig config) {
        super(config);
    }

    public GuideSponsorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // In SQLite an INTEGER PRIMARY KEY column is an alias for the rowid, so an insert without
        // an id gets a new rowid as its id.
        db.execSQL("CREATE TABLE " + constraint + "'guidebook_sponsor' (" + //
                "'id' INTEGER PRIMARY KEY," + // 0: id
                "'guide_id' INTEGER," + // 1: guideId
                "'image' TEXT," + // 2: image
                "'url' TEXT);"); // 3: url
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'guidebook_sponsor'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GuideSponsor entity) {
        // Clears bindings left by an earlier entity on a reused statement; without this, a null
        // field would insert the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer guideId = entity.getGuideId();
        if (guideId != null) {
            // The Integer widens to long for binding, and readEntity reads it back with getInt.
            stmt.bindLong(2, guideId);
        }

        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(3, image);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id column at offset and returns null for a NULL id instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GuideSponsor readEntity(Cursor cursor, int offset) {
        // For example, with offset 2 the id comes from column 2, guideId from 3, image from 4 and
        // url from 5.
        GuideSponsor entity = new GuideSponsor( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // guideId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // image
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // url
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GuideSponsor entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGuideId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setImage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(GuideSponsor entity, long rowId) {
        // Copies the rowid that SQLite assigned into the entity; it equals id because id is the
        // INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GuideSponsor entity) {
        // A null entity gives a null key rather than a NullPointerException.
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
