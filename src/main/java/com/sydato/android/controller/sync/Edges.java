/*
 * Builds sync Edges that pair a local node with a remote API node for one data type, all from a
 * single shared instance. get creates that instance lazily from the configured API host, an
 * OkHttp-backed Retrofit client, the app database, a private preferences file and a broadcast
 * message manager. The constructor turns these into a DAO session and three node builders. The
 * build methods for each type use those builders to make a local and a remote Node, and the
 * generic build method joins the two nodes into two Channels, one per direction, each with its own
 * timestamp stored in the preferences.
 */
package com.sydato.android.controller.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sydato.android.DaoMaster;
import com.sydato.android.DaoSession;
import com.sydato.android.MyScheduleItem;
import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.TodoItem;
import com.sydato.android.TodoItemContent;
import com.sydato.android.TodoItemRank;
import com.sydato.android.TodoList;
import com.sydato.android.TodoListDetails;
import com.sydato.android.UserLike;
import com.sydato.android.UserLikeDao;
import com.sydato.android.app.activity.photos.legacy.UserLikeSyncApi;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.controller.sync.local.GreenDaoNodeBuilder;
import com.sydato.android.controller.sync.local.TodoItemResource;
import com.sydato.android.controller.sync.local.TodoListResource;
import com.sydato.android.controller.sync.local.TodoListResourceLocalNodeBuilder;
import com.sydato.android.controller.sync.remote.SyncApiNodeBuilder;
import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.core.messaging.MessageManager;
import com.sydato.android.core.sync.Channel;
import com.sydato.android.core.sync.Edge;
import com.sydato.android.core.sync.Node;
import com.sydato.android.core.sync.SharedPreferencesTimestampStorage;
import com.sydato.android.core.sync.TimestampStorage;
import com.sydato.android.network.MyScheduleItemSyncApi;
import com.sydato.android.network.TodoListResourceSyncApi;
import com.sydato.android.parsing.MyScheduleItemSerializer;
import com.sydato.android.parsing.TodoItemContentSerializer;
import com.sydato.android.parsing.TodoItemRankSerializer;
import com.sydato.android.parsing.TodoItemResourceSerializer;
import com.sydato.android.parsing.TodoItemSerializer;
import com.sydato.android.parsing.TodoListDetailsSerializer;
import com.sydato.android.parsing.TodoListResourceSerializer;
import com.sydato.android.parsing.TodoListSerializer;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.stetho.Stetho;
import com.squareup.okhttp.OkHttpClient;

import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.List;

import support_retrofit.client.Client;
import support_retrofit.client.OkClient;

public class Edges {

    public static final Gson GSON = new GsonBuilder().
        registerTypeAdapter(TodoListResource.class, new TodoListResourceSerializer())
        .registerTypeAdapter(TodoList.class, new TodoListSerializer())
        .registerTypeAdapter(TodoListDetails.class, new TodoListDetailsSerializer())
        .registerTypeAdapter(TodoItemResource.class, new TodoItemResourceSerializer())
        .registerTypeAdapter(TodoItem.class, new TodoItemSerializer())
        .registerTypeAdapter(TodoItemContent.class, new TodoItemContentSerializer())
        .registerTypeAdapter(TodoItemRank.class, new TodoItemRankSerializer())
        .registerTypeAdapter(MyScheduleItem.class, new MyScheduleItemSerializer())
        .create();

    /**
     * Private preferences file that holds the sync timestamps and is also given to every node
     * builder.
     */
    public static final String PREFERENCE_FILE = "edge_preference";

    /**
     * Set on the first get call; every later call returns the same object and ignores its context.
     */
    private static Edges edges;

    private final DaoSession session;

    private final SharedPreferences sharedPreferences;

    private final TodoListResourceLocalNodeBuilder todoListResourceEdgeBuilder;

    private final SyncApiNodeBuilder apiNodeBuilder;

    private final GreenDaoNodeBuilder greenDaoNodeBuilder;

