/*
 * Maps UserLike entities to the seven-column USER_LIKE table for greenDAO. bindValues writes
 * fields in the order fixed by Properties and createTable, and readKey and readEntity read them
 * back from a cursor at a column offset. The key written, and returned after insert, comes from
 * UserLike.getId, so a like without an explicit id is stored under its composed key. Both Boolean
 * fields are stored as INTEGER 0 or 1 and stay NULL when unset.
 */
package com.sydato.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO mapper between UserLike and the USER_LIKE table. */
public class UserLikeDao extends AbstractDao<UserLike, String> {

    public static final String TABLENAME = "USER_LIKE";

    /** Properties of entity UserLike. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * The ordinal is the cursor column relative to offset and, plus one, the bind index; all
         * seven must stay in step with createTable.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property ObjectId = new Property(1, Long.class, "objectId", false, "OBJECT_ID");
        public final static Property ContentTypeName = new Property(2, String.class, "contentTypeName", false, "CONTENT_TYPE_NAME");
        public final static Property CreatedByAccount = new Property(3, Boolean.class, "createdByAccount", false, "CREATED_BY_ACCOUNT");
        public final static Property Hidden = new Property(4, Boolean.class, "hidden", false, "HIDDEN");
        public final static Property Edited = new Property(5, Long.class, "edited", false, "EDITED");
        public final static Property Received = new Property(6, Long.class, "received", false, "RECEIVED");
    };

    public UserLikeDao(DaoConfig config) {
        super(config);
    }

    public UserLikeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // CREATED_BY_ACCOUNT and HIDDEN are INTEGER because SQLite has no boolean type.
        db.execSQL("CREATE TABLE " + constraint + "'USER_LIKE' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL," + // 0: id
                "'OBJECT_ID' INTEGER," + // 1: objectId
                "'CONTENT_TYPE_NAME' TEXT," + // 2: contentTypeName
                "'CREATED_BY_ACCOUNT' INTEGER," + // 3: createdByAccount
                "'HIDDEN' INTEGER," + // 4: hidden
                "'EDITED' INTEGER," + // 5: edited
                "'RECEIVED' INTEGER);"); // 6: received
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_LIKE'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserLike entity) {
        // Clearing first makes each null field below leave its column NULL instead of reusing the
        // previous entity's binding.
        stmt.clearBindings();

        // getId may compose the key from defaultId, objectId and contentTypeName, so the stored ID
        // can be a value that no single field holds.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        Long objectId = entity.getObjectId();
        if (objectId != null) {
            stmt.bindLong(2, objectId);
        }

        String contentTypeName = entity.getContentTypeName();
        if (contentTypeName != null) {
            stmt.bindString(3, contentTypeName);
        }

        Boolean createdByAccount = entity.getCreatedByAccount();
        if (createdByAccount != null) {
            // true binds 1 and false binds 0; reading turns any non-zero value back into true.
            stmt.bindLong(4, createdByAccount ? 1L : 0L);
        }

        Boolean hidden = entity.getHidden();
        if (hidden != null) {
            stmt.bindLong(5, hidden ? 1L : 0L);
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
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start; the key is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public UserLike readEntity(Cursor cursor, int offset) {
        UserLike entity = new UserLike( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // objectId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // contentTypeName
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // createdByAccount
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // hidden
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // edited
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // received
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserLike entity, int offset) {
        // Sets id directly, so a reloaded like keeps its stored key even without a defaultId.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setObjectId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setContentTypeName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreatedByAccount(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setHidden(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setEdited(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setReceived(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
    }

    @Override
    protected String updateKeyAfterInsert(UserLike entity, long rowId) {
        // Returns the possibly composed key, which greenDAO uses to track the inserted entity;
        // rowId is unused.
        return entity.getId();
    }

    @Override
    public String getKey(UserLike entity) {
        if (entity != null) {
            // Uses the same composition as bindValues, so lookups match the ID that was stored.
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
