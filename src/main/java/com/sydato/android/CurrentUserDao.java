/*
 * Maps CurrentUser objects to rows of a CURRENT_USER table of fourteen text columns, all optional
 * except the string primary key. greenDAO's AbstractDao drives the class. It calls bindValues to
 * fill insert and update statements, and readKey and the two readEntity overloads to turn cursor
 * rows back into objects. It also calls attachEntity to hand each new or loaded object the session
 * this DAO was built with. The key is not produced by SQLite as in the numeric-key DAOs, so the
 * caller must set the id before any insert.
 */
package com.sydato.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO mapper between CurrentUser and the CURRENT_USER table. */
public class CurrentUserDao extends AbstractDao<CurrentUser, String> {

    /**
     * Kept equal to the name spelled out in the SQL of createTable and dropTable, because those
     * methods write the name themselves rather than using this constant.
     */
    public static final String TABLENAME = "CURRENT_USER";

    /** Properties of entity CurrentUser. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * The first argument of each Property is its ordinal. It equals the cursor offset read in
         * readEntity and is one less than the bind index in bindValues, so moving a property means
         * changing all of these and the column order in createTable. Only Id has the primary-key
         * flag, the fourth argument, set to true.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property IdLegacy = new Property(1, String.class, "idLegacy", false, "ID_LEGACY");
        public final static Property Email = new Property(2, String.class, "email", false, "EMAIL");
        public final static Property FirstName = new Property(3, String.class, "firstName", false, "FIRST_NAME");
        public final static Property LastName = new Property(4, String.class, "lastName", false, "LAST_NAME");
        public final static Property Gender = new Property(5, String.class, "gender", false, "GENDER");
        public final static Property Status = new Property(6, String.class, "status", false, "STATUS");
        public final static Property AvatarUrl = new Property(7, String.class, "avatarUrl", false, "AVATAR_URL");
        public final static Property CoverUrl = new Property(8, String.class, "coverUrl", false, "COVER_URL");
        public final static Property Company = new Property(9, String.class, "company", false, "COMPANY");
        public final static Property Position = new Property(10, String.class, "position", false, "POSITION");
        public final static Property ContactEmail = new Property(11, String.class, "contactEmail", false, "CONTACT_EMAIL");
        public final static Property PhoneNumber = new Property(12, String.class, "phoneNumber", false, "PHONE_NUMBER");
        /**
         * Website has the last ordinal, 13, so bindValues binds it at index 14 and readEntity
         * reads it from offset + 13.
         */
        public final static Property Website = new Property(13, String.class, "website", false, "WEBSITE");
    };

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null,
     * and attachEntity then hands null to every entity.
     */
    private DaoSession daoSession;

    public CurrentUserDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session is kept in a field of its own as well as given to the base class, because
     * attachEntity needs it.
     */
    public CurrentUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is TEXT PRIMARY KEY NOT NULL, so it is not the SQLite rowid and no value is generated
        // for it; an insert whose id is null fails on the NOT NULL constraint. With ifNotExists
        // false the statement throws if the table already exists.
        db.execSQL("CREATE TABLE " + constraint + "'CURRENT_USER' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL," + // 0: id
                "'ID_LEGACY' TEXT," + // 1: idLegacy
                "'EMAIL' TEXT," + // 2: email
                "'FIRST_NAME' TEXT," + // 3: firstName
                "'LAST_NAME' TEXT," + // 4: lastName
                "'GENDER' TEXT," + // 5: gender
                "'STATUS' TEXT," + // 6: status
                "'AVATAR_URL' TEXT," + // 7: avatarUrl
                "'COVER_URL' TEXT," + // 8: coverUrl
                "'COMPANY' TEXT," + // 9: company
                "'POSITION' TEXT," + // 10: position
                "'CONTACT_EMAIL' TEXT," + // 11: contactEmail
                "'PHONE_NUMBER' TEXT," + // 12: phoneNumber
                "'WEBSITE' TEXT);"); // 13: website
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false this throws when the table is missing.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CURRENT_USER'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CurrentUser entity) {
        // Clearing first sends every field left null below to the database as NULL, instead of a
        // value bound for an earlier entity if the statement is reused.
        stmt.clearBindings();

        // Bind indices start at 1, so each field goes to its ordinal plus one: id (ordinal 0) at
        // index 1, lastName (ordinal 4) at index 5.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String idLegacy = entity.getIdLegacy();
        if (idLegacy != null) {
            stmt.bindString(2, idLegacy);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(3, email);
        }

        String firstName = entity.getFirstName();
        if (firstName != null) {
            stmt.bindString(4, firstName);
        }

        String lastName = entity.getLastName();
        if (lastName != null) {
            stmt.bindString(5, lastName);
        }

        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(6, gender);
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(7, status);
        }

        String avatarUrl = entity.getAvatarUrl();
        if (avatarUrl != null) {
            stmt.bindString(8, avatarUrl);
        }

        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(9, coverUrl);
        }

        String company = entity.getCompany();
        if (company != null) {
            stmt.bindString(10, company);
        }

        String position = entity.getPosition();
        if (position != null) {
            stmt.bindString(11, position);
        }

        String contactEmail = entity.getContactEmail();
        if (contactEmail != null) {
            stmt.bindString(12, contactEmail);
        }

        String phoneNumber = entity.getPhoneNumber();
        if (phoneNumber != null) {
            stmt.bindString(13, phoneNumber);
        }

        String website = entity.getWebsite();
        if (website != null) {
            stmt.bindString(14, website);
        }
    }

    @Override
    protected void attachEntity(CurrentUser entity) {
        super.attachEntity(entity);
        // Runs whenever the base class attaches an entity, so every CurrentUser it returns or
        // stores carries this DAO's session, or null if none was given.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, offset + 0; a NULL there yields a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public CurrentUser readEntity(Cursor cursor, int offset) {
        // Reads the fourteen columns starting at offset, ordinal n from offset + n, and turns each
        // SQL NULL into a Java null. The offset lets the entity sit inside a wider cursor: with
        // offset 3 the id comes from column 3 and website from column 16.
        CurrentUser entity = new CurrentUser( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // idLegacy
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // email
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // firstName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // lastName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // gender
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // status
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // avatarUrl
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // coverUrl
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // company
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // position
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // contactEmail
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // phoneNumber
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // website
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CurrentUser entity, int offset) {
        // Overwrites every field of an existing instance, setting null wherever the column is
        // NULL, so afterwards the object matches the row field for field.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setIdLegacy(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEmail(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFirstName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLastName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGender(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAvatarUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCoverUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCompany(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPosition(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setContactEmail(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPhoneNumber(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setWebsite(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
    }

    @Override
    protected String updateKeyAfterInsert(CurrentUser entity, long rowId) {
        // The rowId from SQLite is ignored because ID is a text column and not the rowid; the key
        // is the id the caller already put on the entity, returned unchanged.
        return entity.getId();
    }

    @Override
    public String getKey(CurrentUser entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true declares that this entity class has setters through which the base class
        // may change existing objects.
        return true;
    }

}
