package com.calroto.sdk.internal.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calroto.sdk.exceptions.LayerException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The SDK's local store for one app and user (SQLite). Policies: one row per user with whether
 * the authenticated user blocks them and whether the server already knows.
 */
public class SyncPersistence {
    private static final int VERSION = 1;

    private final SQLiteOpenHelper helper;

    public SyncPersistence(Context context, UUID appId, String userId) {
        helper = new SQLiteOpenHelper(context, "calroto-" + appId + "-" + userId + ".db", null, VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE policies (user_id TEXT PRIMARY KEY NOT NULL, blocked INTEGER NOT NULL, synced INTEGER NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Opens a transaction on the store; end it with endTransaction. */
    public SQLiteDatabase beginTransaction() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        return db;
    }

    public void endTransaction(SQLiteDatabase db) {
        db.endTransaction();
    }

    public void persistBlock(String userId, boolean synced) {
        putPolicy(userId, true, synced);
    }

    public void persistUnblock(String userId, boolean synced) {
        putPolicy(userId, false, synced);
    }

    public List<String> getUnsyncedBlocks() {
        return unsynced(true);
    }

    public List<String> getUnsyncedUnblocks() {
        return unsynced(false);
    }

    public void markBlockSynced(String userId) {
        markSynced(userId, true);
    }

    public void markUnblockSynced(String userId) {
        markSynced(userId, false);
    }

    private void putPolicy(String userId, boolean blocked, boolean synced) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("blocked", blocked ? 1 : 0);
        values.put("synced", synced ? 1 : 0);
        helper.getWritableDatabase().insertWithOnConflict("policies", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private List<String> unsynced(boolean blocked) {
        List<String> userIds = new ArrayList<String>();
        Cursor cursor = helper.getReadableDatabase().query("policies", new String[]{"user_id"},
                "blocked = ? AND synced = 0", new String[]{blocked ? "1" : "0"}, null, null, null);
        try {
            while (cursor.moveToNext()) userIds.add(cursor.getString(0));
        } finally {
            cursor.close();
        }
        return userIds;
    }

    /** Only a row still in the same state is marked, so a change made meanwhile stays unsynced. */
    private void markSynced(String userId, boolean blocked) {
        ContentValues values = new ContentValues();
        values.put("synced", 1);
        try {
            helper.getWritableDatabase().update("policies", values, "user_id = ? AND blocked = ?",
                    new String[]{userId, blocked ? "1" : "0"});
        } catch (SQLException e) {
            throw new LayerException(LayerException.Type.DEVICE_PERSISTENCE_FAILURE, e.getMessage(), e);
        }
    }
}
