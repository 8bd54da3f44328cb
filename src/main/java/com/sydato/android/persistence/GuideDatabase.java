/*
 * Opens and queries a guide's SQLite database. Open handles live in one static map keyed by file
 * path, so every instance for the same path shares one connection until clear closes it. Each
 * instance keeps the handle it was built with. The query methods build SQL text from shared
 * fragments and collect the bound values in a list whose order must match the placeholders as they
 * appear in the text. Results come back as raw cursors; callers read the column aliases.
 */
package com.sydato.android.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sydato.android.guide.DaoMaster;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.ui.view.GoogleMapsFragmentView;
import com.sydato.android.util.Guide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A guide's own database (the bundle's guide.db). Each file is opened once and shared until it is
 * cleared or reopened, e.g. after an update replaced it.
 */
public class GuideDatabase {
    /**
     * Guarded by its own monitor in clear and open; a closed entry is replaced on the next open.
     */
    private static final Map<String, SQLiteDatabase> OPEN = new HashMap<>();

    private final SQLiteDatabase db;
    /**
     * Made lazily by getSession and kept for the life of this instance.
     */
    private DaoSession session;

    public GuideDatabase(String path, Context context) {
        this.db = open(path, context);
    }

    /**
     * Instances made earlier still hold the handle closed here; their isOpen then reports false.
     */
    public static void clear(String path) {
        synchronized (OPEN) {
            // Removing before closing means a later open for this path makes a new connection
            // instead of returning the closed one.
            SQLiteDatabase db = OPEN.remove(path);
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * The new handle is stored in the map, so the next GuideDatabase for this path picks it up; it
     * is not returned here.
     */
    public static void reopenDatabase(String path, Context context) {
        clear(path);
        open(path, context);
    }

    private static SQLiteDatabase open(String path, Context context) {
        synchronized (OPEN) {
            SQLiteDatabase db = OPEN.get(path);
            if (db == null || !db.isOpen()) {
                Object handler = GuideDatabaseErrorHandler.newInstance();
                // The application context is used when there is one, since the handle outlives the
                // caller in a static map. The error handler is passed only if newInstance gives a
                // DatabaseErrorHandler; otherwise null leaves the platform default.
                db = new GuideDatabaseOpenHelperBuilder()
                        .setContext(context.getApplicationContext() == null ? context : context.getApplicationContext())
                        .setLocation(path)
                        .setErrorHandler(handler instanceof DatabaseErrorHandler ? (DatabaseErrorHandler) handler : null)
                        .build()
                        .getWritableDatabase();
                OPEN.put(path, db);
            }
            return db;
        }
    }

    /**
     * synchronized so two concurrent first calls do not make two sessions for one instance.
     */
    public synchronized DaoSession getSession() {
        if (session == null) {
            session = new DaoMaster(db).newSession();
        }
        return session;
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    /**
     * Columns: _id, id, name, label, thumbnail, addToDo, and snippet when a search term is given
     * (matched against the guide's full-text search table).
     */
    public Cursor queryGuidePois(PoiQuery query, String searchTerm) {
        List<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT DISTINCT p.id AS _id, p.id AS id, p.name AS name,"
                + " p.label AS label, p.image AS thumbnail, p.addToDo AS addToDo, p.rank AS rank");
        // Null and empty terms both mean no search: no snippet column and no join to the search
        // tables.
        boolean search = !TextUtils.isEmpty(searchTerm);
        if (search) {
            sql.append(", snippet(search) AS snippet");
        }
        sql.append(" FROM guidebook_poi p");
        if (search) {
            // search_meta links each full-text row to the object it describes; m.type keeps only
            // the POI rows.
            sql.append(" INNER JOIN search_meta m ON m.obj_id = p.id AND m.type = 'poi'"
                    + " INNER JOIN search ON search.rowid = m.rowid");
        }
        // where() always opens the WHERE clause, with " WHERE 1" when there are no categories, so
        // the search condition can be appended with AND. Its category ids go into args before the
        // search term, matching the placeholder order.
        sql.append(where(query, args));
        if (search) {
            sql.append(" AND search MATCH ?");
            // The appended * makes a prefix match: " caf " becomes "caf*", matching cafe and
            // cafeteria.
            args.add(searchTerm.trim() + "*");
        }
        // The name sort ignores case; otherwise the rank column orders the rows.
        sql.append(" ORDER BY ").append(query.isSortByName() ? "p.name COLLATE NOCASE" : "p.rank");
        return db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
    }

    public boolean queryGuidePoisThumbnailsExist(PoiQuery query) {
        List<String> args = new ArrayList<>();
        // Same category filter as queryGuidePois, without the search; empty strings count as no
        // thumbnail.
        String sql = "SELECT COUNT(*) FROM guidebook_poi p" + where(query, args)
                + " AND p.image IS NOT NULL AND p.image != ''";
        return DatabaseUtils.longForQuery(db, sql, args.toArray(new String[args.size()])) > 0;
    }

    /** Sessions placed on an indoor map (their location has a region) whose name matches. Columns: id, name, startTime. */
    public Cursor queryMapEventNames(String searchTerm, Guide guide) {
        return queryEventNames(searchTerm, guide, MAP_REGION);
    }

    /** Places of a category placed on an indoor map whose name matches. Columns: id, name, label. */
    public Cursor queryMapPoiCategory(String searchTerm, Long categoryId) {
        return queryPoiCategory(searchTerm, categoryId, MAP_REGION);
    }

    /** Locations with a region on an indoor map whose name matches. Columns: id, name. */
    public Cursor queryMapLocations(String searchTerm) {
        // MAP_REGION uses the alias l, so it also serves as this query's own WHERE; the single
        // LIKE value follows it.
        return db.rawQuery("SELECT DISTINCT l.id AS id, l.name AS name FROM guidebook_location l" + MAP_REGION
                + " AND l.name LIKE ? ORDER BY l.name COLLATE NOCASE", new String[]{like(searchTerm)});
    }

    /** As queryMapEventNames, for locations on the Google map (the ones it marks). */
    public Cursor queryGoogleMapEventNames(String searchTerm, Guide guide) {
        return queryEventNames(searchTerm, guide, WORLD_MAP, GoogleMapsFragmentView.GMAPS_MAP_REF);
    }

    /** As queryMapPoiCategory, for locations on the Google map (the ones it marks). */
    public Cursor queryGoogleMapPoiCategory(String searchTerm, Long categoryId) {
        return queryPoiCategory(searchTerm, categoryId, WORLD_MAP, GoogleMapsFragmentView.GMAPS_MAP_REF);
    }

    /**
     * The placement fragments start the WHERE inside the location subqueries. MAP_REGION needs no
     * values; WORLD_MAP adds one placeholder, whose value callers pass as placedArgs.
     */
    private static final String MAP_REGION = " WHERE l.id IN (SELECT location_id FROM guidebook_region)";
    private static final String WORLD_MAP = " WHERE l.latitude IS NOT NULL AND l.longitude IS NOT NULL AND l.mapRef = ?";

    private Cursor queryEventNames(String searchTerm, Guide guide, String placed, String... placedArgs) {
        // Placeholders in text order are guide id, name pattern, then any in placed, which is the
        // order args() builds. A null deleted flag counts as not deleted.
        return db.rawQuery("SELECT DISTINCT e.id AS id, e.name AS name, e.startTime AS startTime FROM guidebook_event e"
                + " WHERE e.guide_id = ? AND (e.deleted IS NULL OR e.deleted = 0) AND e.name LIKE ?"
                + " AND e.id IN (SELECT el.event_id FROM guidebook_event_location el WHERE el.location_id IN"
                + " (SELECT l.id FROM guidebook_location l" + placed + ")) ORDER BY e.startTime",
                args(placedArgs, String.valueOf(guide.getGuideId()), like(searchTerm)));
    }

    private Cursor queryPoiCategory(String searchTerm, Long categoryId, String placed, String... placedArgs) {
        // Placeholders in text order are name pattern, category id, then any in placed.
        return db.rawQuery("SELECT DISTINCT p.id AS id, p.name AS name, p.label AS label FROM guidebook_poi p"
                + " WHERE (p.deleted IS NULL OR p.deleted = 0) AND p.name LIKE ?"
                + " AND p.id IN (SELECT poi_id FROM guidebook_poi_category WHERE poicategory_id = ?)"
                + " AND p.id IN (SELECT pl.poi_id FROM guidebook_poi_location pl WHERE pl.location_id IN"
                + " (SELECT l.id FROM guidebook_location l" + placed + ")) ORDER BY p.name COLLATE NOCASE",
                args(placedArgs, like(searchTerm), String.valueOf(categoryId)));
    }

    /**
     * Puts the fixed values first and placedArgs last, because the placement fragment always comes
     * at the end of the SQL. Example: args({"ref"}, "7", "%caf%") gives {"7", "%caf%", "ref"}.
     */
    private static String[] args(String[] placedArgs, String... args) {
        List<String> all = new ArrayList<>(Arrays.asList(args));
        all.addAll(Arrays.asList(placedArgs));
        return all.toArray(new String[all.size()]);
    }

    private static String like(String searchTerm) {
        // Trims and wraps the term for a contains match; a null term gives %% and so matches every
        // non-null name.
        return "%" + (searchTerm == null ? "" : searchTerm.trim()) + "%";
    }

    private static String where(PoiQuery query, List<String> args) {
        List<Long> categories = query.getCategoryIds();
        if (categories.isEmpty()) {
            return " WHERE 1";
        }
        StringBuilder in = new StringBuilder(" WHERE p.id IN (SELECT poi_id FROM guidebook_poi_category WHERE poicategory_id IN (");
        // Example: ids [4, 9] give "(?,?)" and add "4" and "9" to args.
        for (int i = 0; i < categories.size(); i++) {
            in.append(i == 0 ? "?" : ",?");
            args.add(String.valueOf(categories.get(i)));
        }
        return in.append("))").toString();
    }
}
