/*
 * Maps Note objects to rows of NOTE for greenDAO's AbstractDao, with bindValues writing a row and
 * readKey and readEntity reading one back. Unlike the other entities here, the key is rowId in the
 * _id column, while id is an ordinary INTEGER column with no uniqueness, so two notes with the
 * same id are stored as separate rows. Ordinals, cursor offsets and bind indexes minus one all
 * line up, so column changes must touch every method together.
 */
package com.sydato.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO mapper between Note and the NOTE table. */
public class NoteDao extends AbstractDao<Note, Long> {

    public static final String TABLENAME = "NOTE";

    /** Properties of entity Note. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * rowId, not id, is the primary key property, so loading and deleting by key use _id.
         */
        public final static Property RowId = new Property(0, Long.class, "rowId", true, "_id");
        public final static Property Id = new Property(1, Long.class, "id", false, "ID");
        public final static Property GuideId = new Property(2, Integer.class, "guideId", false, "GUIDE_ID");
        public final static Property Type = new Property(3, Integer.class, "type", false, "TYPE");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property Edited = new Property(5, Long.class, "edited", false, "EDITED");
    };

    public NoteDao(DaoConfig config) {
        super(config);
    }

    public NoteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // If ifNotExists is false and NOTE already exists, execSQL throws.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'NOTE' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: rowId
                "'ID' INTEGER," + // 1: id
                "'GUIDE_ID' INTEGER," + // 2: guideId
                "'TYPE' INTEGER," + // 3: type
                "'CONTENT' TEXT," + // 4: content
                "'EDITED' INTEGER);"); // 5: edited
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NOTE'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Note entity) {
        // Clearing first sets every parameter to NULL, so a null field skipped below is not left
        // holding the previous note's value.
        stmt.clearBindings();

        Long rowId = entity.getRowId();
        if (rowId != null) {
            // A null rowId leaves _id unbound, letting SQLite assign the next row id on insert.
            stmt.bindLong(1, rowId);
        }

        Long id = entity.getId();
        if (id != null) {
            // id binds at index 2 because its ordinal is 1; it is stored as given and may repeat.
            stmt.bindLong(2, id);
        }

        Integer guideId = entity.getGuideId();
        if (guideId != null) {
            stmt.bindLong(3, guideId);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(4, type);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }

        Long edited = entity.getEdited();
        if (edited != null) {
            stmt.bindLong(6, edited);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from _id at offset + 0, not from the ID column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Note readEntity(Cursor cursor, int offset) {
        // NULL checks keep absent numbers null instead of 0.
        Note entity = new Note( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // rowId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // guideId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // edited
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Note entity, int offset) {
        // Overwrites all fields of an existing note, rowId included.
        entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setGuideId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEdited(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(Note entity, long rowId) {
        // The generated row id goes into rowId; id is left untouched.
        entity.setRowId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Note entity) {
        if (entity != null) {
            // Returns rowId, so two notes with the same id still have distinct keys.
            return entity.getRowId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true lets AbstractDao update and refresh stored notes.
        return true;
    }

}
