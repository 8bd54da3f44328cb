/*
 * Maps MyScheduleItem objects to rows of MY_SCHEDULE_ITEM for greenDAO's AbstractDao, which calls
 * bindValues to write a row and readKey or readEntity to read one. All of them rely on one column
 * order: a field's Properties ordinal is its cursor offset, and its bind index is that ordinal
 * plus one. Adding or reordering a column therefore means changing createTable, Properties,
 * bindValues and both readEntity methods together.
 */
package com.sydato.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO mapper between MyScheduleItem and the MY_SCHEDULE_ITEM table. */
public class MyScheduleItemDao extends AbstractDao<MyScheduleItem, Long> {

    public static final String TABLENAME = "MY_SCHEDULE_ITEM";

    /** Properties of entity MyScheduleItem. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property GuideId = new Property(1, Integer.class, "guideId", false, "GUIDE_ID");
        public final static Property Prior = new Property(2, Long.class, "prior", false, "PRIOR");
        public final static Property Hidden = new Property(3, Boolean.class, "hidden", false, "HIDDEN");
        public final static Property Status = new Property(4, Integer.class, "status", false, "STATUS");
        public final static Property Edited = new Property(5, Long.class, "edited", false, "EDITED");
        public final static Property Received = new Property(6, Long.class, "received", false, "RECEIVED");
    };

    public MyScheduleItemDao(DaoConfig config) {
        super(config);
    }

    public MyScheduleItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running this against a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'MY_SCHEDULE_ITEM' (" + //
                "'ID' INTEGER PRIMARY KEY," + // 0: id
                "'GUIDE_ID' INTEGER," + // 1: guideId
                "'PRIOR' INTEGER," + // 2: prior
                "'HIDDEN' INTEGER," + // 3: hidden
                "'STATUS' INTEGER," + // 4: status
                "'EDITED' INTEGER," + // 5: edited
                "'RECEIVED' INTEGER);"); // 6: received
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MY_SCHEDULE_ITEM'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MyScheduleItem entity) {
        // The statement can be reused for several entities, so clearing first makes each null
        // field below bind as NULL rather than keep the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves the key unbound, so on insert SQLite picks the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer guideId = entity.getGuideId();
        if (guideId != null) {
            // Bind index is ordinal plus one: guideId has ordinal 1 and binds at 2.
            stmt.bindLong(2, guideId);
        }

        Long prior = entity.getPrior();
        if (prior != null) {
            stmt.bindLong(3, prior);
        }

        Boolean hidden = entity.getHidden();
        if (hidden != null) {
            // The boolean goes into the INTEGER column as 1 or 0.
            stmt.bindLong(4, hidden ? 1L : 0L);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(5, status);
        }

        Long edited = entity.getEdited();
        if (edited != null) {
            stmt.bindLong(6, edited);
        }

        Long received = entity.getReceived();
        if (received != null) {
            stmt.bindLong(7, received);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so the key sits at offset + 0;
        // a NULL key comes back as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MyScheduleItem readEntity(Cursor cursor, int offset) {
        // Each column is tested for NULL first, so absent values come back as null instead of 0 or
        // false; hidden reads true for any nonzero value.
        MyScheduleItem entity = new MyScheduleItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // guideId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // prior
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // hidden
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // status
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // edited
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // received
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MyScheduleItem entity, int offset) {
        // Overwrites every field of an existing instance, key included, with the same mapping as
        // the overload above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGuideId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setPrior(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setHidden(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setEdited(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setReceived(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
    }

    @Override
    protected Long updateKeyAfterInsert(MyScheduleItem entity, long rowId) {
        // Writes the row id SQLite assigned back into id, so an item inserted with a null id
        // carries its key afterwards; an id set beforehand equals the row id, since an INTEGER
        // PRIMARY KEY column is the row id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MyScheduleItem entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true allows AbstractDao to update and refresh existing rows of this entity.
        return true;
    }

}
