/*
 * Reads a guide's bundled SQLite database and turns its menu items, POIs, events, schedule tracks,
 * categories, locations, maps and full-text search rows into Android cursors, maps and lists for
 * the UI. The adapter is built with a context and product identifier, and open() must run before
 * any query because it assigns the shared database handle that the methods use and most of them
 * lock on. Query methods usually return a cursor already moved to its first row and leave closing
 * it to the caller. Helpers that return maps or lists read their cursor fully and close it
 * themselves. The day-view methods split one day's events into up to three cursors and put a
 * merged cursor of them at the front of the returned list.
 */
package com.sydato.android.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.sydato.android.R;
import com.sydato.android.model.Event;
import com.sydato.android.model.POI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wraps one SQLiteDatabase handle. Most query methods lock on that handle object, so concurrent
 * calls through one adapter run their query calls one after another.
 */
public class GuidebookDBAdapter {
    /**
     * Matches a menu item URL that contains "messages" and later a query parameter named i,
     * introduced by "?" or "&", whose value is all digits. Group 1 holds those digits, so
     * "app/messages?x=1&i=42" gives 42.
     */
    private static final Pattern PATTERN_INBOX_URL = Pattern.compile(".*messages.*(?:\\?|&)i=([0-9]+).*");

    private final GuideBundle guideBundle;
    private final Context context;
    /**
     * Null until open() runs. Because the methods synchronize on this field, calling any of them
     * before open() throws a NullPointerException. A method that does not lock on it still needs
     * it to be set.
     */
    protected SQLiteDatabase sql;

    /**
     * Resolves the guide bundle for the product identifier at construction time; the database
     * itself is not opened until open() is called.
     */
    public GuidebookDBAdapter(Context ctx, String productIdentifier) {
        this.guideBundle = GuideBundleFactory.get(productIdentifier, ctx);
        this.context = ctx;
    }

    public boolean isOpen() {
        return sql != null && sql.isOpen();
    }

    /**
     * Builds a GuideDatabase from the bundle's "guide.db" path and keeps its underlying
     * SQLiteDatabase. It returns this so that construction and opening can be chained. Calling it
     * again replaces the handle that later locks use.
     */
    public GuidebookDBAdapter open() {
        final GuideDatabase guideDatabase =
                new GuideDatabase(guideBundle.getFilePath("guide.db"), context);
        sql = guideDatabase.getSession().getDatabase();
        Log.d("Guidebook", "Opening Guidebook DB");
        return this;
    }

    /**
     * Get the name of an inbox from an inbox id. Inbox ids are used for push notifications to
     * indicate which inbox it should lead to.
     */
    public String getInboxName(int inboxId) {
        // Reads every menu item row and passes the cursor to the scanning overload. The cursor is
        // closed before the name is returned, so the caller receives only the string.
        synchronized (sql) {
            Cursor c = sql.rawQuery("select * from guidebook_menuitem", new String[] {});
            String name = getInboxName(inboxId, c);
            c.close();
            return name;
        }
    }

    /**
     * Scans rows from the cursor's first row onward and returns the name of the first row whose
     * URL matches the inbox pattern with the same numeric id. If no row matches, or the cursor is
     * empty, it returns null (the value of s). The cursor is left open for the caller to close.
     */
    private String getInboxName(int inboxId, Cursor c) {
        String s = null;
        int urlIndex = c.getColumnIndex("url");
        int nameIndex = c.getColumnIndex("name");

        // There should always be at most one row which matches pattern
        for (boolean trackCursorExists = c.moveToFirst(); trackCursorExists; trackCursorExists = !c.isAfterLast()) {
            // get url and use pattern to extract inbox id from it
            String url = c.getString(urlIndex);
            // A URL without "messages" or without a digit-only i parameter does not match and is
            // skipped.
            Matcher m = PATTERN_INBOX_URL.matcher(url);
            if (m.matches()) {
                // parseInt throws NumberFormatException when the digit run is too long to fit an
                // int, for example more than ten digits.
                int cInboxId = Integer.parseInt(m.group(1));
                if (inboxId == cInboxId) {
                    // return name of inbox
                    return c.getString(nameIndex);
                }
            }
            // The loop condition is re-evaluated with isAfterLast after this step, so the loop
            // ends once the cursor moves past the last row.
            c.moveToNext();
        }

        // Reached only when no row matched; the result is null.
        return s;
    }

    /**
     * Event loads itself from the database by id. A null name is treated as "no such event", so
     * the caller receives null rather than an empty Event.
     */
    public Event createEvent(TimeZone timeZone, String eventId) {
        Event e = new Event(sql, timeZone, eventId);
        if (e.getName() == null) {
            e = null;
        }
        return e;
    }

    /**
     * Loads the POI while holding the database lock, and treats a null name as "not found" by
     * returning null.
     */
    public POI createPOI(String poiId) {
        POI p;
        synchronized (sql) {
            p = new POI(sql, poiId);
        }
        if (p.getName() == null) {
            p = null;
        }
        return p;
    }



    /**
     * Joins POIs to locations through the POI's locations column and keeps only locations whose
     * locType is "micello". The single column is aliased mapRef so callers can read it by that
     * name.
     */
    public Cursor getMicelloPOI( String poiID){
        Cursor c;
        synchronized (sql) {
            c = sql.query(
                    "guidebook_poi INNER JOIN guidebook_location ON guidebook_poi.locations=guidebook_location.id"
                    , new String[] { "guidebook_location.mapRef as mapRef" }
                    , "guidebook_poi.id=? AND guidebook_location.locType=?"
                    , new String[] {poiID, "micello"}
                    , null
                    , null
                    , null
                    );
        }
        // The cursor is returned even when it has no rows. moveToFirst then returns false and the
        // count is zero, so callers must check before reading mapRef, and they must close it.
        c.moveToFirst();
        return c;

    }

    /**
     * Same as getMicelloPOI but joins events to locations through the event's locations column.
     */
    public Cursor getMicelloEvent(String eventID){
        Cursor c;
        synchronized (sql) {
            c = sql.query(
                    "guidebook_event INNER JOIN guidebook_location ON guidebook_event.locations=guidebook_location.id"
                    , new String[] { "guidebook_location.mapRef as mapRef" }
                    , "guidebook_event.id=? AND guidebook_location.locType=?"
                    , new String[] {eventID, "micello"}
                    , null
                    , null
                    , null
                    );
        }
        // Like the POI variant, an empty result is still returned as a cursor; only its count
        // shows that there is no match.
        c.moveToFirst();
        return c;

    }




    /** Retrieve the child menu items of a parent menu item
     * @param id -- the id of the parent menu item
     * @return -- a cursor to the child menu items, already moved to the first element
     */
    public Cursor getMenuFromParent(int id) {
        // Converts the numeric parent id to text so both overloads run the same parameterized
        // query.
        return getMenuFromParent(String.valueOf(id));
    }

