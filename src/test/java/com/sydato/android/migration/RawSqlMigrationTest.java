/*
 * Runs a three-statement script through RawSqlMigration on an in-memory database. It then gives
 * MigrationDbUtils.executeSqlScript a second script whose ALTER repeats one that was already
 * applied. The count of 1 shows the second INSERT still ran, and the final rows show both inserts
 * landed in order.
 */
package com.sydato.android.migration;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A migration script is split at line-ending semicolons and an ALTER already applied is skipped. */
@RunWith(RobolectricTestRunner.class)
public class RawSqlMigrationTest {

    /**
     * The quoted 'a;b' holds a semicolon that is not at a line end, so it must stay inside its
     * INSERT.
     */
    private static final String SCRIPT = "CREATE TABLE note (title TEXT);\n"
            + "ALTER TABLE note ADD COLUMN body TEXT;\n"
            + "INSERT INTO note (title, body) VALUES ('a;b', 'first');\n";

    @Test
    public void scriptRunsOnceAndTwiceAppliedAlterIsSkipped() throws Exception {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        new RawSqlMigration(SCRIPT).migrate(db);

        int succeeded = MigrationDbUtils.executeSqlScript(db,
                "ALTER TABLE note ADD COLUMN body TEXT;\nINSERT INTO note (title, body) VALUES ('c', 'second');");
        assertEquals(1, succeeded);

        Cursor c = db.rawQuery("SELECT title, body FROM note ORDER BY rowid", null);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("a;b", c.getString(0));
        assertEquals("first", c.getString(1));
        c.moveToNext();
        assertEquals("second", c.getString(1));
        c.close();
        // EmptyMigration is run on the finished database only to show that it completes without
        // throwing.
        new EmptyMigration().migrate(db);
    }
}
