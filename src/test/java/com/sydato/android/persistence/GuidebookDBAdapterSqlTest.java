/*
 * Creates the guide schema in memory, adds two sessions and one place, then builds the fts3 search
 * table and its search_meta companion by hand. A GuidebookDBAdapter subclass swaps its sql field
 * for this database in an instance initializer, so the adapter's raw queries run against the test
 * data. The test then asks for one day's sessions by a range of UTC seconds and runs a search on a
 * partial word.
 */
package com.sydato.android.persistence;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydato.android.guide.DaoMaster;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuidePoi;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A guide database made by DaoMaster answers the adapter's raw schedule and search queries. */
@RunWith(RobolectricTestRunner.class)
public class GuidebookDBAdapterSqlTest {

    @Test
    public void scheduleByDayAndSearch() {
        final SQLiteDatabase db = SQLiteDatabase.create(null);
        DaoMaster.createAllTables(db, false);
        DaoSession session = new DaoMaster(db).newSession();
        session.getGuideEventDao().insert(event(30L, "Keynote", "2026-03-07 09:00:00"));
        session.getGuideEventDao().insert(event(31L, "Workshop", "2026-03-08 14:00:00"));
        GuidePoi poi = new GuidePoi(20L);
        poi.setName("Coffee bar");
        session.getGuidePoiDao().insert(poi);
        // The search index is part of every guide bundle (full text over titles plus a meta table).
        db.execSQL("CREATE VIRTUAL TABLE search USING fts3(title, locations, label)");
        db.execSQL("CREATE TABLE search_meta (type TEXT, catOrTrack TEXT, obj_id INTEGER, startTime TEXT, endTime TEXT, allday TEXT, mapRef TEXT)");
        // Row 1 in both tables describes the same entry, which points at place 20 by obj_id.
        db.execSQL("INSERT INTO search (rowid, title, locations, label) VALUES (1, 'Coffee bar', 'Hall A', 'Food')");
        db.execSQL("INSERT INTO search_meta (rowid, type, catOrTrack, obj_id, allday) VALUES (1, 'poi', '5', 20, '0')");

        GuidebookDBAdapter adapter = new GuidebookDBAdapter(RuntimeEnvironment.getApplication(), "test") {
            {
                // An instance initializer runs after the adapter's constructor, so this replaces
                // whatever database the constructor set.
                sql = db;
            }
        };
        // Start of the keynote's day at UTC midnight, in seconds, because the adapter takes
        // seconds as strings.
        long dayStart = new LocalDate(2026, 3, 7).toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis() / 1000;
        // The window spans 86400 seconds, so the workshop on the next day falls outside it and
        // only the keynote is returned.
        List<Cursor> day = adapter.getDaysEvents(null, null, String.valueOf(dayStart), String.valueOf(dayStart + 86400));
        Cursor events = day.get(0);
        assertEquals(1, events.getCount());
        // Only the first cursor is checked. It is read without moveToFirst, so the adapter must
        // return it already on its row.
        assertEquals("Keynote", events.getString(events.getColumnIndex("name")));

        // The partial word "cof" must find "Coffee bar", so the search matches prefixes.
        Cursor found = adapter.newSearch(true, "cof", false, false);
        assertEquals(1, found.getCount());
        found.moveToFirst();
        assertEquals("Coffee bar", found.getString(found.getColumnIndex("name")));
        // obj_id is read as text and points back to place 20.
        assertEquals("20", found.getString(found.getColumnIndex("obj_id")));
    }

    /**
     * Sessions here carry no guide id; only the name, start time and all-day flag matter to the
     * day query.
     */
    private static GuideEvent event(long id, String name, String start) {
        GuideEvent event = new GuideEvent(id);
        event.setName(name);
        event.setLocalStartTimeString(start);
        event.setAllDay(false);
        return event;
    }
}
