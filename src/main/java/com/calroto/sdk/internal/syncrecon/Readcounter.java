/*
 * Thin wrapper: the whole receipt pass is one applyReceipts call on the given database, keyed by
 * the user id, so its rules live in SyncPersistence.
 */
package com.calroto.sdk.internal.syncrecon;

import android.database.sqlite.SQLiteDatabase;

import com.calroto.sdk.internal.persistence.SyncPersistence;

/** Applies the user's read receipts: messages up to the newest receipt of a conversation count as read. */
public final class Readcounter {
    private Readcounter() {
    }

    public static void update(SQLiteDatabase db, String userId, SyncPersistence persistence) {
        persistence.applyReceipts(db, userId);
    }
}
