/*
 * Wraps one greenDAO table in a sync Node that has a store side and an update side. The DataStore
 * writes pulled rows and then clears their version column. The UpdateGenerator returns the rows
 * whose version lies in a window above the caller's since value. build copies the message manager
 * when it runs, so setMessageManager must be called first. maxVersion is also used by the to-do
 * builder, which calls it once per table.
 */
package com.sydato.android.controller.sync.local;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydato.android.core.messaging.MessageManager;
import com.sydato.android.core.sync.DataStore;
import com.sydato.android.core.sync.Node;
import com.sydato.android.core.sync.UpdateGenerator;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a local node over one greenDAO table whose received column holds the version of each local
 * edit. Rows pulled from the server are stored with no version, so they are never pushed back.
 */
public class GreenDaoNodeBuilder {

    private MessageManager messageManager;

    public GreenDaoNodeBuilder setMessageManager(MessageManager messageManager) {
        this.messageManager = messageManager;
        return this;
    }

    /**
     * The key is sent as a message after pulled rows were stored.
     */
    public <T> Node<List<T>> build(final AbstractDao<T, ?> dao, final Property received, final String key) {
        // Taken once here, so calling setMessageManager after build does not change nodes that
        // were already built.
        final MessageManager messageManager = this.messageManager;

        DataStore<List<T>> dataStore = new DataStore<List<T>>() {
            @Override
            public void store(List<T> data) {
                if (data == null || data.isEmpty()) {
                    return;
                }
                SQLiteDatabase db = dao.getDatabase();
                String clearVersion = "UPDATE " + dao.getTablename() + " SET " + received.columnName
                    + " = NULL WHERE rowid = ?";
                // Every insert and version clear commits together. If one throws, endTransaction
                // rolls all of them back, and the exception skips the message below.
                db.beginTransaction();
                try {
                    for (T item : data) {
                        // insertOrReplace writes whatever version the item carries and returns the
                        // row id. The update below uses that id to null the column for this row
                        // only.
                        long rowId = dao.insertOrReplace(item);
                        db.execSQL(clearVersion, new Object[]{rowId});
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // Sent once per store call and only after the commit, so a listener sees all of
                // the rows.
                if (messageManager != null) {
                    messageManager.sendMessage(key);
                }
            }
        };

        UpdateGenerator<List<T>> updateGenerator = new UpdateGenerator<List<T>>() {
            @Override
            public Update<List<T>> generateUpdate(long since) {
                long max = maxVersion(dao.getDatabase(), dao.getTablename(), received.columnName, since);
                // For example, with since 10 and no version above 10, maxVersion returns 10, and
                // this returns an empty list that keeps since at 10.
                if (max <= since) {
                    return new Update<List<T>>(new ArrayList<T>(), since);
                }
                // Bounded by max, so an edit made while this runs waits for the next push.
                List<T> rows = dao.queryBuilder()
                    .where(received.gt(since), received.le(max))
                    .orderAsc(received)
                    .list();
                // max becomes the caller's next since. For example, since 10 with versions 12 and
                // 15 returns both rows and 15.
                return new Update<List<T>>(rows, max);
            }
        };

        return new Node<List<T>>(dataStore, updateGenerator);
    }

    /**
     * The highest version above since in the column, or since when there is none.
     */
    static long maxVersion(SQLiteDatabase db, String table, String column, long since) {
        Cursor cursor = db.rawQuery("SELECT MAX(" + column + ") FROM " + table + " WHERE " + column + " > ?",
            new String[]{String.valueOf(since)});
        try {
            // MAX over no matching rows still yields one row holding NULL, which the isNull check
            // catches. Math.max keeps the result at or above since.
            return cursor.moveToFirst() && !cursor.isNull(0) ? Math.max(since, cursor.getLong(0)) : since;
        } finally {
            cursor.close();
        }
    }

}
