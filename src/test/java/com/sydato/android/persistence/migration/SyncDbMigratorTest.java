package com.sydato.android.persistence.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sydato.android.Alert;
import com.sydato.android.DaoSession;
import com.sydato.android.GuideTestSupport;
import com.sydato.android.MyScheduleItem;
import com.sydato.android.Task;
import com.sydato.android.TodoItem;
import com.sydato.android.persistence.GuidebookDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The start of an app updated from the version before sync moves the legacy reminders and
 * tasks of a downloaded guide into the sync tables, once; rows of sessions or guides no longer on
 * the device are dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncDbMigratorTest {

    @Test
    public void startMovesLegacyRowsOnce() throws Exception {
        // Installs the test guide; its PRODUCT_IDENTIFIER and GUIDE_ID are what the migrated rows
        // are checked against.
        Application app = GuideTestSupport.installGuide();
        String pid = GuideTestSupport.PRODUCT_IDENTIFIER;
        // The database of the older version: legacy rows, and no mark of a migration yet.
        app.getSharedPreferences(SyncDbMigrator.PREFERENCES, 0).edit().clear().commit();
        DaoSession session = new GuidebookDatabase(app).newAppSession();
        // The sync tables are emptied so every row found afterwards comes from the migration.
        session.getMyScheduleItemDao().deleteAll();
        session.getTodoItemDao().deleteAll();
        // Only this alert belongs to the installed guide and a known session; session "999" and
        // guide "gone" must be dropped, which is why exactly one item is expected.
        session.getAlertDao().insert(new Alert(null, pid, "1", "Keynote", "2027-03-07T09:00:00", 15));
        session.getAlertDao().insert(new Alert(null, pid, "999", "Removed session", "2027-03-07T09:00:00", 5));
        session.getAlertDao().insert(new Alert(null, "gone", "1", "Deleted guide", "2027-03-07T09:00:00", 5));
        session.getTaskDao().insert(new Task(null, pid, "2", "Visit the stand", false, 2));

        // The step GuidebookApplication.onCreate runs at every start.
        Utils.migrateToSyncDb(app);

        // A new session, so the rows are read back from the database after the migration.
        session = new GuidebookDatabase(app).newAppSession();
        List<MyScheduleItem> items = session.getMyScheduleItemDao().loadAll();
        assertEquals(1, items.size());
        // The item takes the legacy session id "1" as its id.
        assertEquals(1L, items.get(0).getId().longValue());
        assertEquals(GuideTestSupport.GUIDE_ID, items.get(0).getGuideId().intValue());
        // The alert's 15 minutes become a prior of 15 × 60000 = 900000 milliseconds.
        assertEquals(15 * 60000L, items.get(0).getPrior().longValue());
        assertFalse(items.get(0).getHidden());
        TodoItem todo = session.getTodoItemDao().loadAll().get(0);
        assertEquals(String.valueOf(GuideTestSupport.GUIDE_ID), todo.getTodoListId());
        assertEquals("guidebook://guide/101/poi/?id=2", todo.getTodoItemContent().getAttachmentUrl());
        assertEquals(2, todo.getTodoItemRank().getRank().intValue());
        assertTrue(session.getAlertDao().loadAll().isEmpty());
        assertTrue(session.getTaskDao().loadAll().isEmpty());

        // The next start leaves the tables alone.
        session.getAlertDao().insert(new Alert(null, pid, "1", "Keynote", "2027-03-07T09:00:00", 60));
        Utils.migrateToSyncDb(app);
        session = new GuidebookDatabase(app).newAppSession();
        assertEquals(15 * 60000L, session.getMyScheduleItemDao().load(1L).getPrior().longValue());
        assertEquals(1, session.getAlertDao().count());
    }
}
