package com.sydato.android.controller.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.OkHttpClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sydato.android.MyScheduleItem;
import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.core.sync.Edge;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.SessionState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import support_retrofit.client.OkClient;

/**
 * The schedule item edge against a small versioned server on the loopback interface: pushes,
 * pulls, the stored timestamps, and the retry of a push that met a network error.
 */
@RunWith(RobolectricTestRunner.class)
public class MyScheduleItemSyncTest {

    private static final String PATH = "/ua/v2/gearsscheduleitems/";

    // Server state: rows by id with the server version each was last stored at.
    private final Map<String, JsonObject> rows = new LinkedHashMap<>();
    private final Map<String, Long> versions = new LinkedHashMap<>();
    private long version;
    private int patches;
    private int failedPatches;
    private volatile boolean down;
    private String authorization;

    private HttpServer server;
    private Context context;
    private SharedPreferences prefs;
    private MyScheduleItemDao dao;
    private Edge<List<MyScheduleItem>> edge;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
        context = RuntimeEnvironment.getApplication();
        SessionState.getInstance(context).setData("token-1");
        GuidebookDatabase database = new GuidebookDatabase(context);
        dao = database.newAppSession().getMyScheduleItemDao();
        dao.deleteAll();
        prefs = context.getSharedPreferences(Edges.PREFERENCE_FILE, Context.MODE_PRIVATE);
        String host = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        Edges edges = new Edges(context, host, new OkClient(new OkHttpClient()), database.getDatabase(), prefs,
            new BroadcastMessageManager(context));
        edge = edges.buildMyScheduleItemEdge();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void pushesLocalEditAndPullsServerChange() {
        dao.insertOrReplace(item(42L, false));

        edge.syncRight();

        assertEquals("GBST token-1", authorization);
        assertEquals(7, rows.get("42").get("guide_id").getAsInt());
        assertEquals(1L, prefs.getLong("up:MY_SCHEDULE_ITEM", 0));

        serverEdit("42", true);
        serverEdit("43", false);
        edge.syncLeft();

        MyScheduleItemDao fresh = new GuidebookDatabase(context).newAppSession().getMyScheduleItemDao();
        assertTrue(fresh.load(42L).getHidden());
        assertFalse(fresh.load(43L).getHidden());
        assertEquals(version, prefs.getLong("down:MY_SCHEDULE_ITEM", 0));

        // Pulled rows are not sent back; a new local edit is.
        edge.syncRight();
        assertEquals(1, patches);
        MyScheduleItem edited = fresh.load(42L);
        edited.setHidden(false);
        edited.setReceived(new MyScheduleItemVersionManager().getNextVersion(context));
        dao.insertOrReplace(edited);
        edge.syncRight();
        assertEquals(2, patches);
        assertFalse(rows.get("42").get("hidden").getAsBoolean());
        assertEquals(2L, prefs.getLong("up:MY_SCHEDULE_ITEM", 0));
    }

    @Test
    public void retriesPushAfterNetworkError() throws InterruptedException {
        dao.insertOrReplace(item(42L, false));
        down = true;

        new MyScheduleItemAsyncEdge(context, edge).syncUp();
        waitFor(() -> failedPatches > 0);
        assertEquals(0L, prefs.getLong("up:MY_SCHEDULE_ITEM", 0));

        // The retry comes after the back-off delay, which waitFor lets pass on the main looper.
        down = false;
        waitFor(() -> prefs.getLong("up:MY_SCHEDULE_ITEM", 0) == 1L);
        assertTrue(rows.containsKey("42"));
    }

    private MyScheduleItem item(long id, boolean hidden) {
        long received = new MyScheduleItemVersionManager().getNextVersion(context);
        return new MyScheduleItem(id, 7, 600000L, hidden, 0, 1000L, received);
    }

    private void serverEdit(String id, boolean hidden) {
        JsonObject row = new JsonObject();
        row.addProperty("id", Long.parseLong(id));
        row.addProperty("guide_id", 7);
        row.addProperty("prior", 0);
        row.addProperty("hidden", hidden);
        row.addProperty("status", 0);
        row.addProperty("edited", 2000L);
        synchronized (rows) {
            rows.put(id, row);
            versions.put(id, ++version);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (down) {
            // Drops the connection without an answer, which the client sees as a network error.
            synchronized (rows) {
                failedPatches++;
            }
            exchange.close();
            return;
        }
        JsonObject answer = new JsonObject();
        synchronized (rows) {
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if ("PATCH".equals(exchange.getRequestMethod())) {
                patches++;
                JsonObject body = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), "UTF-8")).getAsJsonObject();
                for (com.google.gson.JsonElement object : body.getAsJsonArray("objects")) {
                    String id = object.getAsJsonObject().get("id").getAsString();
                    rows.put(id, object.getAsJsonObject());
                    versions.put(id, ++version);
                }
            } else {
                long since = Long.parseLong(Uri.parse(exchange.getRequestURI().toString()).getQueryParameter("since"));
                JsonArray objects = new JsonArray();
                for (String id : rows.keySet()) {
                    if (versions.get(id) > since) {
                        objects.add(rows.get(id));
                    }
                }
                JsonObject meta = new JsonObject();
                meta.addProperty("timestamp", version);
                answer.add("meta", meta);
                answer.add("objects", objects);
            }
        }
        byte[] bytes = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

}
