/*
 * Builder whose build returns a SQLiteOpenHelper for the file at the given path, with its schema
 * version taken from the subclass's migration list. Context and location must be set before build;
 * the error handler is optional. Creating a file runs every migration from the start, upgrading
 * runs only those past the stored version, and a downgrade leaves the file untouched.
 */
package com.sydato.android.persistence;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sydato.android.migration.Migration;

/**
 * Builds an open helper for a database file whose schema version is the number of migrations the
 * subclass supplies; opening runs every migration the file has not seen yet, in order.
 */
public abstract class DatabaseOpenHelperBuilder {
    private Context context;
    private String location;
    private DatabaseErrorHandler errorHandler;

    /**
     * Order matters: the entry at index i takes a file from version i to version i + 1.
     */
    protected abstract Migration[] getMigrations(Context context);

    public DatabaseOpenHelperBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * The absolute path of the database file.
     */
    public DatabaseOpenHelperBuilder setLocation(String location) {
        this.location = location;
        return this;
    }

    public DatabaseOpenHelperBuilder setErrorHandler(DatabaseErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
        return this;
    }

    public SQLiteOpenHelper build() {
        if (context == null || location == null) {
            // Checked here so a missing setter fails at build rather than later when the file is
            // opened.
            throw new IllegalStateException("context and location must be set");
        }
        // Fetched once per build; the helper works on this array for its whole life.
        final Migration[] migrations = getMigrations(context);
        // A file with no migrations still needs version 1, the lowest an open helper accepts.
        final int version = Math.max(1, migrations.length);

        return new SQLiteOpenHelper(context, location, null, version, errorHandler) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // A new file starts at version 0 and runs all migrations, so creating and
                // upgrading share the same steps.
                migrate(db, 0, migrations.length);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Example: with 5 migrations, a file at version 2 runs indices 2, 3 and 4. The min
                // keeps the loop inside the array when there are no migrations and the version was
                // raised to 1.
                migrate(db, oldVersion, Math.min(newVersion, migrations.length));
            }

            @Override
            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // A file written by a newer schema (or a downloaded guide with its own version)
                // is used as it is.
            }

            private void migrate(SQLiteDatabase db, int from, int to) {
                for (int i = from; i < to; i++) {
                    migrations[i].migrate(db);
                }
            }
        };
    }
}
