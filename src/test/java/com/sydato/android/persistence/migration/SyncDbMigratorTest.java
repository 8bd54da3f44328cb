package com.sydato.android.persistence.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.sydato.android.Alert;
import com.sydato.android.DaoMaster;
import com.sydato.android.DaoSession;
import com.sydato.android.MyScheduleItem;
import com.sydato.android.Task;
import com.sydato.android.TodoItem;
import com.sydato.android.controller.sync.TimestampProvider;
import com.sydato.android.controller.sync.UUIDGenerator;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.model.GuideSummary;
import com.sydato.android.util.Guide;

import org.joda.time.DateTimeZone;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** Legacy reminders and tasks move into the sync tables once; a second start changes nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SyncDbMigratorTest {

    @Test
    public void movesLegacyRowsOnce() throws Exception {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        DaoMaster.createAllTables(db, false);
        DaoSession session = new DaoMaster(db).newSession();
        session.getAlertDao().insert(new Alert(null, "p1", "30", "Keynote", "2026-03-07T09:00:00", 15));
        session.getAlertDao().insert(new Alert(null, "gone", "31", "Old", "2026-03-07T09:00:00", 5));
        session.getTaskDao().insert(new Task(null, "p1", "20", "Visit the coffee bar", false, 2));

        GuideSummary summary = new GuideSummary(new JSONObject("{\"id\":\"7\",\"owner_id\":\"-1\",\"type\":\"folder\"}"));
        summary.productIdentifier = "p1";
        summary.dateTimeZone = DateTimeZone.UTC;
        final Guide guide = new Guide(null, summary);
        GuideSetProvider guides = new GuideSetProvider() {
            @Override
            public Guide get(String productIdentifier) {
                return "p1".equals(productIdentifier) ? guide : null;
            }
        };
        DaoGuideEventProvider events = new DaoGuideEventProvider(RuntimeEnvironment.getApplication()) {
            @Override
            public GuideEvent get(Guide g, long eventId) {
                return eventId == 30 ? new GuideEvent(30L) : null;
            }
        };
        TimestampProvider clock = new TimestampProvider() {
            @Override
            public long getTimestamp() {
                return 1000L;
            }
        };
        SyncDbMigrator migrator = new SyncDbMigrator(RuntimeEnvironment.getApplication(), db, guides, clock, new UUIDGenerator(), events);
        migrator.migrateToSyncDb();

        List<MyScheduleItem> items = session.getMyScheduleItemDao().loadAll();
        assertEquals(1, items.size());
        assertEquals(30L, items.get(0).getId().longValue());
        assertEquals(7, items.get(0).getGuideId().intValue());
        assertEquals(15 * 60000L, items.get(0).getPrior().longValue());
        assertFalse(items.get(0).getHidden());

        TodoItem todo = session.getTodoItemDao().loadAll().get(0);
        assertEquals("7", todo.getTodoListId());
        assertEquals("guidebook://guide/7/poi/?id=20", todo.getTodoItemContent().getAttachmentUrl());
        assertEquals(2, todo.getTodoItemRank().getRank().intValue());
        assertTrue(session.getAlertDao().loadAll().isEmpty());
        assertTrue(session.getTaskDao().loadAll().isEmpty());

        session.getAlertDao().insert(new Alert(null, "p1", "30", "Keynote", "2026-03-07T09:00:00", 60));
        migrator.migrateToSyncDb();
        assertEquals(15 * 60000L, session.getMyScheduleItemDao().load(30L).getPrior().longValue());
        assertEquals(1, session.getAlertDao().count());
    }
}
