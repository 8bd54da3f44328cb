/*
 * Maps Attendee objects to rows of the ATTENDEE table for greenDAO. Properties gives each field
 * its column index and name, and createTable lays the columns out in that same order. bindValues
 * writes an entity into a statement by 1-based bind index, and the readEntity methods read it back
 * by 0-based cursor offset. All four must keep one column order, so a new field means updating
 * each of them together. The key is the text id, so inserts never take SQLite's row id as the key.
 */
package com.sydato.android.appguidedatabase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO mapper between Attendee and the ATTENDEE table. */
public class AttendeeDao extends AbstractDao<Attendee, String> {

    /**
     * Must match the table name that createTable and dropTable use.
     */
    public static final String TABLENAME = "ATTENDEE";

    /** Properties of entity Attendee. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * The first number of each Property is its column position, matching the offsets the
         * readers below add. Id is the only primary-key property.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property IdLegacy = new Property(1, String.class, "idLegacy", false, "ID_LEGACY");
        public final static Property FirstName = new Property(2, String.class, "firstName", false, "FIRST_NAME");
        public final static Property LastName = new Property(3, String.class, "lastName", false, "LAST_NAME");
        public final static Property Gender = new Property(4, String.class, "gender", false, "GENDER");
        public final static Property Status = new Property(5, String.class, "status", false, "STATUS");
        public final static Property AvatarUrl = new Property(6, String.class, "avatarUrl", false, "AVATAR_URL");
        public final static Property CoverUrl = new Property(7, String.class, "coverUrl", false, "COVER_URL");
        public final static Property Company = new Property(8, String.class, "company", false, "COMPANY");
        public final static Property Position = new Property(9, String.class, "position", false, "POSITION");
        public final static Property ContactEmail = new Property(10, String.class, "contactEmail", false, "CONTACT_EMAIL");
        public final static Property Website = new Property(11, String.class, "website", false, "WEBSITE");
    };

    public AttendeeDao(DaoConfig config) {
        super(config);
    }

    public AttendeeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the call succeeds on a file that already has the table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // This column order is the order the readers expect; each trailing comment gives the
        // column's index.
        db.execSQL("CREATE TABLE " + constraint + "'ATTENDEE' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL," + // 0: id
                "'ID_LEGACY' TEXT," + // 1: idLegacy
                "'FIRST_NAME' TEXT," + // 2: firstName
                "'LAST_NAME' TEXT," + // 3: lastName
                "'GENDER' TEXT," + // 4: gender
                "'STATUS' TEXT," + // 5: status
                "'AVATAR_URL' TEXT," + // 6: avatarUrl
                "'COVER_URL' TEXT," + // 7: coverUrl
                "'COMPANY' TEXT," + // 8: company
                "'POSITION' TEXT," + // 9: position
                "'CONTACT_EMAIL' TEXT," + // 10: contactEmail
                "'WEBSITE' TEXT);"); // 11: website
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist fails inside execSQL.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ATTENDEE'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Attendee entity) {
        // Clears the previous bindings first, since null fields are skipped below and would
        // otherwise keep the last entity's values. A cleared slot binds as NULL.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, so column index n binds at n + 1: id binds at 1 and
            // website at 12.
            stmt.bindString(1, id);
        }

        String idLegacy = entity.getIdLegacy();
        if (idLegacy != null) {
            stmt.bindString(2, idLegacy);
        }

        String firstName = entity.getFirstName();
        if (firstName != null) {
            stmt.bindString(3, firstName);
        }

        String lastName = entity.getLastName();
        if (lastName != null) {
            stmt.bindString(4, lastName);
        }

        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(5, gender);
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(6, status);
        }

        String avatarUrl = entity.getAvatarUrl();
        if (avatarUrl != null) {
            stmt.bindString(7, avatarUrl);
        }

        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(8, coverUrl);
        }

        String company = entity.getCompany();
        if (company != null) {
            stmt.bindString(9, company);
        }

        String position = entity.getPosition();
        if (position != null) {
            stmt.bindString(10, position);
        }

        String contactEmail = entity.getContactEmail();
        if (contactEmail != null) {
            stmt.bindString(11, contactEmail);
        }

        String website = entity.getWebsite();
        if (website != null) {
            stmt.bindString(12, website);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, 0 for a plain select. The key
        // is the column at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public Attendee readEntity(Cursor cursor, int offset) {
        // Each SQL NULL is read back as null, so null fields survive the round trip. Argument
        // order must match the Attendee constructor.
        Attendee entity = new Attendee( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // idLegacy
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // firstName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // lastName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // gender
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // status
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // avatarUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // coverUrl
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // company
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // position
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // contactEmail
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // website
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Attendee entity, int offset) {
        // Fills an existing entity in place with the same column mapping, overwriting every field,
        // with null where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setIdLegacy(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFirstName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLastName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGender(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStatus(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAvatarUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCoverUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCompany(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPosition(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setContactEmail(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setWebsite(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    @Override
    protected String updateKeyAfterInsert(Attendee entity, long rowId) {
        // Returns the entity's own id and ignores rowId, because the key is the text ID column.
        return entity.getId();
    }

    @Override
    public String getKey(Attendee entity) {
        // A null entity yields a null key rather than throwing.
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
