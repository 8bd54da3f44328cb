/*
 * Maps Guide objects to rows of guidebook_guide and back, while the greenDAO base class drives
 * inserts, loads and refreshes through the overrides below. Every column has one fixed ordinal
 * that four places share: the Properties table, the column order in createTable, bindValues
 * (ordinal plus one, because statement parameters start at 1) and both readEntity methods (offset
 * plus ordinal). id is the primary key, and after an insert the row id SQLite returns is written
 * back into the entity. Every field is nullable, and a Java null always maps to SQL NULL in both
 * directions.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO mapper between Guide and the guidebook_guide table. */
public class GuideDao extends AbstractDao<Guide, Long> {

    /**
     * The DDL strings below repeat this name literally, so renaming the table means changing it
     * here, in createTable and in dropTable.
     */
    public static final String TABLENAME = "guidebook_guide";

    /** Properties of entity Guide. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * Ordinal 0 and the only property flagged as primary key; readKey and getKey both assume
         * the key sits in column 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        /**
         * The Java name and the column name differ here (themeId vs theme_id), as they do for
         * OwnerId; queries built from these Property objects use the column name.
         */
        public final static Property ThemeId = new Property(1, Integer.class, "themeId", false, "theme_id");
        public final static Property ProductIdentifier = new Property(2, String.class, "productIdentifier", false, "productIdentifier");
        public final static Property Name = new Property(3, String.class, "name", false, "name");
        public final static Property Description = new Property(4, String.class, "description", false, "description");
        public final static Property Image = new Property(5, String.class, "image", false, "image");
        public final static Property Icon = new Property(6, String.class, "icon", false, "icon");
        public final static Property Url = new Property(7, String.class, "url", false, "url");
        /**
         * Worked example: Rank has ordinal 8, so bindValues binds it at position 9 and readEntity
         * reads it from cursor column offset + 8. Inserting a new property means shifting every
         * later ordinal, bind position and cursor index together.
         */
        public final static Property Rank = new Property(8, Integer.class, "rank", false, "rank");
        public final static Property GuideVersion = new Property(9, Integer.class, "guideVersion", false, "guideVersion");
        public final static Property BundleVersion = new Property(10, Integer.class, "bundleVersion", false, "bundleVersion");
        public final static Property UpdateDate = new Property(11, String.class, "updateDate", false, "updateDate");
        public final static Property StartDate = new Property(12, String.class, "startDate", false, "startDate");
        public final static Property EndDate = new Property(13, String.class, "endDate", false, "endDate");
        public final static Property Timezone = new Property(14, String.class, "timezone", false, "timezone");
        public final static Property ShortName = new Property(15, String.class, "shortName", false, "shortName");
        /**
         * This is the last ordinal, 16, so a Guide occupies 17 cursor columns starting at offset.
         */
        public final static Property OwnerId = new Property(16, Integer.class, "ownerId", false, "owner_id");
    };

    public GuideDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session goes only to the base class. This DAO does not override attachEntity, so loaded
     * Guide objects are never given a session.
     */
    public GuideDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Empty unless ifNotExists is set; without it, execSQL throws if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column types follow the Java types: Long and Integer become INTEGER, String becomes
        // TEXT. 'id' INTEGER PRIMARY KEY makes id an alias of SQLite's rowid, so a row inserted
        // with a null id gets an id assigned by SQLite.
        db.execSQL("CREATE TABLE " + constraint + "'guidebook_guide' (" + //
                "'id' INTEGER PRIMARY KEY," + // 0: id
                "'theme_id' INTEGER," + // 1: themeId
                "'productIdentifier' TEXT," + // 2: productIdentifier
                "'name' TEXT," + // 3: name
                "'description' TEXT," + // 4: description
                "'image' TEXT," + // 5: image
                "'icon' TEXT," + // 6: icon
                "'url' TEXT," + // 7: url
                "'rank' INTEGER," + // 8: rank
                "'guideVersion' INTEGER," + // 9: guideVersion
                "'bundleVersion' INTEGER," + // 10: bundleVersion
                "'updateDate' TEXT," + // 11: updateDate
                "'startDate' TEXT," + // 12: startDate
                "'endDate' TEXT," + // 13: endDate
                "'timezone' TEXT," + // 14: timezone
                "'shortName' TEXT," + // 15: shortName
                "'owner_id' INTEGER);"); // 16: ownerId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, execSQL throws when the table is absent.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'guidebook_guide'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Guide entity) {
        // The statement is reused across entities. Clearing first resets every parameter to NULL,
        // so a field that is null here does not keep the previous entity's bound value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Parameter positions are 1-based, one more than the Property ordinal. If id is left
            // unbound it goes in as NULL, and SQLite picks the id on insert.
            stmt.bindLong(1, id);
        }

        Integer themeId = entity.getThemeId();
        if (themeId != null) {
            // Integer values are widened to long for bindLong; rank, guideVersion, bundleVersion
            // and ownerId follow the same pattern.
            stmt.bindLong(2, themeId);
        }

        String productIdentifier = entity.getProductIdentifier();
        if (productIdentifier != null) {
            stmt.bindString(3, productIdentifier);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }

        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(6, image);
        }

        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(7, icon);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(8, url);
        }

        Integer rank = entity.getRank();
        if (rank != null) {
            stmt.bindLong(9, rank);
        }

        Integer guideVersion = entity.getGuideVersion();
        if (guideVersion != null) {
            stmt.bindLong(10, guideVersion);
        }

        Integer bundleVersion = entity.getBundleVersion();
        if (bundleVersion != null) {
            stmt.bindLong(11, bundleVersion);
        }

        String updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            // Dates and the timezone are stored as the exact text held in the entity; nothing here
            // parses or normalises them.
            stmt.bindString(12, updateDate);
        }

        String startDate = entity.getStartDate();
        if (startDate != null) {
            stmt.bindString(13, startDate);
        }

        String endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindString(14, endDate);
        }

        String timezone = entity.getTimezone();
        if (timezone != null) {
            stmt.bindString(15, timezone);
        }

        String shortName = entity.getShortName();
        if (shortName != null) {
            stmt.bindString(16, shortName);
        }

        Integer ownerId = entity.getOwnerId();
        if (ownerId != null) {
            stmt.bindLong(17, ownerId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, so the base class can identify a row without
        // building the whole object. A NULL id yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Guide readEntity(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor. That lets the same code
        // read a plain select (offset 0) or a row whose Guide columns start later. Each column is
        // checked with isNull first, because the primitive getters cannot return null.
        Guide entity = new Guide( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // themeId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // productIdentifier
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // image
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // icon
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // url
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // rank
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // guideVersion
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // bundleVersion
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // updateDate
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // startDate
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // endDate
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // timezone
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // shortName
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16) // ownerId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Guide entity, int offset) {
        // Overwrites every field of an existing instance in place, setting it to null wherever the
        // column is NULL, so no stale value survives a refresh.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setThemeId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setProductIdentifier(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIcon(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRank(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setGuideVersion(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setBundleVersion(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setUpdateDate(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setStartDate(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setEndDate(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setTimezone(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setShortName(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setOwnerId(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
    }

    @Override
    protected Long updateKeyAfterInsert(Guide entity, long rowId) {
        // rowId is the row id SQLite returned for the insert. Because id aliases the rowid, it
        // equals the stored id; copying it back lets the entity be updated or deleted by key
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Guide entity) {
        // A null entity gives a null key instead of throwing, and so does a Guide whose id is
        // still null.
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
