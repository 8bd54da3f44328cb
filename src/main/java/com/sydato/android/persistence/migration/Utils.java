/*
 * Database migration helpers: an entry point that runs SyncDbMigrator against the app database,
 * and two sqlite_master queries that report whether a named table exists and how many tables there
 * are.
 */
package com.sydato.android.persistence.migration;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydato.android.controller.sync.SystemTimestampProvider;
import com.sydato.android.controller.sync.UUIDGenerator;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.util.GuideSet;

public class Utils {
    public static void migrateToSyncDb(Context context) {
        SyncDbMigrator migrator = new SyncDbMigrator(context, new GuidebookDatabase(context).newAppSession().getDatabase(),
                GuideSet.get(), new SystemTimestampProvider(), new UUIDGenerator(), new DaoGuideEventProvider(context));
        migrator.migrateToSyncDb();
    }

    public static boolean tableExists(SQLiteDatabase database, String tableName) {
        // A null name, a null database or a closed database counts as no table instead of raising
        // an error.
        if (tableName == null || database == null || !database.isOpen()) {
            return false;
        }

        // The name is passed as a bound parameter, so it never becomes part of the SQL text.
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[] {"table", tableName});

        if (!cursor.moveToFirst()) {
            return false;
        }

        int count = cursor.getInt(0);
        cursor.close();
        return count > 0;
    }

    public static int tableCount(SQLiteDatabase database) {
        if (database == null || !database.isOpen()) {
            return 0;
        }

        // Counts every sqlite_master entry of type table, including SQLite's own internal tables
        // such as sqlite_sequence when they exist.
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ?", new String[] {"table"});

        if (!cursor.moveToFirst()) {
            return 0;
        }

        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }
}
