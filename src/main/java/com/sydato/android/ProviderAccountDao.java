/*
 * Maps ProviderAccount objects to and from the PROVIDER_ACCOUNT SQLite table through greenDAO's
 * AbstractDao. The Properties indexes, the column order in createTable, the bind positions in
 * bindValues and the cursor offsets in both readEntity methods all follow one column order and
 * must change together. Writes flow from entity getters into bindValues, and reads flow from a
 * cursor into the full constructor or the setters. The row id is copied into the entity after
 * insert. A lazily built, cached query returns all accounts for one user id.
 */
package com.sydato.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;
import java.util.List;

/** greenDAO mapper between ProviderAccount and the PROVIDER_ACCOUNT table. */
public class ProviderAccountDao extends AbstractDao<ProviderAccount, Long> {

    /**
     * Table name shared by createTable, dropTable and any raw SQL that refers to this table.
     */
    public static final String TABLENAME = "PROVIDER_ACCOUNT";

    /** Properties of entity ProviderAccount. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Ordinal 0 is also cursor offset 0 and bind position 1. The true flag marks it as the
         * primary key, stored in the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Uuid = new Property(2, String.class, "uuid", false, "UUID");
        public final static Property Provider = new Property(3, String.class, "provider", false, "PROVIDER");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Email = new Property(5, String.class, "email", false, "EMAIL");
        public final static Property ScreenName = new Property(6, String.class, "screenName", false, "SCREEN_NAME");
        public final static Property Url = new Property(7, String.class, "url", false, "URL");
        public final static Property ProfileLink = new Property(8, String.class, "profileLink", false, "PROFILE_LINK");
        public final static Property ProfilePicture = new Property(9, String.class, "profilePicture", false, "PROFILE_PICTURE");
    };

    /**
     * Built once on first use and then reused. Only its userId parameter changes between calls.
     */
    private Query<ProviderAccount> CurrentUser_ProviderAccountListQuery;

    public ProviderAccountDao(DaoConfig config) {
        super(config);
    }

    public ProviderAccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Passing true makes table creation a no-op when the table already exists, so it can run
        // on every database open.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is an INTEGER PRIMARY KEY and therefore aliases SQLite's rowid. Inserting a row with
        // a null id gets a fresh id from SQLite.
        db.execSQL("CREATE TABLE " + constraint + "'PROVIDER_ACCOUNT' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'USER_ID' TEXT," + // 1: userId
                "'UUID' TEXT," + // 2: uuid
                "'PROVIDER' TEXT," + // 3: provider
                "'NAME' TEXT," + // 4: name
                "'EMAIL' TEXT," + // 5: email
                "'SCREEN_NAME' TEXT," + // 6: screenName
                "'URL' TEXT," + // 7: url
                "'PROFILE_LINK' TEXT," + // 8: profileLink
                "'PROFILE_PICTURE' TEXT);"); // 9: profilePicture
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a missing table makes execSQL throw.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PROVIDER_ACCOUNT'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ProviderAccount entity) {
        // The statement is reused across entities. Without clearing, a null field would keep the
        // value bound for the previous entity instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind positions are 1-based, so each one is the property ordinal plus one. For
            // example, id has ordinal 0 and binds at 1; profilePicture has ordinal 9 and binds at
            // 10.
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(3, uuid);
        }

        String provider = entity.getProvider();
        if (provider != null) {
            stmt.bindString(4, provider);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(6, email);
        }

        String screenName = entity.getScreenName();
        if (screenName != null) {
            stmt.bindString(7, screenName);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(8, url);
        }

        String profileLink = entity.getProfileLink();
        if (profileLink != null) {
            stmt.bindString(9, profileLink);
        }

        String profilePicture = entity.getProfilePicture();
        if (profilePicture != null) {
            stmt.bindString(10, profilePicture);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, which lets joined queries
        // place them after other columns. The key is column offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ProviderAccount readEntity(Cursor cursor, int offset) {
        // Every column is null-checked first because getLong and getString cannot express SQL
        // NULL. A NULL cell therefore stays a null field rather than becoming 0.
        ProviderAccount entity = new ProviderAccount( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // uuid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // provider
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // email
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // screenName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // url
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // profileLink
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // profilePicture
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ProviderAccount entity, int offset) {
        // Same mapping as the constructor form, but it overwrites an existing instance, for
        // example when refreshing an entity already in memory.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUuid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setProvider(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEmail(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setScreenName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setProfileLink(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setProfilePicture(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    @Override
    protected Long updateKeyAfterInsert(ProviderAccount entity, long rowId) {
        // Because _id aliases rowid, the rowid returned by the insert is the entity's primary key.
        // Storing it lets later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ProviderAccount entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true allows update() on this table, which is possible because every row has a primary
        // key.
        return true;
    }

    /** Internal query to resolve the "providerAccountList" to-many relationship of CurrentUser. */
    public List<ProviderAccount> _queryCurrentUser_ProviderAccountList(String userId) {
        // The lock only guards the one-time build of the shared query. Running the query happens
        // outside it on a per-thread copy.
        synchronized (this) {
            if (CurrentUser_ProviderAccountListQuery == null) {
                QueryBuilder<ProviderAccount> queryBuilder = queryBuilder();
                // null is a placeholder for parameter 0. Each call replaces it through
                // setParameter.
                queryBuilder.where(Properties.UserId.eq(null));
                CurrentUser_ProviderAccountListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own query instance, so two threads setting
        // different user ids do not overwrite each other's parameter.
        Query<ProviderAccount> query = CurrentUser_ProviderAccountListQuery.forCurrentThread();
        query.setParameter(0, userId);
        // Returns every row whose USER_ID equals userId, or an empty list if none match.
        return query.list();
    }

}
