package com.sydato.android.controller.sync.local;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydato.android.core.messaging.MessageManager;
import com.sydato.android.core.sync.DataStore;
import com.sydato.android.core.sync.Node;
import com.sydato.android.core.sync.SharedPreferencesTimestampStorage;
import com.sydato.android.core.sync.TimestampStorage;
import com.sydato.android.core.sync.UpdateGenerator;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a local node over one greenDAO table whose received column holds the version of each local
 * edit. Rows pulled from the server are stored with no version, so they are never pushed back; a row
 * with a local edit not pushed yet is kept rather than overwritten.
 */
public class GreenDaoNodeBuilder {

    private MessageManager messageManager;

    private SharedPreferences sharedPreferences;

    public GreenDaoNodeBuilder setMessageManager(MessageManager messageManager) {
        this.messageManager = messageManager;
        return this;
    }

    public GreenDaoNodeBuilder setSharedPreferences(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
        return this;
    }

    /**
     * The key is sent as a message after pulled rows were stored, and names the edge's "up:"
     * timestamp, the last version pushed.
     */
    public <T> Node<List<T>> build(final AbstractDao<T, ?> dao, final Property received, final String key) {
        final MessageManager messageManager = this.messageManager;
        final TimestampStorage upTimestampStorage = new SharedPreferencesTimestampStorage("up:" + key, sharedPreferences);

        DataStore<List<T>> dataStore = new DataStore<List<T>>() {
            @Override
            public void store(List<T> data) {
                if (data == null || data.isEmpty()) {
                    return;
                }
                SQLiteDatabase db = dao.getDatabase();
                String clearVersion = "UPDATE " + dao.getTablename() + " SET " + received.columnName
                    + " = NULL WHERE rowid = ?";
                db.beginTransaction();
                try {
                    // Rows with a local edit not pushed yet are put back over the pulled ones.
                    List<T> pending = dao.queryBuilder().where(received.gt(upTimestampStorage.getTimestamp())).list();
                    for (T item : data) {
                        long rowId = dao.insertOrReplace(item);
                        db.execSQL(clearVersion, new Object[]{rowId});
                    }
                    for (T item : pending) {
                        dao.insertOrReplace(item);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (messageManager != null) {
                    messageManager.sendMessage(key);
                }
            }
        };

        UpdateGenerator<List<T>> updateGenerator = new UpdateGenerator<List<T>>() {
            @Override
            public Update<List<T>> generateUpdate(long since) {
                long max = maxVersion(dao.getDatabase(), dao.getTablename(), received.columnName, since);
                if (max <= since) {
                    return new Update<List<T>>(new ArrayList<T>(), since);
                }
                // Bounded by max, so an edit made while this runs waits for the next push.
                List<T> rows = dao.queryBuilder()
                    .where(received.gt(since), received.le(max))
                    .orderAsc(received)
                    .list();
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
            return cursor.moveToFirst() && !cursor.isNull(0) ? Math.max(since, cursor.getLong(0)) : since;
        } finally {
            cursor.close();
        }
    }

}