    public Cursor getMenuFromParent(String parentId) {
        Cursor childCursor = null;

        synchronized (sql) {
            // Selects the children of one menu item ordered by rank. The id is aliased to _id,
            // which Android cursor adapters expect.
            childCursor = sql.query(
                "guidebook_menuitem",
                new String[]{"id as _id", "name", "url", "purpose", "rank", "image"},
                "parent_id = ?",
                new String[] { parentId },
                null, null, "rank");
        }

        // A parent with no children yields an empty cursor that is still positioned and returned;
        // the caller owns it and must close it.
        childCursor.moveToFirst();
        return childCursor;
    }



    /**
     *
     * @return an array list of pairs that have a track id in the first, the second
     * gives the track title and the color
     */
    public ArrayList<Pair<String, Pair<String, String>>> getTrackTitleColors(){
        // Collects (track id, (track name, hex colour)) for every schedule row and then appends
        // one more entry whose key is the empty string and whose value carries the schedule page
        // title. Callers can tell that last entry apart by its empty id.
        ArrayList<Pair<String, Pair<String, String>>> trackImages =new ArrayList<Pair<String, Pair<String, String>>>();
        String trackId, color;
        Cursor c;

        synchronized (sql) {
            c = sql.query(
                "guidebook_schedule",
                new String[] {"id", "name", "hexValue" },
                null,
                new String[] {},
                null, null, null);
        }

        // On an empty table moveToFirst returns false, and the count check below skips the loop,
        // so only the title entry is added.
        c.moveToFirst();
        //get schedule titles and colors
        if (c.getCount() != 0) {
            // Column indexes are looked up on each row. The result is the same on every pass, but
            // this keeps each row read self-contained.
            do {
               trackId = c.getString( c.getColumnIndex("id") );
               final String title = c.getString( c.getColumnIndex("name") );
               color = c.getString(c.getColumnIndex("hexValue"));

               final Pair<String, String> titleColor = new Pair<String, String>(title,color);
               trackImages.add( new Pair<String, Pair<String, String>>(trackId,titleColor) );

            } while (c.moveToNext());
        }

        c.close();

                   //get menu title for schedule page TODO: right now it assumes exactly one on the menu
        synchronized (sql) {
            // LIKE without wildcards acts as an equality test that ignores ASCII case, so a
            // purpose of "schedule" or "SCHEDULE" also matches. Only the first matching row's name
            // is used.
            c = sql.query(
                "guidebook_menuitem",
                new String[] { "name" },
                "purpose LIKE ?",
                new String[] { "Schedule" },
                null, null, null);
        }

        c.moveToFirst();

        final Pair<String, String> titleImage;
        // When a Schedule menu item exists, its name becomes the title and the colour slot is the
        // empty string. Otherwise the localized default title is used with a null colour, so
        // callers must handle both "" and null there.
        if ( c.getCount() != 0 ){
            final String name = c.getString( c.getColumnIndex("name") );
            titleImage = new Pair<String, String>(name, "");
        } else {
            titleImage = new Pair<String, String>( context.getString(R.string.SCHEDULES), null );  //default just in case
        }
        c.close();

        // The title entry always comes last in the list, after every track, even when the schedule
        // table is empty.
        trackImages.add( new Pair<String, Pair<String, String>>("", titleImage) );


        return trackImages;
    }



    /**
     * @return a map of category id to category title
     */
    public HashMap<String,String> getCategoryTitles(){
        // Builds a map from category id to category name over every row of the category table. If
        // two rows share an id, the later row overwrites the earlier one.
        final HashMap<String, String> categoryTitles = new HashMap<String, String>();
        Cursor c;
        synchronized (sql) {
            c = sql.query(
                "guidebook_poicategory",
                new String[] { "id", "name" },
                null,
                new String[] {},
                null, null, null);
        }

        c.moveToFirst();
        // Indexes are resolved once before the loop, because every row has the same columns.
        final int idIndex = c.getColumnIndex("id");
        final int nameIndex = c.getColumnIndex("name");

        //get category titles
        if ( c.getCount() != 0 ){
            do {
                // The count check above guards this do-while, which would otherwise read from an
                // empty cursor positioned before the first row.
                categoryTitles.put( c.getString( idIndex ), c.getString( nameIndex )  );
            } while ( c.moveToNext() );
        }
        c.close();
        return categoryTitles;

    }

    /** Given an element's type and id, returns as json array its links if it has any
     *
     * @param type
     * @param id
     * @return json array of links for the element
     */
    public String getLinkedObjString(String type, String id){
        Cursor c;
        synchronized (sql) {
            // The table name is "guidebook_" followed by the type argument, so type must name an
            // existing suffix such as poi or event. The links column is then read from the single
            // row with that id.
            c = sql.query(
                "guidebook_" + type,
                new String[] { "links" },
                "id=?",
                new String[] {id},
                null,null,null);
        }

        // A row with the given id must exist. The cursor is read at the position moveToFirst
        // leaves it in, without checking its result, and it is closed before the links text is
        // returned.
        c.moveToFirst();
        int index = c.getColumnIndex("links");
        String links = c.getString( index );
        c.close();
        return links;
    }





    /**
     * Joins POIs with their category links and keeps the rows for one category id. A POI linked to
     * the category more than once appears once per link. With sort true the rows are ordered by
     * name, otherwise by rank.
     */
    public Cursor getPOIs(String category, boolean sort){
        Cursor c;
        synchronized (sql) {
            c = sql.query( "guidebook_poi"
                        + " INNER JOIN guidebook_poi_category"
                        + " ON guidebook_poi.id=guidebook_poi_category.poi_id",
                        new String[] {
                                "guidebook_poi.id as _id",
                                "guidebook_poi.name as name",
                                "guidebook_poi.label as label",
                                "guidebook_poi_category.poicategory_id as poicategory_id",
                                "guidebook_poi.addToDo as addToDo",
                                "guidebook_poi.rank as rank"
                        }
                        , "guidebook_poi_category.poicategory_id=?"
                        , new String[] {category}
                        , null, null
                        , (sort ? "name" : "rank"));
        }

        // The cursor is returned positioned on the first row, or with a count of zero when the
        // category has none; the caller closes it.
        c.moveToFirst();
        return c;
    }

    public Cursor getPOIs(String[] category, boolean sort){
        boolean first = true;
        String orString = "";

        // Builds one "poicategory_id=?" term per array entry joined with OR, so the number of
        // placeholders always equals the number of arguments passed below. For {"3","7"} the
        // clause is "...=? OR ...=? ".
        for (String cat : category) {
            if (first) {
                orString += "guidebook_poi_category.poicategory_id=? ";
                first = false;
            } else {
                orString += "OR guidebook_poi_category.poicategory_id=? ";
            }
        }

        Cursor c;
        synchronized (sql) {
            // An empty category array leaves the selection empty, so the query has no WHERE clause
            // and returns every POI and category pair. A POI in two requested categories appears
            // twice, once for each category.
            c = sql.query( "guidebook_poi"
                        + " INNER JOIN guidebook_poi_category"
                        + " ON guidebook_poi.id=guidebook_poi_category.poi_id",
                        new String[] {
                                "guidebook_poi.id as _id",
                                "guidebook_poi.name as name",
                                "guidebook_poi.label as label",
                                "guidebook_poi_category.poicategory_id as poicategory_id",
                                "guidebook_poi.addToDo as addToDo",
                                "guidebook_poi.rank as rank"
                        }
                        , orString
                        , category
                        , null, null
                        , (sort ? "name" : "rank"));
        }
        c.moveToFirst();
        return c;
    }

