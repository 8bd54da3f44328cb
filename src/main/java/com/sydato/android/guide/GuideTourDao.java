/*
 * Maps GuideTour to the ten-column guidebook_tour table, with id as the primary key. bindValues
 * turns an entity into statement parameters 1 to 10. readEntity builds a new GuideTour, or refills
 * an existing one, from cursor columns beginning at an offset. readKey, getKey and
 * updateKeyAfterInsert deal with the id alone. The Properties ordinals, the CREATE TABLE column
 * list, the bind indexes minus one and the cursor offsets share one order, so adding or moving a
 * column means editing all of them together.
 */
package com.sydato.android.guide;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO mapper between GuideTour and the guidebook_tour table. */
public class GuideTourDao extends AbstractDao<GuideTour, Long> {

    public static final String TABLENAME = "guidebook_tour";

    /** Properties of entity GuideTour. Can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * true marks id as the primary key; every other property passes false.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property GuideId = new Property(1, Integer.class, "guideId", false, "guide_id");
        public final static Property Name = new Property(2, String.class, "name", false, "name");
        public final static Property Description = new Property(3, String.class, "description", false, "description");
        public final static Property Headline = new Property(4, String.class, "headline", false, "headline");
        public final static Property HeadlineDescription = new Property(5, String.class, "headlineDescription", false, "headline_description");
        public final static Property Cover = new Property(6, String.class, "cover", false, "cover");
        public final static Property ConcludingMessage = new Property(7, String.class, "concludingMessage", false, "concluding_message");
        /**
         * The column names differ from the Java names (menuitem is one word and the suffix is _1
         * or _2), so queries should reference these Property objects instead of spelling out
         * column names.
         */
        public final static Property ConclusionActionMenuItemId1 = new Property(8, Integer.class, "conclusionActionMenuItemId1", false, "conclusion_action_menuitem_id_1");
        public final static Property ConclusionActionMenuItemId2 = new Property(9, Integer.class, "conclusionActionMenuItemId2", false, "conclusion_action_menuitem_id_2");
    };

    public GuideTourDao(DaoConfig config) {
        super(config);
    }

    public GuideTourDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, IF NOT EXISTS is added, so running this against an existing
        // table does nothing instead of raising an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No NOT NULL or foreign keys are declared, so guide_id and the menu item ids are not
        // checked against any other table.
        db.execSQL("CREATE TABLE " + constraint + "'guidebook_tour' (" + //
                "'id' INTEGER PRIMARY KEY," + // 0: id
                "'guide_id' INTEGER," + // 1: guideId
                "'name' TEXT," + // 2: name
                "'description' TEXT," + // 3: description
                "'headline' TEXT," + // 4: headline
                "'headline_description' TEXT," + // 5: headlineDescription
                "'cover' TEXT," + // 6: cover
                "'concluding_message' TEXT," + // 7: concludingMessage
                "'conclusion_action_menuitem_id_1' INTEGER," + // 8: conclusionActionMenuItemId1
                "'conclusion_action_menuitem_id_2' INTEGER);"); // 9: conclusionActionMenuItemId2
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'guidebook_tour'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GuideTour entity) {
        // Bindings persist on a reused statement, so they are cleared first; otherwise a null
        // field would keep the previous tour's value instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so SQLite assigns a fresh rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer guideId = entity.getGuideId();
        if (guideId != null) {
            // Integer fields widen to long for bindLong and are read back with getInt.
            stmt.bindLong(2, guideId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }

        String headline = entity.getHeadline();
        if (headline != null) {
            stmt.bindString(5, headline);
        }

        String headlineDescription = entity.getHeadlineDescription();
        if (headlineDescription != null) {
            stmt.bindString(6, headlineDescription);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(7, cover);
        }

        String concludingMessage = entity.getConcludingMessage();
        if (concludingMessage != null) {
            stmt.bindString(8, concludingMessage);
        }

        Integer conclusionActionMenuItemId1 = entity.getConclusionActionMenuItemId1();
        if (conclusionActionMenuItemId1 != null) {
            stmt.bindLong(9, conclusionActionMenuItemId1);
        }

        Integer conclusionActionMenuItemId2 = entity.getConclusionActionMenuItemId2();
        if (conclusionActionMenuItemId2 != null) {
            // The index is 10 while the ordinal is 9 because statement parameters count from 1 and
            // cursor columns count from 0.
            stmt.bindLong(10, conclusionActionMenuItemId2);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id at offset+0; a NULL id gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GuideTour readEntity(Cursor cursor, int offset) {
        // For a row whose tour columns start at offset 4, id comes from column 4 and
        // conclusionActionMenuItemId2 from column 13; each isNull check keeps SQL NULL as null
        // instead of 0.
        GuideTour entity = new GuideTour( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // guideId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // description
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // headline
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // headlineDescription
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // cover
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // concludingMessage
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // conclusionActionMenuItemId1
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9) // conclusionActionMenuItemId2
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GuideTour entity, int offset) {
        // Overwrites every field of the given instance, including id, with this row's values,
        // using null wherever the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGuideId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setHeadline(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setHeadlineDescription(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCover(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setConcludingMessage(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setConclusionActionMenuItemId1(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setConclusionActionMenuItemId2(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
    }

    @Override
    protected Long updateKeyAfterInsert(GuideTour entity, long rowId) {
        // Writes the rowid from the insert into id; because id is the INTEGER PRIMARY KEY, the two
        // are the same value.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GuideTour entity) {
        // A null entity gives a null key instead of throwing.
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
