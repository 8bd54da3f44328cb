/*
 * Each implementation receives the open database and applies its own changes to it in place.
 */
package com.sydato.android.migration;

import android.database.sqlite.SQLiteDatabase;

/**
 * One step of a database upgrade. An open helper applies the steps of the versions between the
 * file's version and the current one, in order.
 */
public interface Migration {

    void migrate(SQLiteDatabase db);
}
