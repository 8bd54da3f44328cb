package com.sydato.android.controller.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.OkHttpClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sydato.android.DaoSession;
import com.sydato.android.TodoItem;
import com.sydato.android.TodoItemContent;
import com.sydato.android.TodoItemRank;
import com.sydato.android.TodoList;
import com.sydato.android.TodoListDetails;
import com.sydato.android.controller.sync.local.TodoListResource;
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
import java.util.ArrayList;
import java.util.List;

import support_retrofit.client.OkClient;

/**
 * The to-do edge against a loopback server: a push carries each list with only the rows that
 * changed, a pull stores the server's rows, and a local edit not pushed yet is not overwritten.
 */
@RunWith(RobolectricTestRunner.class)
public class TodoListResourceSyncTest {

    private final List<JsonObject> patches = new ArrayList<>();
    private JsonArray serverChanges = new JsonArray();

    private HttpServer server;
    private Context context;
    private DaoSession session;
    private Edge<List<TodoListResource>> edge;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ua/v2/todolists/", this::handle);
        server.start();
        context = RuntimeEnvironment.getApplication();
        SessionState.getInstance(context).setData("token-1");
        GuidebookDatabase database = new GuidebookDatabase(context);
        session = database.newAppSession();
        session.getTodoListDao().deleteAll();
        session.getTodoListDetailsDao().deleteAll();
        session.getTodoItemDao().deleteAll();
        session.getTodoItemContentDao().deleteAll();
        session.getTodoItemRankDao().deleteAll();
        String host = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        edge = new Edges(context, host, new OkClient(new OkHttpClient()), database.getDatabase(),
            context.getSharedPreferences(Edges.PREFERENCE_FILE, Context.MODE_PRIVATE),
            new BroadcastMessageManager(context)).buildTodoListResourceEdge();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void pushesChangedRowsAndPullsServerRows() {
        long v1 = version();
        session.getTodoListDetailsDao().insert(new TodoListDetails("7", "Guide", 1L, v1));
        session.getTodoListDao().insert(new TodoList("7", false, 1L, v1));
        long v2 = version();
        session.getTodoItemDao().insert(new TodoItem("a", "7", false, 1L, v2));
        session.getTodoItemContentDao().insert(new TodoItemContent("a", "Visit", false, null, null, 1L, v2));
        session.getTodoItemRankDao().insert(new TodoItemRank("a", 1, 1L, v2));

        edge.syncRight();

        JsonObject list = patches.get(0).getAsJsonArray("objects").get(0).getAsJsonObject();
        assertEquals("Guide", list.getAsJsonObject("details").get("title").getAsString());
        JsonObject item = list.getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("Visit", item.getAsJsonObject("content").get("title").getAsString());
        assertTrue(item.has("rank"));

        // Only the content changed: the list and item rows go along, details and rank do not.
        TodoItemContent content = session.getTodoItemContentDao().load("a");
        content.setCompleted(true);
        content.setReceived(version());
        session.getTodoItemContentDao().update(content);
        edge.syncRight();

        list = patches.get(1).getAsJsonArray("objects").get(0).getAsJsonObject();
        assertEquals("7", list.getAsJsonObject("list").get("id").getAsString());
        assertFalse(list.has("details"));
        item = list.getAsJsonArray("items").get(0).getAsJsonObject();
        assertTrue(item.getAsJsonObject("content").get("completed").getAsBoolean());
        assertFalse(item.has("rank"));

        serverChanges.add(new JsonParser().parse("{\"list\": {\"id\": \"7\", \"hidden\": false, \"edited\": 5},"
            + " \"items\": [{\"item\": {\"id\": \"b\", \"hidden\": false, \"edited\": 5},"
            + " \"content\": {\"id\": \"b\", \"title\": \"Lunch\", \"completed\": false, \"edited\": 5}}]}"));
        edge.syncLeft();

        DaoSession fresh = new GuidebookDatabase(context).newAppSession();
        assertEquals("7", fresh.getTodoItemDao().load("b").getTodoListId());
        assertEquals("Lunch", fresh.getTodoItemContentDao().load("b").getTitle());
        assertNull(fresh.getTodoItemContentDao().load("b").getReceived());
        // Pulled rows are not pushed back.
        edge.syncRight();
        assertEquals(2, patches.size());
    }

    @Test
    public void pullKeepsLocalEditNotPushedYet() {
        long v1 = version();
        session.getTodoListDao().insert(new TodoList("7", false, 1L, v1));
        session.getTodoItemDao().insert(new TodoItem("a", "7", false, 1L, v1));
        session.getTodoItemContentDao().insert(new TodoItemContent("a", "Visit", false, null, null, 1L, v1));
        edge.syncRight();
        TodoItemContent content = session.getTodoItemContentDao().load("a");
        content.setTitle("Mine");
        content.setReceived(version());
        session.getTodoItemContentDao().update(content);

        serverChanges.add(new JsonParser().parse("{\"list\": {\"id\": \"7\", \"hidden\": false, \"edited\": 5},"
            + " \"items\": [{\"item\": {\"id\": \"a\", \"todo_list_id\": \"7\", \"hidden\": false, \"edited\": 5},"
            + " \"content\": {\"id\": \"a\", \"title\": \"Theirs\", \"completed\": false, \"edited\": 5}}]}"));
        edge.syncLeft();

        DaoSession fresh = new GuidebookDatabase(context).newAppSession();
        assertEquals("Mine", fresh.getTodoItemContentDao().load("a").getTitle());
        edge.syncRight();
        JsonObject item = patches.get(1).getAsJsonArray("objects").get(0).getAsJsonObject()
            .getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("Mine", item.getAsJsonObject("content").get("title").getAsString());
    }

    private long version() {
        return new TodoVersionManager().getNextVersion(context);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        synchronized (patches) {
            if ("PATCH".equals(exchange.getRequestMethod())) {
                patches.add(new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), "UTF-8")).getAsJsonObject());
            } else {
                long since = Long.parseLong(Uri.parse(exchange.getRequestURI().toString()).getQueryParameter("since"));
                JsonObject meta = new JsonObject();
                meta.addProperty("timestamp", since + serverChanges.size());
                answer.add("meta", meta);
                answer.add("objects", serverChanges);
                serverChanges = new JsonArray();
            }
        }
        byte[] bytes = answer.toString().getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

}
