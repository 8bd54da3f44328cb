/*
 * Supplies the app guide database's migrations from a string-array resource, one Migration per
 * entry. An empty entry becomes an EmptyMigration, and any other entry becomes a RawSqlMigration
 * running that SQL.
 */
package com.sydato.android.persistence;

import android.content.Context;
import android.text.TextUtils;

import com.sydato.android.R;
import com.sydato.android.migration.EmptyMigration;
import com.sydato.android.migration.Migration;
import com.sydato.android.migration.RawSqlMigration;

public class AppGuideDatabaseOpenHelperBuilder extends DatabaseOpenHelperBuilder {

    @Override
    protected Migration[]getMigrations(Context context) {
        final String[] migrationSqls = context.getResources().getStringArray(R.array.migrations_app_guide);

        final Migration[] migrations = new Migration[migrationSqls.length];
        for(int i = 0; i < migrations.length; i++) {
            final String sql = migrationSqls[i];
            // Empty entries still produce an object, so the returned array has the same length and
            // order as the resource array.
            if(TextUtils.isEmpty(sql)) {
                migrations[i] = new EmptyMigration();
            }
            else {
                migrations[i] = new RawSqlMigration(sql);
            }
        }

        return migrations;
    }
}
