/*
 * Wraps one schedule row, either given or loaded from the app database, and changes its hidden
 * flag as a synced edit.
 */
package com.sydato.android.persistence;

import android.content.Context;

import com.sydato.android.MyScheduleItem;
import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.controller.sync.SystemTimestampProvider;
import com.sydato.android.util.ScheduleUtil;

/**
 * One session in the user's schedule as a synced record: removing it hides the row (so the
 * removal syncs) instead of deleting it.
 */
public class MyScheduleItemWrapper {
    private final Context context;
    private final MyScheduleItemDao dao;
    private final MyScheduleItem item;

    public MyScheduleItemWrapper(Context context, MyScheduleItem item) {
        this.context = context;
        // Each wrapper gets a DAO from a new session on the shared app database.
        this.dao = new GuidebookDatabase(context).newAppSession().getMyScheduleItemDao();
        this.item = item;
    }

    public MyScheduleItemWrapper(Context context, long eventId) {
        this.context = context;
        this.dao = new GuidebookDatabase(context).newAppSession().getMyScheduleItemDao();
        // The row is keyed by the event id; it is null when the session is not in the schedule.
        this.item = dao.load(eventId);
    }

    public boolean exists() {
        return item != null;
    }

    public boolean getHidden() {
        // A null flag counts as not hidden.
        return item != null && Boolean.TRUE.equals(item.getHidden());
    }

    /**
     * Stamps the change with the edit time and the next sync version, saves it and syncs up.
     */
    public void setHidden(boolean hidden) {
        // With no row there is no change and no sync.
        if (item == null) {
            return;
        }
        item.setHidden(hidden);
        item.setEdited(new SystemTimestampProvider().getTimestamp());
        item.setReceived(ScheduleUtil.getNextVersion(context));
        dao.update(item);
        // Runs after the update, so the upload sees the stamped row.
        ScheduleUtil.syncUp(context);
    }
}
