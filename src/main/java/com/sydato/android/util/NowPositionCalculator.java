/*
 * Walks the cursor's rows in order, wraps each position in a GuideEventCursor, and stops at the
 * first event whose checks against the current time in the guide's zone pass.
 */
package com.sydato.android.util;

import android.database.Cursor;

import com.sydato.android.model.GuideEventCursor;
import com.sydato.android.model.ScheduleRowData;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import java.util.List;

/**
 * Finds the schedule row to scroll to for "now": the first event that is running or still to
 * come in the guide's time zone.
 */
public class NowPositionCalculator {
    private final Cursor cursor;
    private final List<ScheduleRowData> rows;
    private final DateTimeZone timeZone;

    public NowPositionCalculator(Cursor cursor, List<ScheduleRowData> rows, DateTimeZone timeZone) {
        this.cursor = cursor;
        this.rows = rows;
        this.timeZone = timeZone;
    }

    /** The row position; the last row when every event is over, 0 for an empty schedule. */
    public int calculate() {
        DateTime now = DateTime.now(timeZone);
        // Only positions present in both the row list and the cursor are checked, so the shorter
        // of the two bounds the scan.
        int count = Math.min(rows.size(), cursor.getCount());
        for (int position = 0; position < count; position++) {
            GuideEventCursor event = new GuideEventCursor(cursor, position);
            // Rows without a start time are skipped and never chosen.
            if (event.getLocalStartTime() == null) continue;
            if (event.isHappeningNow(now, timeZone) || event.isHappeningLater(now, timeZone)) {
                return position;
            }
        }
        // An empty schedule gives max(0, -1) = 0; five rows that are all past give 4.
        return Math.max(0, count - 1);
    }
}
