/*
 * Turns one schedule day into a raw SQL query on the guide's event table. The constructor
 * precomputes the day's bounds as "yyyy-MM-dd HH:mm:ss" strings, and query binds them as text. The
 * comparisons therefore rely on stored times sorting as text in that same format. The caller owns
 * the returned cursor and must close it.
 */
package com.sydato.android.network;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydato.android.guide.GuideEventDao;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Selects the guide's events that show on one schedule day. The day runs from hourOffset o'clock
 * to hourOffset o'clock the next day; an event shows on every day from its start day to its end
 * day. With track ids, only events on at least one of those tracks are selected.
 */
public class EventsForDateQuery {
    private static final DateTimeFormatter FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

    private final String dayStart;
    private final String dayEnd;
    private final int guideId;
    private final long[] trackIds;

    public EventsForDateQuery(LocalDate date, int hourOffset, int guideId, long[] trackIds) {
        // With hourOffset 4, day D runs from D 04:00:00 to D+1 04:00:00; the query treats the end
        // bound as exclusive.
        this.dayStart = FORMAT.print(date.toLocalDateTime(org.joda.time.LocalTime.MIDNIGHT).plusHours(hourOffset));
        this.dayEnd = FORMAT.print(date.plusDays(1).toLocalDateTime(org.joda.time.LocalTime.MIDNIGHT).plusHours(hourOffset));
        this.guideId = guideId;
        this.trackIds = trackIds == null ? new long[0] : trackIds;
    }

    /**
     * All columns of the event table, ordered by start time, then end time, rank and name.
     */
    public Cursor query(SQLiteDatabase db) {
        List<String> args = new ArrayList<>();
        // An event is kept when it starts before the day ends and either starts within the day or
        // still runs at the day's start. For example, with offset 4, an event from D-1 22:00 to D
        // 05:00 shows on both D-1 and D.
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(GuideEventDao.TABLENAME)
                .append(" WHERE guide_id = ? AND (deleted IS NULL OR deleted = 0)")
                .append(" AND startTime < ? AND (startTime >= ? OR endTime >= ?)");
        args.add(String.valueOf(guideId));
        args.add(dayEnd);
        args.add(dayStart);
        // dayStart is bound twice because it fills both placeholders of the OR.
        args.add(dayStart);
        if (trackIds.length > 0) {
            sql.append(" AND (");
            for (int i = 0; i < trackIds.length; i++) {
                // Track ids are stored pipe-separated, e.g. "12|40".
                sql.append(i == 0 ? "" : " OR ").append("('|' || tracks || '|') LIKE ?");
                // Wrapping both sides in pipes makes each id match exactly: stored "12|40" becomes
                // "|12|40|", which matches track 40 but not track 4.
                args.add("%|" + trackIds[i] + "|%");
            }
            sql.append(")");
        }
        sql.append(" ORDER BY startTime, endTime, rank, name");
        return db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
    }
}
