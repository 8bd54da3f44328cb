/*
 * Exercises the schedule-item sync edge under Robolectric, with an in-memory SQLite database
 * standing in as a second device of the same user. Each edge comes from the edges helper, which
 * hands both devices the same watched client, so patches and failNext are shared between them.
 * Each device keeps its last pushed and pulled versions under the "up:MY_SCHEDULE_ITEM" and
 * "down:MY_SCHEDULE_ITEM" keys of its own preferences. The tests read those keys and the patch
 * count to judge what each sync did. setUp runs before every test, signing up a fresh user and
 * emptying the local table.
 */
package com.sydato.android.controller.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.sydato.android.DaoMaster;
import com.sydato.android.GuideTestSupport;
import com.sydato.android.MyScheduleItem;
import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.core.sync.Edge;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.persistence.migration.GuideGuideProvider;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.ScheduleUtil;
import com.sydato.android.persistence.GuidebookDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Schedule item sync against the replacement server (/ua/v2/gearsscheduleitems/), for a new
 * user: this device pushes, a second device of the user edits, this device pulls; a push that met
 * a network error is retried.
 */
@RunWith(RobolectricTestRunner.class)
public class MyScheduleItemSyncTest {

    /**
     * Filled by the watched client; tests count its size to see how many pushes went out from
     * either device.
     */
    private final List<String> patches = new ArrayList<>();
    /**
     * Set to 1 to make the client fail; the retry test expects it back at 0 afterwards, so the
     * client counts it down when it fails a request.
     */
    private final AtomicInteger failNext = new AtomicInteger();
    private Context context;
    private SharedPreferences prefs;
    private MyScheduleItemDao dao;
    /**
     * The edge for this device, built over the app database and the preferences in prefs.
     */
    private Edge<List<MyScheduleItem>> edge;

    @Before
    public void setUp() throws Exception {
        // Runs before the database and edge are built, so every test starts as a newly signed-up
        // user.
        GuideTestSupport.signUpFreshUser();
        context = RuntimeEnvironment.getApplication();
        GuidebookDatabase database = new GuidebookDatabase(context);
        dao = database.newAppSession().getMyScheduleItemDao();
        // Clears rows from earlier tests so loads and counts see only what this test inserts.
        dao.deleteAll();
        // The same file the edges write their up and down versions to, so the tests can read those
        // keys directly.
        prefs = context.getSharedPreferences(Edges.PREFERENCE_FILE, Context.MODE_PRIVATE);
        edge = edges(database.getDatabase(), prefs).buildMyScheduleItemEdge();
    }

    @Test
    public void pushesLocalEditAndPullsOtherDevicesChange() {
        MyScheduleItem mine = item(42L, false);
        dao.insertOrReplace(mine);
        edge.syncRight();
        assertEquals(1, patches.size());
        // The up key ends at the version of the one row pushed.
        assertEquals(mine.getReceived().longValue(), prefs.getLong("up:MY_SCHEDULE_ITEM", 0));

        SQLiteDatabase otherDb = SQLiteDatabase.create(null);
        DaoMaster.createAllTables(otherDb, false);
        // A separate preferences file gives the second device its own up and down keys, so its
        // first pull starts from zero.
        Edge<List<MyScheduleItem>> other = edges(otherDb, context.getSharedPreferences("other_device", 0)).buildMyScheduleItemEdge();
        other.syncLeft();
        MyScheduleItemDao otherDao = new DaoMaster(otherDb).newSession().getMyScheduleItemDao();
        MyScheduleItem pulled = otherDao.load(42L);
        assertEquals(7, pulled.getGuideId().intValue());
        pulled.setHidden(true);
        // A new version marks the hidden edit as newer than the row it pulled.
        pulled.setReceived(version());
        otherDao.insertOrReplace(pulled);
        otherDao.insertOrReplace(item(43L, false));
        other.syncRight();

        edge.syncLeft();
        // A new session reads the database instead of objects cached in the session behind dao.
        MyScheduleItemDao fresh = new GuidebookDatabase(context).newAppSession().getMyScheduleItemDao();
        assertTrue(fresh.load(42L).getHidden());
        assertFalse(fresh.load(43L).getHidden());
        // Three versions were drawn in order: item 42, its hidden edit, then item 43, so the
        // highest pulled is 3.
        assertEquals(3L, prefs.getLong("down:MY_SCHEDULE_ITEM", 0));

        // Pulled rows are not sent back; a new local edit is, and reaches the other device.
        edge.syncRight();
        // Still 2: the second patch was the other device's push through the shared client, so this
        // push sent nothing.
        assertEquals(2, patches.size());
        MyScheduleItem edited = fresh.load(42L);
        edited.setHidden(false);
        edited.setReceived(version());
        dao.insertOrReplace(edited);
        edge.syncRight();
        assertEquals(3, patches.size());
        // The up key now follows the newer local edit.
        assertEquals(edited.getReceived().longValue(), prefs.getLong("up:MY_SCHEDULE_ITEM", 0));
        other.syncLeft();
        assertFalse(new DaoMaster(otherDb).newSession().getMyScheduleItemDao().load(42L).getHidden());
    }