    /**
     * Same construction as the array form of getPOIs, but over event and schedule-track links. It
     * produces one OR term per track id, and an empty array yields every event and track row.
     */
    public Cursor getEvents(String[] tracks, boolean sort){
        boolean first = true;
        String orString = "";

        for (String track : tracks) {
            if (first) {
                orString += "guidebook_event_scheduleTrack.schedule_id=? ";
                first = false;
            } else {
                orString += "OR guidebook_event_scheduleTrack.schedule_id=? ";
            }
        }

        Cursor c;
        synchronized (sql) {
            // The ordering is by name when sort is true and by rank otherwise. Each row keeps its
            // schedule_id, so callers can group the rows by track.
            c = sql.query( "guidebook_event"
                        + " INNER JOIN guidebook_event_scheduleTrack"
                        + " ON guidebook_event.id=guidebook_event_scheduleTrack.event_id",
                        new String[] {
                                "guidebook_event.id as _id",
                                "guidebook_event.name as name",
                                "guidebook_event_scheduleTrack.schedule_id as schedule_id",
                                "guidebook_event.addToSchedule as addToSchedule",
                                "guidebook_event.rank as rank"
                        }
                        , orString
                        , tracks
                        , null, null
                        , (sort ? "name" : "rank"));
        }
        c.moveToFirst();
        return c;
    }

    public Cursor newSearch(boolean sort, String type, boolean gmaps, boolean empty){
        Cursor c;

        Log.d("Guidebook"
             ,"GuidebookDBAdapter - Cursor newSearch(....)");

        synchronized (sql) {
            // The first branch runs only when type is empty and the empty flag is set. A non-empty
            // type, or the empty flag being false, falls through to the else branch, which
            // includes the full-text MATCH query.
            if (TextUtils.isEmpty(type) && empty) {
                if (gmaps) {
                    // The map search joins search rows to their metadata by rowid and keeps only
                    // rows whose mapRef is "gmaps". The name is matched as a substring, so an
                    // empty type gives the pattern "%%" and matches every non-null title.
                    c = sql.query("search"
                        + " INNER JOIN search_meta"
                        + " ON search.rowid=search_meta.rowid",
                        new String[] {
                                "search.rowid as _id",
                                "search_meta.type as type",
                                "search.locations as location",
                                "search.title as name",
                                "search_meta.catOrTrack as catOrTrack",
                                "search_meta.obj_id as obj_id",
                                "search.label as label",
                                "search_meta.startTime as startTime",
                                "search_meta.endTime as endTime",
                                "search_meta.allday as allday"
                        },
                        "search_meta.mapRef=? AND name LIKE ?",
                        new String[] {"gmaps", "%" + type +"%"},
                        null, null, (sort ? "name" : null));
                } else {
                     // Without the map filter, the selection is the empty string and the arguments
                     // are empty. The query therefore has no WHERE clause and lists every search
                     // row, with an FTS snippet column added.
                     c = sql.query("search"
                            + " INNER JOIN search_meta"
                            + " ON search.rowid=search_meta.rowid",
                            new String[] {
                                    "search.rowid as _id",
                                    "snippet(search) as snippet",
                                    "search_meta.type as type",
                                    "search.locations as location",
                                    "search.title as name",
                                    "search_meta.catOrTrack as catOrTrack",
                                    "search_meta.obj_id as obj_id",
                                    "search.label as label",
                                    "search_meta.startTime as startTime",
                                    "search_meta.endTime as endTime",
                                    "search_meta.allday as allday"
                            },
                            "",
                            new String[] {},
                            null, null, (sort ? "name" : null));
                }
            } else {
                // This map search is identical to the one in the first branch; the gmaps filter
                // and the substring LIKE on the title behave the same whichever outer branch is
                // taken.
                if (gmaps) {
                    c = sql.query("search"
                        + " INNER JOIN search_meta"
                        + " ON search.rowid=search_meta.rowid",
                        new String[] {
                                "search.rowid as _id",
                                "search_meta.type as type",
                                "search.locations as location",
                                "search.title as name",
                                "search_meta.catOrTrack as catOrTrack",
                                "search_meta.obj_id as obj_id",
                                "search.label as label",
                                "search_meta.startTime as startTime",
                                "search_meta.endTime as endTime",
                                "search_meta.allday as allday"
                        },
                        "search_meta.mapRef=? AND name LIKE ?",
                        new String[] {"gmaps", "%" + type +"%"},
                        null, null, (sort ? "name" : null));
                } else {
                    // The full-text branch uses MATCH with a trailing "*", which SQLite FTS treats
                    // as a prefix query. "caf" therefore finds any indexed word that starts with
                    // "caf". When sort is false, no ORDER BY is applied and rows come back in the
                    // table's own order.
                    c = sql.query("search"
                        + " INNER JOIN search_meta"
                        + " ON search.rowid=search_meta.rowid",
                        new String[] {
                                "search.rowid as _id",
                                "snippet(search) as snippet",
                                "search_meta.type as type",
                                "search.locations as location",
                                "search.title as name",
                                "search_meta.catOrTrack as catOrTrack",
                                "search_meta.obj_id as obj_id",
                                "search.label as label",
                                "search_meta.startTime as startTime",
                                "search_meta.endTime as endTime",
                                "search_meta.allday as allday"
                        },
                        "search.search MATCH ?",
                        new String[] {type+"*"},
                        null, null, (sort ? "name" : null));
                }
            }
        }

        // Any exception thrown while moving to the first row is logged instead of propagated, and
        // the cursor is returned anyway. Callers should still check its count before reading from
        // it.
        try{
            Log.d("Guidebook", "About to move to the first");
            c.moveToFirst();
            Log.d("Guidebook", "finished moving to the first");
        }
        catch (Exception e) {
            Log.e("Guidebook", "exception: " + e);
        }
        return c;
    }
    



