/*
 * migrate does nothing, so this version's step leaves the schema and data exactly as they were.
 */
package com.sydato.android.migration;

import android.database.sqlite.SQLiteDatabase;

/** A version step that changes nothing; it keeps the later steps at their positions. */
public class EmptyMigration implements Migration {

    @Override
    public void migrate(SQLiteDatabase db) {
    }
}
