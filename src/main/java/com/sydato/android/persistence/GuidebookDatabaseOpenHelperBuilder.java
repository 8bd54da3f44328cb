/*
 * Supplies the base DatabaseOpenHelperBuilder with the app database's migrations, read from the
 * R.array.migrations_app string array and built as one Migration per entry, in array order.
 */
package com.sydato.android.persistence;

import android.content.Context;
import android.text.TextUtils;

import com.sydato.android.R;
import com.sydato.android.migration.EmptyMigration;
import com.sydato.android.migration.Migration;
import com.sydato.android.migration.RawSqlMigration;

public class GuidebookDatabaseOpenHelperBuilder extends DatabaseOpenHelperBuilder {

    @Override
    protected Migration[] getMigrations(Context context) {
        final String[] migrationSqls = context.getResources().getStringArray(R.array.migrations_app);
        final Migration[] migrations = new Migration[migrationSqls.length];

        for (int i = 0; i < migrations.length; i++) {
            final String sql = migrationSqls[i];

            // An empty entry becomes an EmptyMigration instead of being dropped, so the result
            // keeps one element per resource entry and every position stays aligned.
            if (TextUtils.isEmpty(sql)) {
                migrations[i] = new EmptyMigration();
            } else {
                migrations[i] = new RawSqlMigration(sql);
            }
        }

        return migrations;
    }

}