    public static Edges get(Context context) {
        if (edges == null) {
            // Host, client, database and preferences are read only when the instance is first
            // created, so a later change to the API host setting does not reach the cached
            // instance.
            String server = Settings.getAPIHost(context);
            OkHttpClient okClient = new OkHttpClient();
            Stetho.enable(okClient);
            Client client = new OkClient(okClient);
            SQLiteDatabase db = new GuidebookDatabase(context).getDatabase();
            SharedPreferences pref = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
            MessageManager messageManager = new BroadcastMessageManager(context);
            edges = new Edges(context, server, client, db, pref, messageManager);
        }
        return edges;
    }

    public Edge<List<MyScheduleItem>> buildMyScheduleItemEdge() {

        // Schedule items come from their greenDAO table, with the Received property given to the
        // builder. The same key string is passed here and to build below.
        Node<List<MyScheduleItem>> local = greenDaoNodeBuilder.build(
            session.getMyScheduleItemDao(), MyScheduleItemDao.Properties.Received,
            "MY_SCHEDULE_ITEM"
        );

        Node<List<MyScheduleItem>> remote = apiNodeBuilder.build(
            MyScheduleItem.class, MyScheduleItemSyncApi.class
        );

        return build(local, remote, "MY_SCHEDULE_ITEM");

    }

    public Edge<List<TodoListResource>> buildTodoListResourceEdge() {
        Node<List<TodoListResource>> local = todoListResourceEdgeBuilder.build();
        Node<List<TodoListResource>> remote = apiNodeBuilder.build(TodoListResource.class, TodoListResourceSyncApi.class);
        return build(local, remote, "TODO_LIST_RESOURCE");
    }

    @Deprecated
    public Edge<List<UserLike>> buildUserLikeEdge() {
        Node<List<UserLike>> local = greenDaoNodeBuilder.build(
            session.getUserLikeDao(), UserLikeDao.Properties.Received, "USER_LIKE"
        );
        Node<List<UserLike>> remote = apiNodeBuilder.build(UserLike.class, UserLikeSyncApi.class);
        return build(local, remote, "USER_LIKE");
    }

    public <T> Edge<List<T>> build(Node<List<T>> local, Node<List<T>> remote, String key) {
        TimestampStorage downTimestampStorage = new SharedPreferencesTimestampStorage("down:" + key, sharedPreferences);
        TimestampStorage upTimestampStorage = new SharedPreferencesTimestampStorage("up:" + key, sharedPreferences);
        // The left channel, built from remote then local with the down timestamp, is the one
        // AsyncEdge.syncDown drives through syncLeft. The right channel, built from local then
        // remote with the up timestamp, is the one syncUp drives through syncRight.
        Channel<List<T>> left = new Channel<List<T>>(remote, local, downTimestampStorage);
        Channel<List<T>> right = new Channel<List<T>>(local, remote, upTimestampStorage);
        return new Edge<List<T>>(left, right);
    }

    public Edges(
        Context context, String server, Client httpClient, SQLiteDatabase db,
        SharedPreferences sharedPreferences, MessageManager messageManager
    ) {
        // IdentityScopeType.None turns off greenDAO's entity cache, so each query returns new
        // entity objects instead of shared cached ones.
        session = new DaoMaster(db).newSession(IdentityScopeType.None);
        this.sharedPreferences = sharedPreferences;
        // All three builders get the same preferences object, and the two local builders get the
        // same message manager.
        todoListResourceEdgeBuilder = new TodoListResourceLocalNodeBuilder()
            .setSharedPreferences(sharedPreferences)
            .setDb(db)
            .setMessageManager(messageManager);
        apiNodeBuilder = new SyncApiNodeBuilder()
            .setClient(httpClient)
            .setGson(GSON)
            .setSharedPreferences(sharedPreferences)
            .setServer(server)
            .setContext(context);
        greenDaoNodeBuilder = new GreenDaoNodeBuilder()
            .setSharedPreferences(sharedPreferences)
            .setMessageManager(messageManager);
    }

}
