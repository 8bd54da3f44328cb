/*
 * Supplies the highest received version across the five to-do tables. It queries MAX of the
 * received column in each table and keeps the largest, so an edit to any list, item, content or
 * rank gets a version above every row already stored.
 */
package com.sydato.android.controller.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydato.android.DaoSession;
import com.sydato.android.TodoItemContentDao;
import com.sydato.android.TodoItemDao;
import com.sydato.android.TodoItemRankDao;
import com.sydato.android.TodoListDao;
import com.sydato.android.TodoListDetailsDao;
import com.sydato.android.persistence.GuidebookDatabase;

/**
 * Version counter for the to-do tables (lists, details, items, contents, ranks), which sync as one
 * edge under the "TODO_LIST_RESOURCE" key.
 */
public class TodoVersionManager extends SyncableVersionManager {

    public TodoVersionManager() {
        super("TODO_LIST_RESOURCE");
    }

    @Override
    public long getLastReceived(Context context) {
        // A new session per call, so each call sees the current database.
        DaoSession session = new GuidebookDatabase(context).newAppSession();
        SQLiteDatabase db = session.getDatabase();
        long max = 0;
        for (String table : new String[]{TodoListDao.TABLENAME, TodoListDetailsDao.TABLENAME,
            TodoItemDao.TABLENAME, TodoItemContentDao.TABLENAME, TodoItemRankDao.TABLENAME}) {
            Cursor cursor = db.rawQuery("SELECT MAX(" + TodoListDao.Properties.Received.columnName + ") FROM " + table, null);
            try {
                // MAX over an empty table returns one row holding NULL, which is skipped. With
                // maxima of 40, NULL and 55 the result is 55.
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    max = Math.max(max, cursor.getLong(0));
                }
            } finally {
                // Closed in finally, so a failed read does not leave the cursor open.
                cursor.close();
            }
        }
        return max;
    }

}
