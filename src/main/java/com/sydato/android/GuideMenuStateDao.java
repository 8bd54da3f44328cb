/*
 * Maps GuideMenuState objects to rows of GUIDE_MENU_STATE under a numeric key that SQLite assigns
 * on insert. greenDAO's AbstractDao calls bindValues for writes, readKey and the readEntity
 * overloads for reads, and updateKeyAfterInsert to copy the new row id back. No unique index
 * covers GUIDE_ID and USER_ID, so keeping one row per guide and user depends on how callers query
 * and save.
 */
package com.sydato.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO mapper between GuideMenuState and the GUIDE_MENU_STATE table. */
public class GuideMenuStateDao extends AbstractDao<GuideMenuState, Long> {

    public static final String TABLENAME = "GUIDE_MENU_STATE";

    /** Properties of entity GuideMenuState. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Ordinal 0 maps to column _id; each ordinal is also the cursor offset and, plus one, the
         * bind index.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GuideId = new Property(1, Integer.class, "guideId", false, "GUIDE_ID");
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
        public final static Property CurrentFolderId = new Property(3, Long.class, "currentFolderId", false, "CURRENT_FOLDER_ID");
        public final static Property SelectedMenuItemId = new Property(4, Long.class, "selectedMenuItemId", false, "SELECTED_MENU_ITEM_ID");
    };

    public GuideMenuStateDao(DaoConfig config) {
        super(config);
    }

    public GuideMenuStateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is the rowid, so a NULL id gets the next value. No index is created on GUIDE_ID or
        // USER_ID, so filtering by them scans the whole table.
        db.execSQL("CREATE TABLE " + constraint + "'GUIDE_MENU_STATE' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'GUIDE_ID' INTEGER," + // 1: guideId
                "'USER_ID' TEXT," + // 2: userId
                "'CURRENT_FOLDER_ID' INTEGER," + // 3: currentFolderId
                "'SELECTED_MENU_ITEM_ID' INTEGER);"); // 4: selectedMenuItemId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GUIDE_MENU_STATE'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GuideMenuState entity) {
        // Clearing first sends every null field as NULL instead of a value left from an earlier
        // statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer guideId = entity.getGuideId();
        if (guideId != null) {
            // The Integer widens to long for binding; SQLite stores both in the same INTEGER type,
            // so guide 7 is bound as 7L.
            stmt.bindLong(2, guideId);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }

        Long currentFolderId = entity.getCurrentFolderId();
        if (currentFolderId != null) {
            stmt.bindLong(4, currentFolderId);
        }

        Long selectedMenuItemId = entity.getSelectedMenuItemId();
        if (selectedMenuItemId != null) {
            stmt.bindLong(5, selectedMenuItemId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block; NULL yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GuideMenuState readEntity(Cursor cursor, int offset) {
        // Reads five columns from offset on. GUIDE_ID uses getInt to match the Integer field, the
        // other numeric columns use getLong, and every NULL becomes null.
        GuideMenuState entity = new GuideMenuState( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // guideId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // currentFolderId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // selectedMenuItemId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GuideMenuState entity, int offset) {
        // Overwrites every field of an existing instance, nulls included, so the object ends up
        // matching the row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGuideId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCurrentFolderId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setSelectedMenuItemId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(GuideMenuState entity, long rowId) {
        // Copies the new rowid into the entity; a row stored as id 12 sets id to 12 and returns
        // 12.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GuideMenuState entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true declares that this entity class has setters the base class may use, as
        // updateKeyAfterInsert does through setId.
        return true;
    }

}
