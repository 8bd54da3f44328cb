/*
 * Wraps one SQL script so it can serve as a migration step. The script text is kept unchanged
 * until migrate runs.
 */
package com.sydato.android.migration;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

/**
 * A version step given as an SQL script: statements end with a semicolon at the end of a line and
 * run in one transaction through MigrationDbUtils, which skips ALTERs that are already applied.
 */
public class RawSqlMigration implements Migration {

    private final String sql;

    public RawSqlMigration(String sql) {
        this.sql = sql;
    }

    @Override
    public void migrate(SQLiteDatabase db) {
        try {
            // Splitting the script and handling the transaction happen in MigrationDbUtils; this
            // class only forwards the text.
            MigrationDbUtils.executeSqlScript(db, sql);
        } catch (IOException e) {
            // The checked IOException is rethrown as an unchecked SQLException with the cause
            // attached. This keeps migrate's signature and still lets the failure reach the
            // caller.
            throw new SQLException("Migration script failed", e);
        }
    }
}
