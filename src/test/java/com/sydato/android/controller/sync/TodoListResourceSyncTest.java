package com.sydato.android.controller.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sydato.android.DaoMaster;
import com.sydato.android.DaoSession;
import com.sydato.android.GuideTestSupport;
import com.sydato.android.R;
import com.sydato.android.TodoItem;
import com.sydato.android.TodoItemContent;
import com.sydato.android.TodoItemRank;
import com.sydato.android.TodoList;
import com.sydato.android.TodoListDetails;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.controller.sync.local.TodoListResource;
import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.core.sync.Edge;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.TodoAsync;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * To-do list sync against the replacement server (/ua/v2/todolists/), for a new user: a push
 * carries each list with only the rows that changed, a pull stores what a second device of the
 * user pushed, and a local edit not pushed yet is not overwritten.
 */
@RunWith(RobolectricTestRunner.class)
public class TodoListResourceSyncTest {

    private final List<String> patches = new ArrayList<>();
    private Context context;
    private DaoSession session;
    private Edge<List<TodoListResource>> edge;
    private SQLiteDatabase otherDb;
    private Edge<List<TodoListResource>> other;

    @Before
    public void setUp() throws Exception {
        GuideTestSupport.signUpFreshUser();
        context = RuntimeEnvironment.getApplication();
        GuidebookDatabase database = new GuidebookDatabase(context);
        session = database.newAppSession();
        // All five to-do tables are cleared so that leftovers from earlier tests are not pushed
        // with this test's rows.
        session.getTodoListDao().deleteAll();
        session.getTodoListDetailsDao().deleteAll();
        session.getTodoItemDao().deleteAll();
        session.getTodoItemContentDao().deleteAll();
        session.getTodoItemRankDao().deleteAll();
        // This device uses the app's sync preference file and the second device its own file, so
        // their timestamps never mix.
        edge = edges(database.getDatabase(), Edges.PREFERENCE_FILE);
        otherDb = SQLiteDatabase.create(null);
        DaoMaster.createAllTables(otherDb, false);
        other = edges(otherDb, "other_device");
    }

    @Test
    public void pushesChangedRowsAndPullsOtherDevicesRows() {
        // v1 covers the list and its details, and v2 the item rows. All are new, so the first push
        // carries every row.
        long v1 = version();
        session.getTodoListDetailsDao().insert(new TodoListDetails("7", "Guide", 1L, v1));
        session.getTodoListDao().insert(new TodoList("7", false, 1L, v1));
        long v2 = version();
        session.getTodoItemDao().insert(new TodoItem("a", "7", false, 1L, v2));
        session.getTodoItemContentDao().insert(new TodoItemContent("a", "Visit", false, null, null, 1L, v2));
        session.getTodoItemRankDao().insert(new TodoItemRank("a", 1, 1L, v2));

        edge.syncRight();

        // The first patch carries the whole list, including details, content and rank.
        JsonObject list = sentList(0);
        assertEquals("Guide", list.getAsJsonObject("details").get("title").getAsString());
        JsonObject item = list.getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("Visit", item.getAsJsonObject("content").get("title").getAsString());
        assertTrue(item.has("rank"));

        // Only the content changed: the list and item rows go along, details and rank do not.
        TodoItemContent content = session.getTodoItemContentDao().load("a");
        content.setCompleted(true);
        // Only the content row gets a new version, which makes it the only changed row.
        content.setReceived(version());
        session.getTodoItemContentDao().update(content);
        edge.syncRight();

        list = sentList(1);
        assertEquals("7", list.getAsJsonObject("list").get("id").getAsString());
        assertFalse(list.has("details"));
        item = list.getAsJsonArray("items").get(0).getAsJsonObject();
        assertTrue(item.getAsJsonObject("content").get("completed").getAsBoolean());
        assertFalse(item.has("rank"));

        // The second device gets the list, adds an item and pushes it.
        other.syncLeft();
        DaoSession otherSession = new DaoMaster(otherDb).newSession();
        assertTrue(otherSession.getTodoItemContentDao().load("a").getCompleted());
        long v3 = version();
        otherSession.getTodoItemDao().insert(new TodoItem("b", "7", false, 5L, v3));
        otherSession.getTodoItemContentDao().insert(new TodoItemContent("b", "Lunch", false, null, null, 5L, v3));
        other.syncRight();
        // The third patch is the second device's push of item "b".
        assertEquals(3, patches.size());

        edge.syncLeft();
        DaoSession fresh = new GuidebookDatabase(context).newAppSession();
        assertEquals("7", fresh.getTodoItemDao().load("b").getTodoListId());
        assertEquals("Lunch", fresh.getTodoItemContentDao().load("b").getTitle());
        // The pulled row has no received version, which keeps the next push from sending it.
        assertNull(fresh.getTodoItemContentDao().load("b").getReceived());
        // Pulled rows are not pushed back.
        edge.syncRight();
        // The count is still 3.
        assertEquals(3, patches.size());
    }

