/*
 * Maps Task objects to and from the TASK SQLite table through greenDAO's AbstractDao. Property
 * ordinals, createTable's column order, the bindValues positions and the readEntity offsets share
 * one order and must change together. Booleans are converted to the integers 0 and 1 on write and
 * back on read. Primary keys are SQLite row ids that are copied into the entity after insert.
 */
package com.sydato.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO mapper between Task and the TASK table. */
public class TaskDao extends AbstractDao<Task, Long> {

    /**
     * Table name used by createTable, dropTable and raw SQL.
     */
    public static final String TABLENAME = "TASK";

    /** Properties of entity Task. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Primary key stored in column _id, at cursor offset 0 and bind position 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ProductIdentifier = new Property(1, String.class, "productIdentifier", false, "PRODUCT_IDENTIFIER");
        public final static Property PoiIdString = new Property(2, String.class, "poiIdString", false, "POI_ID_STRING");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        /**
         * Declared Boolean, but createTable stores it as an INTEGER column. The mapping happens in
         * bindValues and readEntity.
         */
        public final static Property Completed = new Property(4, Boolean.class, "completed", false, "COMPLETED");
        public final static Property Rank = new Property(5, Integer.class, "rank", false, "RANK");
    };

    public TaskDao(DaoConfig config) {
        super(config);
    }

    public TaskDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement succeeds even if TASK already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id as INTEGER PRIMARY KEY aliases rowid, so inserting a null id gets an automatic key.
        db.execSQL("CREATE TABLE " + constraint + "'TASK' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'PRODUCT_IDENTIFIER' TEXT," + // 1: productIdentifier
                "'POI_ID_STRING' TEXT," + // 2: poiIdString
                "'TITLE' TEXT," + // 3: title
                "'COMPLETED' INTEGER," + // 4: completed
                "'RANK' INTEGER);"); // 5: rank
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TASK'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Task entity) {
        // Clearing stops a field that is null on this entity from inheriting the previous entity's
        // value on the reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String productIdentifier = entity.getProductIdentifier();
        if (productIdentifier != null) {
            stmt.bindString(2, productIdentifier);
        }

        String poiIdString = entity.getPoiIdString();
        if (poiIdString != null) {
            stmt.bindString(3, poiIdString);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }

        Boolean completed = entity.getCompleted();
        if (completed != null) {
            // true binds 1 and false binds 0. A null value leaves the slot unbound, which is
            // stored as NULL.
            stmt.bindLong(5, completed ? 1L : 0L);
        }

        Integer rank = entity.getRank();
        if (rank != null) {
            // The Integer rank is widened to long for binding. Position 6 is ordinal 5 plus one.
            stmt.bindLong(6, rank);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first of this entity's columns, starting at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Task readEntity(Cursor cursor, int offset) {
        // Each cell is null-checked so that SQL NULL stays null rather than becoming 0 or false.
        Task entity = new Task( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // productIdentifier
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // poiIdString
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // completed
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // rank
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Task entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProductIdentifier(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPoiIdString(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Uses the same 0/1 decoding as the constructor path, but updates an existing instance in
        // place.
        entity.setCompleted(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setRank(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(Task entity, long rowId) {
        // The insert's rowid equals the _id key, so it is stored on the entity for later updates
        // and deletes.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Task entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Allows updates, since each row is addressed by its primary key.
        return true;
    }

}
