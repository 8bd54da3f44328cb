/*
 * Answers the chosen rows' data from two sources indexed by the same positions. Event ids come
 * from the precomputed row list, and start dates come from the schedule cursor, read in the given
 * time zone. The positions, cursor and row list are held by reference, not copied.
 */
package com.sydato.android.model;

import android.database.Cursor;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Reads the chosen rows from the schedule's row data and cursor; positions are list positions.
 */
public class MyScheduleDataImpl implements MyScheduleData {

    private final List<Integer> positions;
    private final Cursor cursor;
    private final List<ScheduleRowData> rowData;
    private final TimeZone timeZone;

    public MyScheduleDataImpl(List<Integer> positions, Cursor cursor, List<ScheduleRowData> rowData, TimeZone timeZone) {
        this.positions = positions;
        this.cursor = cursor;
        this.rowData = rowData;
        this.timeZone = timeZone;
    }

    @Override
    public List<Integer> getPositions() {
        return positions;
    }

    @Override
    public long getEventId(Integer position) {
        return rowData.get(position).eventId;
    }

    @Override
    public Date getStartDate(int position) {
        // Each call makes a new GuideEventCursor over the shared cursor at that position.
        return new GuideEventCursor(cursor, position).getStartDate(timeZone);
    }
}