    public Cursor searchPOIs(String category, boolean sort, String type, boolean gmaps){
        // Raw SQL for the map case. It keeps the POIs in the category whose name contains the
        // search text and that have at least one location of type "gmaps". The link goes through
        // the guidebook_poi_location table, and the IN subquery with DISTINCT stops a POI from
        // repeating when it has several such locations.
        final String sqlJoin = "SELECT guidebook_poi.id as _id,"
                + " guidebook_poi.name as name,"
                + " guidebook_poi.label as label,"
                + " guidebook_poi_category.poicategory_id as poicategory_id"
                + " FROM guidebook_poi INNER JOIN guidebook_poi_category ON guidebook_poi.id=guidebook_poi_category.poi_id"

                + " WHERE guidebook_poi_category.poicategory_id=?"
                + " AND name LIKE ?"
                + " AND guidebook_poi.id IN ("
                    + "SELECT DISTINCT guidebook_poi.id"
                    + " FROM guidebook_poi"
                        + " INNER JOIN guidebook_poi_location ON guidebook_poi.id=guidebook_poi_location.poi_id"
                        + " INNER JOIN guidebook_location ON guidebook_poi_location.location_id=guidebook_location.id"
                    + " WHERE guidebook_location.locType=?"
                    + ")";

        Cursor c;
        synchronized (sql) {
            // The raw query binds its three placeholders in order: category, then the "%text%"
            // pattern, then the literal "gmaps".
            if (gmaps) {
                c = sql.rawQuery(sqlJoin, new String[] { category, "%" + type +"%", "gmaps" });
            } else {
                // The non-map case applies only the category and name substring filters, with the
                // name ordering chosen by sort.
                c = sql.query("guidebook_poi"
                    + " INNER JOIN guidebook_poi_category"
                    + " ON guidebook_poi.id=guidebook_poi_category.poi_id",
                    new String[] {
                            "guidebook_poi.id as _id",
                            "guidebook_poi.name as name",
                            "guidebook_poi.label as label",
                            "guidebook_poi_category.poicategory_id as poicategory_id"
                    }
                    , "guidebook_poi_category.poicategory_id=? AND name LIKE ?"
                    , new String[] {category, "%" + type +"%"}
                    , null, null, (sort ? "name" : null));
            }
        }
        c.moveToFirst();
        return c;
    }

    public Cursor getEventDates(String schedule_id, int hourOffset){
        Cursor c;
        // A null or empty schedule id falls back to the overload that covers all events. Otherwise
        // the events are joined to one track and duplicate rows are removed by the distinct flag.
        if (schedule_id != null && !schedule_id.equals("")) {
            synchronized (sql) {
                // strftime with the modifier "-N hours" moves each stored time back by hourOffset
                // before taking the date. With an offset of 3, an event stored at 02:00 is
                // reported on the previous day. The resulting date strings are ordered by the
                // aliased startTime.
                c = sql.query(true, "guidebook_event"
                                    + " INNER JOIN guidebook_event_scheduleTrack"
                                    + " ON guidebook_event.id=guidebook_event_scheduleTrack.event_id"
                                    , new String[] {
                                            "name",
                                            "strftime('%Y-%m-%d', guidebook_event.startTime, '-"+hourOffset+" hours') as startTime",
                                            "strftime('%Y-%m-%d', guidebook_event.endtime, '-"+hourOffset+" hours') as endTime"
                                    }
                                    , "guidebook_event_scheduleTrack.schedule_id=?"
                                    , new String[] {schedule_id}
                                    , null,null,"startTime",null);
            }
            c.moveToFirst();
        } else {
            // The fallback cursor is already moved to its first row by the other overload, so this
            // path does not move it again.
            c = getEventDates(hourOffset);
        }
        return c;
    }


    public Cursor getEventDates(int hourOffset){
        Cursor c;
        synchronized (sql) {
            // Distinct rows of name with the shifted start and end dates, grouped by the startTime
            // alias. SQLite returns one row for each distinct start date, and the result is
            // ordered by that date.
            c = sql.query(true, "guidebook_event"
                                , new String[] {
                                        "name",
                                        "strftime('%Y-%m-%d', guidebook_event.startTime, '-"+hourOffset+" hours') as startTime",
                                        "strftime('%Y-%m-%d', guidebook_event.endTime, '-"+hourOffset+" hours') as endTime"
                                }
                                , null
                                , new String[] {}
                                , "startTime"
                                , null
                                , "startTime"
                                , null);
        }
        c.moveToFirst();
        return c;
    }



    public Cursor getDaysWithEvents(Date startDate, Date endDate, String scheduleID, int hourOffset, TimeZone timeZone){
        Cursor c;
        // The date is formatted in the given time zone, so the day shown to the user decides which
        // calendar date is used, whatever the JVM's default zone is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(timeZone);

        // Appending " 00:00" turns each date into a midnight timestamp string that SQLite's
        // datetime() accepts. The queries then add hourOffset to it, so an offset of 5 moves the
        // bound to 05:00 on that date.
        final String startDateStr = sdf.format(startDate) + " 00:00";
        final String endDateStr = sdf.format(endDate) + " 00:00";

        // Without a schedule id, the query goes to the overload that covers every event; with one,
        // the query below also requires a link to that track.
        if (TextUtils.isEmpty(scheduleID)) {
            c = getDaysWithEvents(startDateStr, endDateStr, hourOffset);
        } else {
            //with schedule id
            synchronized (sql) {
                // A row qualifies when its start lies between the shifted range bounds, or when it
                // starts before the shifted start bound and ends after it, which catches events
                // already running when the range opens. The arguments are bound in that order:
                // schedule id, start, end, start, start.
                c = sql.query(true, "guidebook_event"
                                    + " INNER JOIN guidebook_event_scheduleTrack"
                                    + " ON guidebook_event.id=guidebook_event_scheduleTrack.event_id"
                                    , new String[] {
                                            "guidebook_event.startTime as startTime",
                                            "guidebook_event.endTime as endTime"
                                    }
                                    , "guidebook_event_scheduleTrack.schedule_id = ?"
                                      + " AND (startTime BETWEEN datetime(?, '+"+hourOffset+" hours') AND datetime(?, '+"+hourOffset+" hours')"
                                        + " OR (startTime < datetime(?, '+"+hourOffset+" hours') AND endTime > datetime(?, '+"+hourOffset+" hours')))"
                                    , new String[] { scheduleID, startDateStr, endDateStr, startDateStr, startDateStr }
                                    , null, null
                                    , null, null);
            }
            c.moveToFirst();
        }

        return c;
    }


    public Cursor getDaysWithEvents(String fromDate, String toDate, Integer hourOffset){
        Cursor c;
        //without schedule id
        synchronized (sql) {
            // Same range test without the track join. Its four arguments are the range start, the
            // range end, and the range start twice more for the "already running" half of the OR.
            c = sql.query(true, "guidebook_event"
                                , new String[] {
                                        "guidebook_event.startTime as startTime",
                                        "guidebook_event.endTime as endTime"
                                }
                                , "startTime BETWEEN datetime(?, '+"+hourOffset+" hours') AND datetime(?, '+"+hourOffset+" hours')"
                                    + " OR (startTime < datetime(?, '+"+hourOffset+" hours') AND endTime > datetime(?, '+"+hourOffset+" hours'))"
                                , new String[] { fromDate, toDate, fromDate, fromDate }
                                , null, null
                                , null, null);
        }
        c.moveToFirst();
        return c;
    }



