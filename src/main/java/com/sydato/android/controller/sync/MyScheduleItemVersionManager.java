/*
 * Gives the version counter for schedule items the highest received value from the local schedule
 * table.
 */
package com.sydato.android.controller.sync;

import android.content.Context;

import com.sydato.android.MyScheduleItem;
import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.persistence.GuidebookDatabase;

/**
 * Version counter for schedule items under the "MY_SCHEDULE_ITEM" key.
 */
public class MyScheduleItemVersionManager extends SyncableVersionManager {

    public MyScheduleItemVersionManager() {
        super("MY_SCHEDULE_ITEM");
    }

    @Override
    public long getLastReceived(Context context) {
        // A new session per call, so the value is read fresh from the database each time.
        MyScheduleItemDao dao = new GuidebookDatabase(context).newAppSession().getMyScheduleItemDao();
        // Sorts by Received, highest first, and takes one row: with Received values 5, 9 and null
        // it returns the row with 9.
        MyScheduleItem item = dao.queryBuilder().orderDesc(MyScheduleItemDao.Properties.Received).limit(1).unique();
        // An empty table or a row with no Received value counts as 0.
        return item == null || item.getReceived() == null ? 0 : item.getReceived();
    }

}
