/*
 * Builds a search-result event in one of two ways: from given strings, or by loading one row of
 * guidebook_event. Both paths convert start and end through DateUtil in the guide's time zone. The
 * database constructor passes the loaded row to a private constructor that unpacks it and also
 * sets allDay.
 */
package com.sydato.android.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydato.android.util.DateUtil;

import java.util.Date;
import java.util.TimeZone;

/**
 * An event as a search result. Start and end come as local ISO 8601 strings of the guide and are
 * read in the guide's time zone; a missing one stays null.
 */
public class Event extends GBObject {

    /**
     * Set only by the database path, where allday "1" gives true. The string constructor leaves it
     * false.
     */
    public boolean allDay;
    public Date startDate;
    public Date endDate;

    public Event(String name, String description, String idString, String track, String location,
                 String startTime, String endTime, TimeZone timeZone) {
        super(name, description, idString, track, location);
        // A null or empty time leaves the date null instead of calling DateUtil.
        startDate = toDate(startTime, timeZone);
        endDate = toDate(endTime, timeZone);
    }

    /**
     * Loads the event with this id from the guide database; getName is null when there is none.
     */
    public Event(SQLiteDatabase db, TimeZone timeZone, String eventId) {
        // load is a static call, so it may run inside the argument of this(...) and before any
        // field is set.
        this(load(db, eventId), eventId, timeZone);
    }

    private Event(String[] row, String eventId, TimeZone timeZone) {
        // The row is unpacked in the order name, description, startTime, endTime, allday. Track
        // and location are passed as empty strings.
        this(row[0], row[1], eventId, "", "", row[2], row[3], timeZone);
        // Any value other than the string "1", including null, gives false.
        allDay = "1".equals(row[4]);
    }

    private static String[] load(SQLiteDatabase db, String eventId) {
        // All five slots stay null when no row matches, giving a null name, null dates and allDay
        // false.
        String[] row = new String[5];
        Cursor c = db.rawQuery("select name, description, startTime, endTime, allday from guidebook_event where id=?",
                new String[]{eventId});
        // The cursor is closed in finally, even if reading a column throws.
        try {
            if (c.moveToFirst()) {
                for (int i = 0; i < row.length; i++) {
                    // Only the first matching row is read, and each column is taken as a string.
                    row[i] = c.getString(i);
                }
            }
        } finally {
            c.close();
        }
        return row;
    }

    private static Date toDate(String time, TimeZone timeZone) {
        return time == null || time.isEmpty() ? null : DateUtil.iso8601ToDate(time, timeZone);
    }

    @Override
    public String getType() {
        return "event";
    }
}