    /** A pull keeps a local edit that is not pushed yet, and the next push still sends it. */
    @Test
    public void pullKeepsAnUnpushedLocalEdit() {
        SQLiteDatabase otherDb = SQLiteDatabase.create(null);
        DaoMaster.createAllTables(otherDb, false);
        Edge<List<MyScheduleItem>> other = edges(otherDb, context.getSharedPreferences("other_device", 0)).buildMyScheduleItemEdge();
        // Saved before the local row below, so this hidden copy holds the earlier version.
        new DaoMaster(otherDb).newSession().getMyScheduleItemDao().insertOrReplace(item(42L, true));
        other.syncRight();

        dao.insertOrReplace(item(42L, false));
        edge.syncLeft();
        // The pull left the visible local copy in place.
        assertFalse(new GuidebookDatabase(context).newAppSession().getMyScheduleItemDao().load(42L).getHidden());
        edge.syncRight();
        other.syncLeft();
        assertFalse(new DaoMaster(otherDb).newSession().getMyScheduleItemDao().load(42L).getHidden());
    }

    @Test
    public void sessionAddedInTheAppReachesTheServer() throws Exception {
        GuideTestSupport.installGuide();
        Guide guide = GuideSet.get().getDownloadedWithId(GuideTestSupport.GUIDE_ID);
        // Dates are set in the guide's time zone before the reminder is scheduled.
        GuideEvent event = guide.getDatabase(context).getSession().getGuideEventDao().load(1L)
            .setDates(guide.getSummary().dateTimeZone);

        // What adding a session to the schedule does: save it with its reminder, then sync up.
        ScheduleUtil.setAlarm(15, event, new GuideGuideProvider(guide), context);

        // The push after setAlarm runs asynchronously. Each round advances the main looper 100 ms
        // and sleeps 20 ms, for at most 20 s of looper time, until the up key is set.
        for (int i = 0; i < 200 && prefs.getLong("up:MY_SCHEDULE_ITEM", 0) == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        SQLiteDatabase otherDb = SQLiteDatabase.create(null);
        DaoMaster.createAllTables(otherDb, false);
        edges(otherDb, context.getSharedPreferences("other_device", 0)).buildMyScheduleItemEdge().syncLeft();
        // The schedule row takes id 1, the id of the event that was added.
        MyScheduleItem synced = new DaoMaster(otherDb).newSession().getMyScheduleItemDao().load(1L);
        assertEquals(GuideTestSupport.GUIDE_ID, synced.getGuideId().intValue());
        // A 15-minute reminder is stored as 15 × 60000 = 900000 ms.
        assertEquals(15 * 60000L, synced.getPrior().longValue());
        assertFalse(synced.getHidden());
    }

    @Test
    public void retriesPushAfterNetworkError() throws Exception {
        MyScheduleItem mine = item(42L, false);
        dao.insertOrReplace(mine);
        // The first request will fail.
        failNext.set(1);

        new MyScheduleItemAsyncEdge(context, edge).syncUp();

        // The retry comes after the back-off delay, let pass on the main looper's clock.
        for (int i = 0; i < 200 && prefs.getLong("up:MY_SCHEDULE_ITEM", 0) == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(mine.getReceived().longValue(), prefs.getLong("up:MY_SCHEDULE_ITEM", 0));
        // Zero shows that the first attempt did fail.
        assertEquals(0, failNext.get());
        // Only the successful retry was recorded.
        assertEquals(1, patches.size());
    }

    /**
     * Both devices use the same host, client and message manager; only the database and timestamp
     * preferences differ.
     */
    private Edges edges(SQLiteDatabase db, SharedPreferences timestamps) {
        return new Edges(context, Settings.getAPIHost(context), GuideTestSupport.watchedClient(patches, failNext), db,
            timestamps, new BroadcastMessageManager(context));
    }

    private long version() {
        // Every row version in these tests comes from here, on the app context, whichever device
        // saves the row.
        return new MyScheduleItemVersionManager().getNextVersion(context);
    }

    private MyScheduleItem item(long id, boolean hidden) {
        // Guide id 7 with a 600000 ms (10-minute) prior, plus the next version.
        return new MyScheduleItem(id, 7, 600000L, hidden, 0, 1000L, version());
    }
}