    /** Gets the events of the day that contains the date passed in.
     *
     * @param date - the time shouldn't matter between 0:00:00 - 23:59:59
     * @param scheduleId
     * @param attending
     * @param hourOffset
     * @param myScheduleEvents
     * @param timezoneForContent
     */
    public ArrayList<Cursor> getDaysEvents(Date date, String scheduleId, boolean attending, int hourOffset, String myScheduleEvents, TimeZone timezoneForContent){
        Log.d("Guidebook"
             ,"GuidebookDBAdapter - getDaysEvents1");


        /** go from UTC date to date in the timezone of the displayed content */
        Calendar temp = Calendar.getInstance();
        // The date is read in the content's time zone, so the year, month and day below are the
        // day the user sees. The UTC instant of that day can fall on a different calendar date.
        temp.setTimeZone(timezoneForContent);
        temp.setTime(date);
        // This calendar is in GMT and starts at the current time. set() replaces the date and the
        // hours, minutes and seconds, but not the milliseconds, which the later division by 1000
        // drops.
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        cal.set(temp.get(Calendar.YEAR), temp.get(Calendar.MONTH), temp.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        // Midnight GMT of the content-zone calendar date, in epoch seconds, which is the form
        // datetime(?, 'unixepoch') expects in the queries.
        Long start = cal.getTime().getTime()/1000;
        cal.set(temp.get(Calendar.YEAR), temp.get(Calendar.MONTH), temp.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // The adjusted start is shifted by hourOffset hours; with an offset of 5 it is 18000
        // seconds after the unadjusted start.
        cal.add(Calendar.HOUR, hourOffset);
        Long startAdjusted = cal.getTime().getTime()/1000;
        // Day plus one relies on the calendar being lenient, so the 31st of a month rolls over
        // into the first of the next month. In GMT the end is always exactly 86400 seconds after
        // the start.
        cal.set(temp.get(Calendar.YEAR), temp.get(Calendar.MONTH), temp.get(Calendar.DAY_OF_MONTH)+1, 0, 0, 0);
        Long end = cal.getTime().getTime()/1000;
        cal.set(temp.get(Calendar.YEAR), temp.get(Calendar.MONTH), temp.get(Calendar.DAY_OF_MONTH)+1, 0, 0, 0);
        cal.add(Calendar.HOUR, hourOffset);
        // The adjusted end is shifted by the same offset, so the adjusted window is always 24
        // hours long.
        Long endAdjusted = cal.getTime().getTime()/1000;

        final String startTime = start.toString();
        final String endTime = end.toString();
        final String startTimeAdjusted = startAdjusted.toString();
        final String endTimeAdjusted = endAdjusted.toString();

        ArrayList<Cursor> cursors;

        // Three cases: attending uses the personal schedule filter, a non-empty schedule id
        // restricts to one track, and anything else covers all events. The attending case is
        // checked first, so it wins even when a schedule id is also given.
        if (attending) {
            cursors = getDaysEvents(startTime, endTime, myScheduleEvents, startTimeAdjusted, endTimeAdjusted);
        } else if ( scheduleId != null && !scheduleId.equals("") ) {
            Cursor c, allDay, endingMultiDay;

            /** Check if any all day events for that track */
            synchronized (sql) {
                // The first cursor holds all-day events on this track that start inside the
                // adjusted window. Through the OR, it also holds any event on the track, all-day
                // or not, that starts before the window and ends after it, so an event spanning
                // the whole day is listed here. The alias shcedule_id is spelled that way in the
                // result, so readers must use that exact name.
                allDay = sql.query("guidebook_event"
                                    + " INNER JOIN guidebook_event_scheduleTrack"
                                    + " ON guidebook_event.id=guidebook_event_scheduleTrack.event_id"
                                    ,new String[] {
                                                "guidebook_event.id as _id",
                                                "guidebook_event.name as name",
                                                "guidebook_event.tracks as tracks",
                                                "guidebook_event.description as description",
                                                "guidebook_event.image as image",
                                                "guidebook_event.addToSchedule as addToSchedule",
                                                "guidebook_event.allday as allday",
                                                "guidebook_event.startTime as startTime",
                                                "guidebook_event.endTime as endTime",
                                                "guidebook_event_scheduleTrack.schedule_id as shcedule_id"
                                                   }
                                    , "(guidebook_event.allDay = 1 AND guidebook_event_scheduleTrack.schedule_id = ?"
                                        + " AND (startTime >= datetime(?, 'unixepoch') AND startTime < datetime(?, 'unixepoch')))"
                                    + " OR (guidebook_event_scheduleTrack.schedule_id = ?"
                                        + " AND startTime < datetime(?, 'unixepoch') AND endTime > datetime(?, 'unixepoch'))"
                                    , new String[] { scheduleId, startTimeAdjusted, endTimeAdjusted, scheduleId, startTimeAdjusted, endTimeAdjusted }
                                    , null, null
                                    , "startTime, endTime, rank, name");
                // A closed cursor ends the method with null immediately, before the remaining
                // queries run.
                if (allDay.isClosed()) {
                    return null;
                }
                allDay.moveToFirst();


                /** Check events that start and end on different days */
                endingMultiDay = sql.query("guidebook_event"
                                        + " INNER JOIN guidebook_event_scheduleTrack"
                                        + " ON guidebook_event.id=guidebook_event_scheduleTrack.event_id"
                                        , new String[] {
                                                    "guidebook_event.id as _id",
                                                    "guidebook_event.name as name",
                                                    "guidebook_event.tracks as tracks",
                                                    "guidebook_event.allday as allday",
                                                    "guidebook_event.description as description",
                                                    "guidebook_event.image as image",
                                                    "guidebook_event.addToSchedule as addToSchedule",
                                                    "guidebook_event.startTime as startTime",
                                                    "guidebook_event.endTime as endTime",
                                                    "guidebook_event_scheduleTrack.schedule_id as shcedule_id"
                                        }, "guidebook_event_scheduleTrack.schedule_id = ?"
                                            + " AND  startTime < datetime(?, 'unixepoch') AND endTime BETWEEN datetime(?, 'unixepoch') AND datetime(?, 'unixepoch')"
                                        , new String[] { scheduleId, startTimeAdjusted, startTimeAdjusted, endTimeAdjusted }
                                        , null, null
                                        , "startTime, endTime, rank, name");

                // Events on the track that started before the window and end inside it, counting
                // an end equal to either bound. They form the second group shown for the day.
                if (endingMultiDay.isClosed()) {
                    return null;
                }
                endingMultiDay.moveToFirst();


                /** Check events that start on that day */
                c = sql.query("guidebook_event"
                        + " INNER JOIN guidebook_event_scheduleTrack"
                        + " ON guidebook_event.id=guidebook_event_scheduleTrack.event_id"
                        , new String[] {
                                    "guidebook_event.id as _id",
                                    "guidebook_event.name as name",
                                    "guidebook_event.tracks as tracks",
                                    "guidebook_event.allday as allday",
                                    "guidebook_event.description as description",
                                    "guidebook_event.image as image",
                                    "guidebook_event.addToSchedule as addToSchedule",
                                    "guidebook_event.startTime as startTime",
                                    "guidebook_event.endTime as endTime",
                                    "guidebook_event_scheduleTrack.schedule_id as shcedule_id"
                        }, "guidebook_event.allDay = 0 AND guidebook_event_scheduleTrack.schedule_id = ?"
                            + " AND startTime >= datetime(?, 'unixepoch') AND startTime < datetime(?, 'unixepoch')"
                        , new String[] { scheduleId, startTimeAdjusted, endTimeAdjusted }
                        , null, null
                        , "startTime, endTime, rank, name");
            }

            //check if the cursor is valid
            if (!c.isClosed()) {
                // The third cursor holds timed events on the track that start within [adjusted
                // start, adjusted end). It is always kept, even when empty, so the list is never
                // empty.
                c.moveToFirst();
                cursors = new ArrayList<Cursor>();

                // Empty extra groups are closed here and left out, so every cursor in the returned
                // list is open and the caller must close each one.
                if (allDay.getCount() != 0) {
                    cursors.add(allDay);
                } else {
                    allDay.close();
                }

                if (endingMultiDay.getCount() != 0) {
                    cursors.add(endingMultiDay);
                } else {
                    endingMultiDay.close();
                }

                // When at least one extra group exists, a MergeCursor over all kept cursors
                // (all-day, ending, then starting) is inserted at index 0. The individual cursors
                // follow it, so the list holds 2 to 4 entries. With no extra groups the list is
                // just [c].
                if (cursors.size() != 0) {
                    cursors.add(c);
                    Cursor[] tempCursorArray = new Cursor[cursors.size()];
                    cursors.toArray(tempCursorArray);
                    MergeCursor mc = new MergeCursor(tempCursorArray);

                    //first element of the cursors array only used when getting multi page cursors
                    cursors.add(0, mc);
                } else {
                    cursors.add(c);
                }
            } else {
                cursors = null;
            }   //for some reason the cursor was closed, return null
        } else {
            // Without attendance or a track, the window is applied to every event through the
            // four-string overload.
            cursors = getDaysEvents(startTime, endTime, startTimeAdjusted, endTimeAdjusted);
        }

        return cursors;
    }


    /**
     * Same three-way split as the track path of the Date overload, but over every event. Only the
     * adjusted epoch-second strings are bound into the queries.
     */
    public ArrayList<Cursor> getDaysEvents(String startTime, String endTime, String startTimeAdjusted, String endTimeAdjusted){
        Log.d("Guidebook"
        ,"GuidebookDBAdapter - getDaysEvents2");


        Cursor c, allDay, endingMultiDay;
        /** Check if any all day events for that day */
        synchronized (sql) {
            // All-day events starting inside the window, or any event spanning it, ordered by
            // start, end, rank and then name. The OR sits outside the all-day parentheses, so
            // spanning events are included whether or not they are all-day.
            allDay = sql.query("guidebook_event"
                    , new String[] {"id as _id", "import_id", "name", "description", "addToSchedule", "image", "startTime", "endTime", "deleted", "tracks", "allday"}
                    , "(guidebook_event.allDay = 1"
                        + " AND (startTime >= datetime(?, 'unixepoch') AND startTime < datetime(?, 'unixepoch')))"
                                    + " OR(startTime < datetime(?, 'unixepoch') AND endTime > datetime(?, 'unixepoch'))"
                    , new String[] {startTimeAdjusted, endTimeAdjusted, startTimeAdjusted, endTimeAdjusted}
                    , null, null, "startTime, endTime, rank, name");

            // Returns null as soon as a cursor comes back closed, before the other queries run.
            if (allDay.isClosed()) {
                return null;
            }
            allDay.moveToFirst();


            /** Check events that start and end on different days */
            endingMultiDay = sql.query("guidebook_event"
                    ,  new String[] {"id as _id", "import_id", "name", "description", "addToSchedule", "image", "startTime", "endTime", "deleted", "tracks", "allday"}
                    ,  "(startTime < datetime(?, 'unixepoch') AND endTime BETWEEN datetime(?, 'unixepoch') AND datetime(?, 'unixepoch'))"
                    , new String[] { startTimeAdjusted, startTimeAdjusted, endTimeAdjusted }
                    , null, null, "startTime, endTime, rank, name");

            if (endingMultiDay.isClosed()) {
                return null;
            }
            endingMultiDay.moveToFirst();


            /** Check events that start on that day */
            c = sql.query("guidebook_event"
                        , new String[] {"id as _id", "import_id", "name", "description", "addToSchedule", "image", "startTime", "endTime", "deleted", "tracks", "allday"}
                        , "guidebook_event.allDay = 0 AND startTime >= datetime(?, 'unixepoch') AND startTime < datetime(?, 'unixepoch')"
                        , new String[] { startTimeAdjusted, endTimeAdjusted }
                        , null, null, "startTime, endTime, rank, name");
        }
        ArrayList<Cursor> cursors;

        //check if the cursor is valid
        if (!c.isClosed()) {
            // The list is built as in the track path: [merged, non-empty groups..., c] when an
            // extra group exists, otherwise [c].
            c.moveToFirst();
            cursors = new ArrayList<Cursor>();

            if (allDay.getCount() != 0) {
                cursors.add(allDay);
            } else {
                allDay.close();
            }

            if (endingMultiDay.getCount() != 0) {
                cursors.add(endingMultiDay);
            } else {
                endingMultiDay.close();
            }

            if (cursors.size() != 0) {
                cursors.add(c);
                Cursor[] tempCursorArray = new Cursor[cursors.size()];
                cursors.toArray(tempCursorArray);
                MergeCursor mc = new MergeCursor(tempCursorArray);

                //first element of the cursors array only used when getting multi page cursors
                cursors.add(0, mc);
            } else {
                cursors.add(c);
            }
        } else {
            cursors = null;
        }   //for some reason the cursor was closed, return null


        return cursors;
    }

    /**
     * Works like the all-events overload, but when myScheduleEvents is non-empty its text is
     * inserted into each WHERE clause as an SQL boolean expression. Each of the three groups is
     * thus narrowed to the events that expression selects.
     */
    public ArrayList<Cursor> getDaysEvents(String startTime,String endTime,String myScheduleEvents, String startTimeAdjusted,String endTimeAdjusted){
        Log.d("Guidebook"
        ,"GuidebookDBAdapter - getDaysEvents3");


        Cursor c;
        Cursor allDay;
        Cursor endingMultiDay;
        /** Check if any all day events for that day */
        synchronized (sql) {
            /** date query time stamps in seconds to account for offset between time zones */

            if (TextUtils.isEmpty(myScheduleEvents)) {
                // With no personal filter, the same three queries as the all-events overload are
                // run, with the same bound arguments.
                allDay = sql.query("guidebook_event"
                        , new String[] {"id as _id", "import_id", "name", "description", "addToSchedule", "image", "startTime", "endTime", "deleted", "tracks", "allday"}
                        , "(guidebook_event.allDay = 1"
                            + " AND (startTime >= datetime(?, 'unixepoch') AND startTime < datetime(?, 'unixepoch')))"
                            + " OR(startTime < datetime(?, 'unixepoch') AND endTime > datetime(?, 'unixepoch'))"
                        , new String[] { startTimeAdjusted, endTimeAdjusted, startTimeAdjusted, endTimeAdjusted }
                        , null, null, "startTime, endTime, rank, name");

                endingMultiDay = sql.query("guidebook_event"
                        , new String[] {"id as _id", "import_id", "name", "description", "addToSchedule", "image", "startTime", "endTime", "deleted", "tracks", "allday"}
                        , "startTime < datetime(?, 'unixepoch') AND endTime BETWEEN datetime(?, 'unixepoch') AND datetime(?, 'unixepoch')"
                        , new String[] { startTimeAdjusted, startTimeAdjusted, endTimeAdjusted }
                        , null, null, "startTime, endTime, rank, name");

                c = sql.query("guidebook_event"
                        , new String[] {"id as _id", "import_id", "name", "description", "addToSchedule", "image", "startTime", "endTime", "deleted", "tracks", "allday"}
                        , "guidebook_event.allDay = 0 AND startTime >= datetime(?, 'unixepoch') AND startTime < datetime(?, 'unixepoch')"
                        , new String[] { startTimeAdjusted, endTimeAdjusted }
                        , null, null, "startTime, endTime, rank, name");
            } else {
                // The filter text is inserted into both halves of the OR, so all-day events and
                // spanning events are both restricted to the personal selection. It must be a
                // complete boolean expression valid against guidebook_event columns.
                allDay = sql.query("guidebook_event"
                        , new String[] {"id as _id", "import_id", "name", "description", "addToSchedule", "image", "startTime", "endTime", "deleted", "tracks", "allday"}
                        , "(guidebook_event.allDay = 1 AND (" + myScheduleEvents +")"
                            + " AND (startTime >= datetime(?, 'unixepoch') AND startTime < datetime(?, 'unixepoch')))"
                            + " OR ((" + myScheduleEvents +")"
                            + " AND startTime < datetime(?, 'unixepoch') AND endTime > datetime(?, 'unixepoch'))"
                        , new String[] { startTimeAdjusted, endTimeAdjusted, startTimeAdjusted, endTimeAdjusted }
                        , null, null, "startTime, endTime, rank, name");

                endingMultiDay = sql.query("guidebook_event"
                        , new String[] {"id as _id", "import_id", "name", "description", "addToSchedule", "image", "startTime", "endTime", "deleted", "tracks", "allday"}
                        , "(" + myScheduleEvents +") AND startTime < datetime(?, 'unixepoch')"
                            + " AND endTime BETWEEN datetime(?, 'unixepoch') AND datetime(?, 'unixepoch')"
                        , new String[] { startTimeAdjusted, startTimeAdjusted, endTimeAdjusted }
                        , null, null, "startTime, endTime, rank, name");

                c = sql.query("guidebook_event"
                        , new String[] {"id as _id", "import_id", "name", "description", "addToSchedule", "image", "startTime", "endTime", "deleted", "tracks", "allday"}
                        , "guidebook_event.allDay = 0 AND (" + myScheduleEvents +")"
                            + " AND startTime >= datetime(?, 'unixepoch') AND startTime < datetime(?, 'unixepoch')"
                        , new String[] { startTimeAdjusted, endTimeAdjusted }
                        , null, null, "startTime, endTime, rank, name");
            }
        }

        //check if the cursor is valid
        ArrayList<Cursor> cursors;
        // All three cursors are opened before any check runs. A closed cursor at any level yields
        // null, and the cursors built before it are not closed here.
        if (!endingMultiDay.isClosed()) {
            endingMultiDay.moveToFirst();

            if (!allDay.isClosed()) {
                allDay.moveToFirst();

                if (!c.isClosed()) {
                    c.moveToFirst();
                    cursors = new ArrayList<Cursor>();

                    if (allDay.getCount() != 0) {
                        cursors.add(allDay);
                    } else {
                        allDay.close();
                    }

                    if (endingMultiDay.getCount() != 0) {
                        cursors.add(endingMultiDay);
                    } else {
                        endingMultiDay.close();
                    }

                    if (cursors.size() != 0) {
                        cursors.add(c);
                        Cursor[] tempCursorArray = new Cursor[cursors.size()];
                        cursors.toArray(tempCursorArray);
                        MergeCursor mc = new MergeCursor(tempCursorArray);

                        //first element of the cursors array only used when getting multi page cursors
                        cursors.add(0, mc);
                    } else {
                        cursors.add(c);
                    }
                } else {
                    cursors = null;
                }   //for some reason the cursor was closed, return null
            } else {
                cursors = null;
            }   //for some reason the cursor was closed, return null
        } else {
            cursors = null;
        }   //for some reason the cursor was closed, return null

        return cursors;
    }


    public Cursor getEventTracks(String eventID) {
        Cursor c;
        synchronized (sql) {
            // Reads from the schedule_tracks view, so makeTracksTable must have run on this
            // database first. It returns one row per track the event is linked to, covering only
            // tracks with a non-empty colour.
            c = sql.query(
                "schedule_tracks",
                new String[]{"event_id", "schedule_id", "name", "hexValue"},
                "event_id = ?",
                new String[]{eventID},
                null, null, null);
        }

        c.moveToFirst();
        return c;
    }





    public void makeTracksTable(){
        // Defines a view that pairs each event and track link with the track's name, colour, image
        // and deleted flag, and drops tracks whose hexValue is empty. "if not exists" makes a
        // repeated call a no-op, but it also keeps an older view definition in place if one
        // exists.
        final String sqlView = "CREATE VIEW if not exists schedule_tracks"
                                         + " as SELECT guidebook_schedule.id as id,"
                                         + " guidebook_schedule.name as name,"
                                         + " guidebook_schedule.hexValue as hexValue,"
                                         + " guidebook_schedule.image as image,"
                                         + " guidebook_schedule.deleted as deleted,"
                                         + " guidebook_event_scheduleTrack.event_id as event_id,"
                                         + " guidebook_event_scheduleTrack.schedule_id as schedule_id"
                                         + " FROM guidebook_event_scheduleTrack"
                                                         + " INNER JOIN guidebook_schedule"
                                                         + " ON guidebook_event_scheduleTrack.schedule_id=guidebook_schedule.id"
                                             + " WHERE length(hexValue) > 0";

        // Runs without taking the lock the query methods use.
        sql.execSQL(sqlView);
    }

    public Cursor getPOI( String PoiId ) {
        Cursor c;
        synchronized (sql) {
            // Fetches the POI row with this id, ordered by rank. An unknown id gives an empty
            // cursor, which is still returned.
            c = sql.query("guidebook_poi", new String[] { "id", "name", "description",
                    "image", "label", "rank"}, "id = ?", new String[] { PoiId }, null,
                    null, "rank");
        }
        c.moveToFirst();
        return c;
    }

    public Cursor getEvent( String eventId ) {
        Cursor c;
        synchronized (sql) {
            // Fetches the event row with this id and the same basic columns as the POI query,
            // minus the label.
            c = sql.query( "guidebook_event",
                new String[]{"id", "name", "description", "image", "rank"},
                "id = ?", new String[]{eventId},
                null, null,
                "rank");
        }
        c.moveToFirst();
        return c;
    }

    public boolean hasGmapsLocation(String locId) {
        Cursor c = getLocation(locId);
        if (c != null) {
            if (c.getCount() == 0) {
                c.close();
            } else {
                // getLocation returns null when no row exists, so a non-null cursor here sits on
                // its first row. The result is true only when that row's mapRef is exactly
                // "gmaps".
                String mapRef = c.getString(c.getColumnIndex("mapRef"));
                c.close();
                return !TextUtils.isEmpty(mapRef) && "gmaps".equals(mapRef);
            }
        }
        return false;
    }

    public Cursor getMaps() {
        Cursor c;
        synchronized (sql) {
            // Lists only maps whose mapType is exactly "Image", ordered by rank.
            c = sql.query( "guidebook_map",
                    new String[]{"id", "name", "description", "mapType", "image", "source", "rank"},
                    "mapType = ?",
                    new String[]{"Image"},
                    null, null,
                    "rank");
        }
        c.moveToFirst();
        return c;
    }

    public boolean hasMappableLocation(String locationString) {
        Cursor c = getMappableLocations(locationString);
        boolean hasLocation;
        if (c == null) {
            hasLocation = false;
        } else {
            // moveToFirst doubles as the "has at least one row" test. The cursor is closed right
            // after, so the method returns only the boolean.
            hasLocation = c.moveToFirst();
            c.close();
        }
        return hasLocation;
    }

    /**
     * @return All mappable locations from the pipe-separated list of locationIds
     * in locationString.
     */
    public Cursor getMappableLocations(String locationString) {
        // Each non-empty id in the pipe-separated string is looked up on its own, and ids without
        // a mappable row are skipped.
        List<String> locationIds = getLocationIds(locationString);

        List<Cursor> cursors = new ArrayList<Cursor>();
        for (int i = 0; i < locationIds.size(); i++) {
            Cursor c = getMappableLocation(locationIds.get(i));
            if (c != null) {
                cursors.add(c);
            }
        }

        // When no id matches, the result falls back to a lookup of the id "NO_LOCATION". That
        // lookup returns null unless the table has such a row, so callers must handle null.
        // Otherwise the single-row cursors are merged in the same order as the ids.
        return (cursors.isEmpty()) ? getLocation("NO_LOCATION") :
                new MergeCursor(cursors.toArray(new Cursor[cursors.size()]));
    }

    /**
     * @return All locations from the pipe-separated list of locationIds
     * in locationString.
     */
    public Cursor getLocations(String locationString) {
        // Same as getMappableLocations but keeps any existing location, whatever its locType.
        List<String> locationIds = getLocationIds(locationString);

        List<Cursor> cursors = new ArrayList<Cursor>();
        for (int i = 0; i < locationIds.size(); i++) {
            Cursor c = getLocation(locationIds.get(i));
            if (c != null) {
                cursors.add(c);
            }
        }

        // The same "NO_LOCATION" fallback applies, so the result may be null.
        return (cursors.isEmpty()) ? getLocation("NO_LOCATION") :
                new MergeCursor(cursors.toArray(new Cursor[cursors.size()]));
    }

    /**
     * @param locationId An id referencing a single location row. May be a pipe-separated list, in
     *                   which case only the first will be used.
     * @return A row in guidebook_location where the "id" column equals the first id in
     * locationIds.
     */
    public Cursor getLocation(String locationId) {
        Cursor c = null;

        // Only the first non-empty id is used. For "|12|34" that is "12", and a null or all-empty
        // string skips the query and returns null.
        String first = getFirst(locationId);
        if (first != null) {
            synchronized (sql) {
                c = sql.query("guidebook_location", new String[]
                        { "id", "name", "description", "image", "mapRef", "longitude", "latitude", "venue_id",
                                "locType" }, "id=?", new String[] { first }, null,
                        null, null);
            }
            // An id with no row yields null rather than an empty cursor. A non-null result is
            // always positioned on its row.
            if (!c.moveToFirst()) {
                c = null;
            }
        }

        return c;
    }

    /**
     * @param locationId A pipe-separated list of location ids; only the first is used.
     * @return The row in guidebook_location for the first id, if that location is mappable.
     */
    public Cursor getMappableLocation(String locationId) {
        Cursor c = null;

        String first = getFirst(locationId);
        if (first != null) {
            synchronized (sql) {
                // A location is mappable only when its locType is "gb-interactive" or "gmaps"; a
                // row with any other type gives null.
                c = sql.rawQuery("select id, name, locType, mapRef from guidebook_location where id=? " +
                        "and (locType=? or locType=?)",
                        new String[] { first, "gb-interactive", "gmaps" });
            }
            if (!c.moveToFirst()) {
                c = null;
            }
        }

        return c;
    }

    private static String getFirst(String locationString) {
        if(null != locationString) {
            // split takes a regular expression, so the pipe is escaped; an unescaped "|" would
            // split between every character.
            String[] locationIds = locationString.split("\\|");
            for (String s : locationIds) {
                if (!TextUtils.isEmpty(s)) {
                    return s;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    private static List<String> getLocationIds(String locationString) {
        List<String> locationIds;
        if (locationString == null) {
            locationIds = Collections.emptyList();
        } else {
            locationIds = new ArrayList<String>();
            // Empty pieces from leading, trailing or doubled pipes are dropped, so "12||34|" gives
            // ["12", "34"]. A null input returns an empty list that cannot be modified.
            for (String locationId : locationString.split("\\|")) {
                if (!TextUtils.isEmpty(locationId)) {
                    locationIds.add(locationId);
                }
            }
        }
        return locationIds;
    }

    public Cursor getPoiFromMicello(String micelloId){
        Cursor c;
        synchronized (sql) {
            // Finds the POIs linked to any location whose mapRef equals the given id. A location
            // shared by several POIs gives one row per POI.
            c = sql.query("guidebook_location"
                        + " INNER JOIN guidebook_poi_location"
                        + " ON guidebook_location.id=guidebook_poi_location.location_id",
                        new String[] {
                                "guidebook_poi_location.poi_id as poi_id"
                           }
                        , "guidebook_location.mapRef=?"
                        , new String[] { micelloId }
                        , null, null
                        , null);
        }
        c.moveToFirst();
        return c;
    }



    public HashMap<String,String> getTrackColors(){
        Cursor c;
        synchronized (sql) {
            // Maps each track id to its hexValue. Rows with an empty or null colour are kept,
            // unlike the schedule_tracks view.
            c = sql.query(
                "guidebook_schedule",
                new String[] { "id", "hexValue" },
                null,
                new String[] {},
                null, null, null);
        }

        String trackId, color;
        HashMap<String, String> trackColors = new HashMap<String, String>();

        c.moveToFirst();

        // The early return hands back an empty map and closes the cursor, so the do-while below
        // only runs on a cursor that has a current row.
        if ( c.getCount() == 0 ) {
            c.close();
            return trackColors;
        }

        do {
            trackId = c.getString(c.getColumnIndex("id"));
            color = c.getString(c.getColumnIndex("hexValue"));

            //map the track id to its color
            trackColors.put(trackId, color);
        } while( c.moveToNext());
        c.close();

        return trackColors;
    }


}
