/*
 * Maps GuideExternalApp objects to guidebook_externalapp, a three-column table keyed by id.
 * Ordinals 0 to 2 fix the column order in createTable, the bind positions 1 to 3 in bindValues,
 * and the cursor indexes offset to offset + 2 in both readEntity methods, so all of these must
 * change together. The key is a Long read from column 0 and copied back from the row id after an
 * insert. No session is passed to entities.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO mapper between GuideExternalApp and the guidebook_externalapp table. */
public class GuideExternalAppDao extends AbstractDao<GuideExternalApp, Long> {

    public static final String TABLENAME = "guidebook_externalapp";

    /** Properties of entity GuideExternalApp. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Url = new Property(1, String.class, "url", false, "url");
        /**
         * Here the column name equals the Java name, so queries use androidIntentActivityPath as
         * the column.
         */
        public final static Property AndroidIntentActivityPath = new Property(2, String.class, "androidIntentActivityPath", false, "androidIntentActivityPath");
    };

    public GuideExternalAppDao(DaoConfig config) {
        super(config);
    }

    public GuideExternalAppDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // 'id' INTEGER PRIMARY KEY aliases SQLite's rowid, so inserting with a null id makes
        // SQLite choose the id.
        db.execSQL("CREATE TABLE " + constraint + "'guidebook_externalapp' (" + //
                "'id' INTEGER PRIMARY KEY," + // 0: id
                "'url' TEXT," + // 1: url
                "'androidIntentActivityPath' TEXT);"); // 2: androidIntentActivityPath
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'guidebook_externalapp'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GuideExternalApp entity) {
        // Needed because the statement is reused; without it, a null url would keep the previous
        // entity's bound url.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }

        String androidIntentActivityPath = entity.getAndroidIntentActivityPath();
        if (androidIntentActivityPath != null) {
            stmt.bindString(3, androidIntentActivityPath);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // NULL in column offset yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GuideExternalApp readEntity(Cursor cursor, int offset) {
        GuideExternalApp entity = new GuideExternalApp( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // androidIntentActivityPath
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GuideExternalApp entity, int offset) {
        // Refreshes an existing instance in place; NULL columns set fields to null rather than
        // leaving their old values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAndroidIntentActivityPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(GuideExternalApp entity, long rowId) {
        // Writes the SQLite row id into a new entity so later updates and deletes by key find the
        // row. For example, the first insert with a null id into an empty table stores and returns
        // 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GuideExternalApp entity) {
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
