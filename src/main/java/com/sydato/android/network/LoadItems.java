/*
 * Runs as a Task. execute opens the guide's and the app's sessions, runs the EventsForDateQuery
 * and builds a ScheduleRowData for each kept row. It then sorts the rows by header id and copies
 * them into an in-memory cursor whose positions line up with the row data list. onPostExecute
 * hands both to the listener on the main thread, which then owns the cursor. A cancelled task
 * closes any cursor it already built.
 */
package com.sydato.android.network;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.sydato.android.DaoSession;
import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.model.GuideEventCursor;
import com.sydato.android.model.ScheduleRowData;
import com.sydato.android.model.ScheduleRowDataFactory;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.util.Guide;
import com.sydato.android.util.ScheduleUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * Loads one schedule day in the background: the events of the query as a cursor, and the row data
 * for each of them at the same position. Rows are grouped by header (all-day, ending, then by
 * start time) so the sticky headers stay together.
 */
public class LoadItems extends Task<LoadItems.Loaded> {

    public interface Listener {
        void onCursorLoaded(Cursor cursor, List<ScheduleRowData> rowData);
    }

    static class Loaded {
        final Cursor cursor;
        final List<ScheduleRowData> rowData;

        Loaded(Cursor cursor, List<ScheduleRowData> rowData) {
            this.cursor = cursor;
            this.rowData = rowData;
        }
    }

    private final EventsForDateQuery query;
    private final LocalDate date;
    private final int hourOffset;
    private final Guide guide;
    private final Context context;
    private final Listener listener;
    private final boolean attendingOnly;

    public static LoadItems getLoadAll(EventsForDateQuery query, LocalDate date, int hourOffset, Guide guide, Context context, Listener listener) {
        return new LoadItems(query, date, hourOffset, guide, context, listener, false);
    }

    /** Like getLoadAll, but only the events in the user's schedule. */
    public static LoadItems getLoadAttending(EventsForDateQuery query, LocalDate date, int hourOffset, Guide guide, Context context, Listener listener) {
        return new LoadItems(query, date, hourOffset, guide, context, listener, true);
    }

    private LoadItems(EventsForDateQuery query, LocalDate date, int hourOffset, Guide guide, Context context, Listener listener, boolean attendingOnly) {
        this.query = query;
        this.date = date;
        this.hourOffset = hourOffset;
        this.guide = guide;
        this.context = context;
        this.listener = listener;
        this.attendingOnly = attendingOnly;
    }

    @Override
    protected Loaded execute() throws Cancelled {
        com.sydato.android.guide.DaoSession guideSession = guide.getDatabase(context).getSession();
        DaoSession appSession = new GuidebookDatabase(context).newAppSession();
        MyScheduleItemDao myScheduleItemDao = appSession.getMyScheduleItemDao();
        // Null means no attending filter. With attendingOnly, the user's schedule ids for this
        // guide limit the rows, so an empty schedule gives an empty cursor.
        Set<Long> attending = attendingOnly
                ? ScheduleUtil.getMyScheduleItemEventIds(myScheduleItemDao, guide.getGuideId())
                : null;
        ScheduleRowDataFactory factory = new ScheduleRowDataFactory(date, hourOffset,
                guide.getSummary().dateTimeZone, context, guideSession.getGuideTrackDao(),
                appSession.getEventConnectionDao(), guideSession.getGuideEventLocationDao());

        // The query cursor is only read here and is always closed in the finally block. The
        // returned data must not refer to it, which is why copy builds a separate cursor.
        Cursor events = query.query(guideSession.getDatabase());
        try {
            final List<Row> rows = new ArrayList<>();
            for (int position = 0; position < events.getCount(); position++) {
                // Checked once per row, so a cancel during a long day stops the loop with
                // Cancelled before any cursor is handed out.
                ensureNotCancelled();
                // position is the index in the query cursor. Row keeps it so copy can return to
                // that event after sorting.
                GuideEventCursor event = new GuideEventCursor(events, position);
                if (attending == null || attending.contains(event.getId())) {
                    rows.add(new Row(position, factory.fromEventCursor(event, myScheduleItemDao)));
                }
            }
            // Stable sort: rows under one header keep the query's order.
            Collections.sort(rows, new Comparator<Row>() {
                @Override
                public int compare(Row a, Row b) {
                    return Long.compare(a.data.headerId, b.data.headerId);
                }
            });
            return copy(events, rows);
        } finally {
            events.close();
        }
    }

    @Override
    protected void onPostExecute() {
        // Runs only when not cancelled, so getResult holds the copied cursor here.
        Loaded loaded = getResult();
        listener.onCursorLoaded(loaded.cursor, loaded.rowData);
    }

    @Override
    protected void onCancelled() {
        // A Cancelled thrown in execute leaves no result. A cancel after execute returned leaves a
        // MatrixCursor that no one else will close.
        if (hasResult()) {
            getResult().cursor.close();
        }
    }

    /**
     * Copies the chosen event rows, in row order, so cursor position i is the event of row i.
     */
    private static Loaded copy(Cursor events, List<Row> rows) {
        String[] columns = events.getColumnNames();
        // rows.size() is only the initial capacity.
        MatrixCursor cursor = new MatrixCursor(columns, rows.size());
        List<ScheduleRowData> rowData = new ArrayList<>(rows.size());
        for (Row row : rows) {
            // If the sort puts query position 3 first, cursor row 0 is copied from position 3 and
            // rowData entry 0 is that row's data.
            events.moveToPosition(row.position);
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // Each column keeps its SQLite storage type, so integers stay Long and nulls stay
                // null instead of becoming strings. The default branch covers text.
                switch (events.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        values[i] = events.getLong(i);
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        values[i] = events.getDouble(i);
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        values[i] = events.getBlob(i);
                        break;
                    case Cursor.FIELD_TYPE_NULL:
                        values[i] = null;
                        break;
                    default:
                        values[i] = events.getString(i);
                }
            }
            cursor.addRow(values);
            rowData.add(row.data);
        }
        return new Loaded(cursor, rowData);
    }

    /**
     * Pairs a query cursor position with the row data built from it, so sorting moves both
     * together.
     */
    private static class Row {
        final int position;
        final ScheduleRowData data;

        Row(int position, ScheduleRowData data) {
            this.position = position;
            this.data = data;
        }
    }
}
