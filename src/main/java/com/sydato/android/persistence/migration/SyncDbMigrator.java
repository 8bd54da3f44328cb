/*
 * Runs a one-time, all-or-nothing copy of legacy reminders and tasks into the sync schema.
 * migrateToSyncDb checks a preference flag and opens an uncached DAO session. It seeds the two
 * version counters from the highest stored Received values. Then, inside one transaction, it feeds
 * every legacy row to moveAlert or moveTask and empties the legacy tables. Those helpers share the
 * session and counters, so they only work after that setup has run. The flag is written only when
 * the transaction ends without an exception.
 */
package com.sydato.android.persistence.migration;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.sydato.android.Alert;
import com.sydato.android.DaoMaster;
import com.sydato.android.DaoSession;
import com.sydato.android.MyScheduleItem;
import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.MysAlert;
import com.sydato.android.MysTask;
import com.sydato.android.Task;
import com.sydato.android.TodoItem;
import com.sydato.android.TodoItemContent;
import com.sydato.android.TodoItemDao;
import com.sydato.android.TodoItemRank;
import com.sydato.android.controller.sync.TimestampProvider;
import com.sydato.android.controller.sync.UUIDGenerator;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.util.Guide;
import com.sydato.android.util.ScheduleUtil;
import com.sydato.android.util.TodoUtil;

import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Moves the rows of the legacy reminder (Alert, MysAlert) and task (Task, MysTask) tables into the
 * sync tables: a reminder becomes the MyScheduleItem of its session, a task a to-do item with its
 * content and rank in the guide's to-do list. Rows of guides or sessions no longer on the device
 * are dropped. Everything happens in one transaction, and a preference flag makes later starts
 * skip the work.
 */
public class SyncDbMigrator {

    /**
     * The preference file and key hold the only record that the migration has run.
     */
    static final String PREFERENCES = "sync_db_migration";
    static final String KEY_MIGRATED = "migrated";

    private final Context context;
    private final SQLiteDatabase db;
    private final GuideSetProvider guides;
    private final TimestampProvider timestampProvider;
    private final UUIDGenerator idGenerator;
    private final DaoGuideEventProvider eventProvider;

    /**
     * Created on each run in migrateToSyncDb and null before that; moveAlert, moveTask and the
     * version queries all use it.
     */
    private DaoSession session;
    /**
     * These hold the next Received value to hand out. Each moved row takes one and increments it,
     * so the migrated versions are consecutive.
     */
    private long nextScheduleVersion;
    private long nextTodoVersion;

    public SyncDbMigrator(Context context, SQLiteDatabase db, GuideSetProvider guides, TimestampProvider timestampProvider,
                          UUIDGenerator idGenerator, DaoGuideEventProvider eventProvider) {
        this.context = context;
        this.db = db;
        this.guides = guides;
        this.timestampProvider = timestampProvider;
        this.idGenerator = idGenerator;
        this.eventProvider = eventProvider;
    }

    public void migrateToSyncDb() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (preferences.getBoolean(KEY_MIGRATED, false)) {
            return;
        }
        // IdentityScopeType.None makes every load return fresh objects, with no session cache
        // holding the legacy rows.
        session = new DaoMaster(db).newSession(IdentityScopeType.None);
        // Versions continue after the highest stored one. For example, a newest Received of 41
        // gives the first migrated item 42, and an empty table gives 1.
        nextScheduleVersion = lastScheduleVersion() + 1;
        nextTodoVersion = lastTodoVersion() + 1;

