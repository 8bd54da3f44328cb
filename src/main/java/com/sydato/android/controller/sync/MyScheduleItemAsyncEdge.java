/*
 * Keeps one AsyncEdge for schedule items per process, built on first use from the edge Edges makes
 * for it. After every pull from the server it resets the session reminders, since the pulled rows
 * may change which sessions are on the schedule and when.
 */
package com.sydato.android.controller.sync;

import android.content.Context;

import com.sydato.android.MyScheduleItem;
import com.sydato.android.core.sync.Edge;
import com.sydato.android.util.ScheduleUtil;

import java.util.List;

/**
 * Process-wide singleton that wraps the schedule item sync edge.
 */
public class MyScheduleItemAsyncEdge extends AsyncEdge<MyScheduleItem, Edge<List<MyScheduleItem>>> {

    private static MyScheduleItemAsyncEdge ourInstance;

    /**
     * Synchronized, so two threads calling at once still get one instance; the first caller's
     * context is used, and later contexts are ignored.
     */
    public static synchronized MyScheduleItemAsyncEdge getInstance(Context context) {
        if (ourInstance == null) {
            // The edge is built once, together with the instance.
            ourInstance = new MyScheduleItemAsyncEdge(context, Edges.get(context).buildMyScheduleItemEdge());
        }
        return ourInstance;
    }

    /**
     * Public, so an instance can also be built around another edge; that instance is not the
     * shared one.
     */
    public MyScheduleItemAsyncEdge(Context context, Edge<List<MyScheduleItem>> edge) {
        super(context, edge);
    }

    /**
     * Pulled items may add, move or hide sessions, so the reminders are set again from the table.
     */
    @Override
    protected void postSyncDown() {
        // The context field comes from AsyncEdge; the reminder reset is added after pulls only.
        ScheduleUtil.updateAllAlarms(context);
    }

}