    @Test
    public void pullKeepsLocalEditNotPushedYet() {
        long v1 = version();
        session.getTodoListDao().insert(new TodoList("7", false, 1L, v1));
        session.getTodoItemDao().insert(new TodoItem("a", "7", false, 1L, v1));
        session.getTodoItemContentDao().insert(new TodoItemContent("a", "Visit", false, null, null, 1L, v1));
        // The first push sends "Visit". The local rename to "Mine" that follows gets a newer
        // version but is not pushed yet.
        edge.syncRight();
        TodoItemContent content = session.getTodoItemContentDao().load("a");
        content.setTitle("Mine");
        content.setReceived(version());
        session.getTodoItemContentDao().update(content);

        // The second device pulls "Visit", renames it "Theirs", and pushes that.
        other.syncLeft();
        DaoSession otherSession = new DaoMaster(otherDb).newSession();
        TodoItemContent theirs = otherSession.getTodoItemContentDao().load("a");
        theirs.setTitle("Theirs");
        theirs.setReceived(version());
        otherSession.getTodoItemContentDao().update(theirs);
        other.syncRight();

        edge.syncLeft();
        // The pull leaves the unpushed local title "Mine" in place instead of taking "Theirs".
        assertEquals("Mine", new GuidebookDatabase(context).newAppSession().getTodoItemContentDao().load("a").getTitle());
        edge.syncRight();
        // Patch index 2 is this device's second push, after its first and the other device's. It
        // sends "Mine", so the server ends up with the local edit.
        JsonObject item = sentList(2).getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("Mine", item.getAsJsonObject("content").get("title").getAsString());
    }

    @Test
    public void poiAddedToTheTodoListInTheAppReachesTheServer() throws Exception {
        GuideTestSupport.installGuide();
        Guide guide = GuideSet.get().getDownloadedWithId(GuideTestSupport.GUIDE_ID);
        String name = guide.getDatabase(context).getSession().getGuidePoiDao().load(2L).getName();

        // What "add to to-do" on a POI does: the item is built in the guide's list, then synced up.
        new TodoAsync.Add(context, Collections.singletonList(2L), session, guide).execute();

        // The second device pulls until the item arrives.
        List<TodoItemContent> pulled = Collections.emptyList();
        // Up to 100 rounds, each moving the main looper 100 ms and sleeping 20 ms for the
        // background push, then pulling on the second device. The loop stops once any content row
        // arrives.
        for (int i = 0; i < 100 && pulled.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            other.syncLeft();
            pulled = new DaoMaster(otherDb).newSession().getTodoItemContentDao().loadAll();
        }
        TodoItemContent synced = pulled.get(0);
        // The title is TASK_VISIT formatted with the POI's name, and the attachment links to POI 2
        // of guide 101.
        assertEquals(context.getString(R.string.TASK_VISIT, name), synced.getTitle());
        assertEquals("guidebook://guide/101/poi/?id=2", synced.getAttachmentUrl());
    }

    private Edge<List<TodoListResource>> edges(SQLiteDatabase db, String timestamps) {
        // A fresh AtomicInteger at 0, so no request is failed in these tests.
        return new Edges(context, Settings.getAPIHost(context), GuideTestSupport.watchedClient(patches, new AtomicInteger()),
            db, context.getSharedPreferences(timestamps, Context.MODE_PRIVATE), new BroadcastMessageManager(context))
            .buildTodoListResourceEdge();
    }

    private JsonObject sentList(int patch) {
        // Each push here carries one list, so the first element of the patch's "objects" array is
        // that list.
        return new JsonParser().parse(patches.get(patch)).getAsJsonObject().getAsJsonArray("objects").get(0).getAsJsonObject();
    }

    private long version() {
        return new TodoVersionManager().getNextVersion(context);
    }
}