        // Reads, inserts and deletes commit together. If anything throws, endTransaction rolls it
        // all back and the exception skips the flag, so the next start tries again.
        db.beginTransaction();
        try {
            for (Alert alert : session.getAlertDao().loadAll()) {
                // Only legacy Alert rows have an alarm cancelled, and this happens even when
                // moveAlert then drops the row.
                ScheduleUtil.cancelOldEventAlertAlarm(context, alert);
                moveAlert(alert.getProductIdentifier(), alert.getEventIdString(), alert.getAlertTime());
            }
            for (MysAlert alert : session.getMysAlertDao().loadAll()) {
                moveAlert(alert.getProductIdentifier(), alert.getEventIdString(), alert.getAlertTime());
            }
            for (Task task : session.getTaskDao().loadAll()) {
                moveTask(task.getProductIdentifier(), task.getPoiIdString(), task.getTitle(), task.getCompleted(), task.getRank());
            }
            for (MysTask task : session.getMysTaskDao().loadAll()) {
                moveTask(task.getProductIdentifier(), task.getPoiIdString(), task.getTitle(), task.getCompleted(), task.getRank());
            }
            // The legacy tables are emptied in the same transaction, so a rerun after a commit
            // finds nothing left to move.
            session.getAlertDao().deleteAll();
            session.getMysAlertDao().deleteAll();
            session.getTaskDao().deleteAll();
            session.getMysTaskDao().deleteAll();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // apply writes the flag in the background. If the process dies before it lands, the
        // emptied legacy tables make the next run move nothing.
        preferences.edit().putBoolean(KEY_MIGRATED, true).apply();
    }

    /**
     * Drops the reminder when its guide is gone, its event id is not a number, or the guide has no
     * such event.
     */
    private void moveAlert(String productIdentifier, String eventIdString, Integer alertMinutes) {
        Guide guide = guides.get(productIdentifier);
        Long eventId = parseId(eventIdString);
        if (guide == null || eventId == null) {
            return;
        }
        GuideEvent event = eventProvider.get(guide, eventId);
        if (event == null) {
            return;
        }
        // A null lead becomes 0 minutes. The creator keys the item by the event id, so
        // insertOrReplace lets a later reminder for the same session replace an earlier one
        // instead of failing; for example, a MysAlert can replace an Alert.
        MyScheduleItem item = new MyScheduleItemCreator(alertMinutes == null ? 0 : alertMinutes, event,
                new GuideGuideProvider(guide), timestampProvider, nextScheduleVersion++).toMyScheduleItem();
        session.getMyScheduleItemDao().insertOrReplace(item);
    }

    /**
     * A task needs only its guide. It gets a newly generated id, and one edit time and one version
     * shared by its item, content and rank rows.
     */
    private void moveTask(String productIdentifier, String poiIdString, String title, Boolean completed, Integer rank) {
        Guide guide = guides.get(productIdentifier);
        if (guide == null) {
            return;
        }
        String id = idGenerator.generate();
        long edited = timestampProvider.getTimestamp();
        long version = nextTodoVersion++;
        // The task gets an attachment only when the POI id parses as a number, and the trimmed
        // text, not the parsed value, goes into the URL. A task with an unparseable POI id is
        // still moved, just without an attachment.
        String attachmentUrl = parseId(poiIdString) == null ? null
                : TodoUtil.getPoiUrl(String.valueOf(guide.getGuideId()), poiIdString.trim());
        session.getTodoItemDao().insert(new TodoItem(id, String.valueOf(guide.getGuideId()), false, edited, version));
        // A null completed flag counts as not completed.
        session.getTodoItemContentDao().insert(new TodoItemContent(id, title, completed != null && completed, null, attachmentUrl, edited, version));
        session.getTodoItemRankDao().insert(new TodoItemRank(id, rank, edited, version));
    }

    /**
     * Returns the highest Received value among existing items, or 0 when the table is empty or
     * that value is null.
     */
    private long lastScheduleVersion() {
        MyScheduleItem last = session.getMyScheduleItemDao().queryBuilder()
                .orderDesc(MyScheduleItemDao.Properties.Received).limit(1).unique();
        return last == null || last.getReceived() == null ? 0 : last.getReceived();
    }

    private long lastTodoVersion() {
        TodoItem last = session.getTodoItemDao().queryBuilder()
                .orderDesc(TodoItemDao.Properties.Received).limit(1).unique();
        return last == null || last.getReceived() == null ? 0 : last.getReceived();
    }

    /**
     * Trims, then parses. It gives null for null, blank or non-numeric text; for example, " 17 "
     * gives 17 and "x" gives null.
     */
    private static Long parseId(String id) {
        try {
            return id == null ? null : Long.valueOf(id.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
