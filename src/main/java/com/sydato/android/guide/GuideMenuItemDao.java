/*
 * Supplies greenDAO's AbstractDao with everything specific to the guidebook_menuitem table: its
 * schema, how a GuideMenuItem's nine fields are bound to a statement, and how keys and items are
 * rebuilt from cursor rows. AbstractDao drives these calls, and after an insert it hands the
 * assigned row id to updateKeyAfterInsert, which copies it into the item. Properties, createTable,
 * bindValues and both readEntity methods share one column order: id, guide_id, parent_id, name,
 * url, purpose, rank, image, displayOptions. Any schema change must touch all of them together.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO mapper between GuideMenuItem and the guidebook_menuitem table. */
public class GuideMenuItemDao extends AbstractDao<GuideMenuItem, Long> {

    public static final String TABLENAME = "guidebook_menuitem";

    /** Properties of entity GuideMenuItem. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Ordinals 0 to 8 mirror the table's column order. The SQL names mix snake_case (guide_id,
         * parent_id) and camelCase (displayOptions), so queries must use these exact column
         * strings.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property GuideId = new Property(1, Integer.class, "guideId", false, "guide_id");
        public final static Property ParentId = new Property(2, Integer.class, "parentId", false, "parent_id");
        public final static Property Name = new Property(3, String.class, "name", false, "name");
        public final static Property Url = new Property(4, String.class, "url", false, "url");
        public final static Property Purpose = new Property(5, String.class, "purpose", false, "purpose");
        public final static Property Rank = new Property(6, Integer.class, "rank", false, "rank");
        public final static Property Image = new Property(7, String.class, "image", false, "image");
        public final static Property DisplayOptions = new Property(8, String.class, "displayOptions", false, "displayOptions");
    };

    public GuideMenuItemDao(DaoConfig config) {
        super(config);
    }

    public GuideMenuItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the call does nothing on an existing table; without it, execSQL fails
        // there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // An id declared INTEGER PRIMARY KEY is the rowid, so inserting an item with a null id
        // lets SQLite choose the key.
        db.execSQL("CREATE TABLE " + constraint + "'guidebook_menuitem' (" + //
                "'id' INTEGER PRIMARY KEY," + // 0: id
                "'guide_id' INTEGER," + // 1: guideId
                "'parent_id' INTEGER," + // 2: parentId
                "'name' TEXT," + // 3: name
                "'url' TEXT," + // 4: url
                "'purpose' TEXT," + // 5: purpose
                "'rank' INTEGER," + // 6: rank
                "'image' TEXT," + // 7: image
                "'displayOptions' TEXT);"); // 8: displayOptions
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'guidebook_menuitem'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GuideMenuItem entity) {
        // A reused statement keeps its earlier bindings, so they are cleared before binding.
        // Fields that are null below are then written as NULL, for example a null parentId.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer guideId = entity.getGuideId();
        if (guideId != null) {
            // The Integer fields guideId, parentId and rank are widened to long for bindLong. Each
            // index is the ordinal plus one, so guideId at ordinal 1 binds to index 2.
            stmt.bindLong(2, guideId);
        }

        Integer parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(3, parentId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }

        String purpose = entity.getPurpose();
        if (purpose != null) {
            stmt.bindString(6, purpose);
        }

        Integer rank = entity.getRank();
        if (rank != null) {
            stmt.bindLong(7, rank);
        }

        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(8, image);
        }

        String displayOptions = entity.getDisplayOptions();
        if (displayOptions != null) {
            stmt.bindString(9, displayOptions);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Reads the nine columns starting at offset, so with offset 2 the id is column 2 and
     * displayOptions is column 10. The NULL checks keep a null parentId null instead of the 0 that
     * getInt would return.
     */
    @Override
    public GuideMenuItem readEntity(Cursor cursor, int offset) {
        GuideMenuItem entity = new GuideMenuItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // guideId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // parentId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // url
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // purpose
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // rank
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // image
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // displayOptions
        );
        return entity;
    }

    /**
     * Refills an existing item from the row, replacing every field, including with null when the
     * column is NULL.
     */
    @Override
    public void readEntity(Cursor cursor, GuideMenuItem entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGuideId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setParentId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPurpose(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRank(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setImage(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDisplayOptions(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    /**
     * The assigned row id goes into the item so it can be updated or deleted by key afterwards.
     */
    @Override
    protected Long updateKeyAfterInsert(GuideMenuItem entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null for a null item as well as for one that has not been inserted.
     */
    @Override
    public Long getKey(GuideMenuItem entity) {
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
