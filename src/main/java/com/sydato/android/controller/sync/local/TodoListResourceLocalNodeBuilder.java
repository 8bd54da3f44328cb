package com.sydato.android.controller.sync.local;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.sydato.android.DaoMaster;
import com.sydato.android.DaoSession;
import com.sydato.android.TodoItem;
import com.sydato.android.TodoItemContent;
import com.sydato.android.TodoItemContentDao;
import com.sydato.android.TodoItemDao;
import com.sydato.android.TodoItemRank;
import com.sydato.android.TodoItemRankDao;
import com.sydato.android.TodoList;
import com.sydato.android.TodoListDao;
import com.sydato.android.TodoListDetails;
import com.sydato.android.TodoListDetailsDao;
import com.sydato.android.core.messaging.MessageManager;
import com.sydato.android.core.sync.DataStore;
import com.sydato.android.core.sync.Node;
import com.sydato.android.core.sync.SharedPreferencesTimestampStorage;
import com.sydato.android.core.sync.TimestampStorage;
import com.sydato.android.core.sync.UpdateGenerator;

import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds the local node of the to-do edge over the five to-do tables. Each table versions its rows
 * on its own, so a change set holds per list only the rows that changed. Pulled rows are stored
 * with no version; a row with a local edit not pushed yet is kept rather than overwritten.
 */
public class TodoListResourceLocalNodeBuilder {

    public static final String KEY = "TODO_LIST_RESOURCE";

    private SharedPreferences sharedPreferences;

    private SQLiteDatabase db;

    private MessageManager messageManager;

    public TodoListResourceLocalNodeBuilder setSharedPreferences(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
        return this;
    }

    public TodoListResourceLocalNodeBuilder setDb(SQLiteDatabase db) {
        this.db = db;
        return this;
    }

    public TodoListResourceLocalNodeBuilder setMessageManager(MessageManager messageManager) {
        this.messageManager = messageManager;
        return this;
    }

    public Node<List<TodoListResource>> build() {
        if (db == null) {
            throw new IllegalStateException("Missing database.");
        }
        if (sharedPreferences == null) {
            throw new IllegalStateException("Missing shared preferences.");
        }
        DaoSession session = new DaoMaster(db).newSession(IdentityScopeType.None);
        return new Node<List<TodoListResource>>(
            new LocalDataStore(session, new SharedPreferencesTimestampStorage("up:" + KEY, sharedPreferences), messageManager),
            new LocalUpdateGenerator(session)
        );
    }

    private static class LocalUpdateGenerator implements UpdateGenerator<List<TodoListResource>> {

        private final DaoSession session;

        LocalUpdateGenerator(DaoSession session) {
            this.session = session;
        }

        @Override
        public Update<List<TodoListResource>> generateUpdate(long since) {
            long max = since;
            String received = TodoListDao.Properties.Received.columnName;
            for (String table : new String[]{TodoListDao.TABLENAME, TodoListDetailsDao.TABLENAME,
                TodoItemDao.TABLENAME, TodoItemContentDao.TABLENAME, TodoItemRankDao.TABLENAME}) {
                max = Math.max(max, GreenDaoNodeBuilder.maxVersion(session.getDatabase(), table, received, since));
            }
            if (max == since) {
                return new Update<List<TodoListResource>>(new ArrayList<TodoListResource>(), since);
            }
            Map<String, TodoListResource> lists = new LinkedHashMap<>();
            Map<String, TodoItemResource> items = new LinkedHashMap<>();

            for (TodoList list : session.getTodoListDao().queryBuilder()
                .where(TodoListDao.Properties.Received.gt(since), TodoListDao.Properties.Received.le(max)).list()) {
                list(lists, list.getId()).setTodoList(list);
            }
            for (TodoListDetails details : session.getTodoListDetailsDao().queryBuilder()
                .where(TodoListDetailsDao.Properties.Received.gt(since), TodoListDetailsDao.Properties.Received.le(max)).list()) {
                list(lists, details.getId()).setTodoListDetails(details);
            }
            for (TodoItem item : session.getTodoItemDao().queryBuilder()
                .where(TodoItemDao.Properties.Received.gt(since), TodoItemDao.Properties.Received.le(max)).list()) {
                item(lists, items, item).setTodoItem(item);
            }
            TodoItemDao itemDao = session.getTodoItemDao();
            for (TodoItemContent content : session.getTodoItemContentDao().queryBuilder()
                .where(TodoItemContentDao.Properties.Received.gt(since), TodoItemContentDao.Properties.Received.le(max)).list()) {
                TodoItem item = itemDao.load(content.getId());
                // Content without its item row belongs to no list and cannot be sent.
                if (item != null) {
                    item(lists, items, item).setTodoItemContent(content);
                }
            }
            for (TodoItemRank rank : session.getTodoItemRankDao().queryBuilder()
                .where(TodoItemRankDao.Properties.Received.gt(since), TodoItemRankDao.Properties.Received.le(max)).list()) {
                TodoItem item = itemDao.load(rank.getId());
                if (item != null) {
                    item(lists, items, item).setTodoItemRank(rank);
                }
            }
            return new Update<List<TodoListResource>>(new ArrayList<>(lists.values()), max);
        }

        private static TodoListResource list(Map<String, TodoListResource> lists, String id) {
            TodoListResource resource = lists.get(id);
            if (resource == null) {
                resource = new TodoListResource(id);
                lists.put(id, resource);
            }
            return resource;
        }

        private static TodoItemResource item(Map<String, TodoListResource> lists, Map<String, TodoItemResource> items, TodoItem item) {
            TodoItemResource resource = items.get(item.getId());
            if (resource == null) {
                resource = new TodoItemResource(item.getId());
                items.put(item.getId(), resource);
                list(lists, item.getTodoListId()).getTodoItemResources().add(resource);
            }
            return resource;
        }

    }

    private static class LocalDataStore implements DataStore<List<TodoListResource>> {

        private final DaoSession session;

        private final TimestampStorage upTimestampStorage;

        private final MessageManager messageManager;

        LocalDataStore(DaoSession session, TimestampStorage upTimestampStorage, MessageManager messageManager) {
            this.session = session;
            this.upTimestampStorage = upTimestampStorage;
            this.messageManager = messageManager;
        }

        @Override
        public void store(List<TodoListResource> data) {
            if (data == null || data.isEmpty()) {
                return;
            }
            long pushed = upTimestampStorage.getTimestamp();
            Set<String> messages = new LinkedHashSet<>();
            SQLiteDatabase db = session.getDatabase();
            db.beginTransaction();
            try {
                for (TodoListResource resource : data) {
                    storeList(resource, pushed, messages);
                    for (TodoItemResource itemResource : resource.getTodoItemResources()) {
                        storeItem(resource, itemResource, pushed, messages);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            if (messageManager != null) {
                for (String message : messages) {
                    messageManager.sendMessage(message);
                }
            }
        }

        private void storeList(TodoListResource resource, long pushed, Set<String> messages) {
            TodoList list = resource.getTodoList();
            if (list != null) {
                if (list.getId() == null) {
                    list.setId(resource.getId());
                }
                TodoList local = session.getTodoListDao().load(list.getId());
                if (local == null || !isPending(local.getReceived(), pushed)) {
                    list.setReceived(null);
                    session.getTodoListDao().insertOrReplace(list);
                    messages.add("LIST");
                }
            }
            TodoListDetails details = resource.getTodoListDetails();
            if (details != null) {
                if (details.getId() == null) {
                    details.setId(resource.getId());
                }
                TodoListDetails local = session.getTodoListDetailsDao().load(details.getId());
                if (local == null || !isPending(local.getReceived(), pushed)) {
                    details.setReceived(null);
                    session.getTodoListDetailsDao().insertOrReplace(details);
                    messages.add("DETAILS");
                }
            }
        }

        private void storeItem(TodoListResource list, TodoItemResource resource, long pushed, Set<String> messages) {
            TodoItem item = resource.getTodoItem();
            if (item != null) {
                if (item.getId() == null) {
                    item.setId(resource.getId());
                }
                if (item.getTodoListId() == null) {
                    item.setTodoListId(list.getId());
                }
                TodoItem local = session.getTodoItemDao().load(item.getId());
                if (local == null || !isPending(local.getReceived(), pushed)) {
                    item.setReceived(null);
                    session.getTodoItemDao().insertOrReplace(item);
                    messages.add("ITEM");
                }
            }
            TodoItemContent content = resource.getTodoItemContent();
            if (content != null) {
                if (content.getId() == null) {
                    content.setId(resource.getId());
                }
                TodoItemContent local = session.getTodoItemContentDao().load(content.getId());
                if (local == null || !isPending(local.getReceived(), pushed)) {
                    content.setReceived(null);
                    session.getTodoItemContentDao().insertOrReplace(content);
                    messages.add("CONTENT");
                }
            }
            TodoItemRank rank = resource.getTodoItemRank();
            if (rank != null) {
                if (rank.getId() == null) {
                    rank.setId(resource.getId());
                }
                TodoItemRank local = session.getTodoItemRankDao().load(rank.getId());
                if (local == null || !isPending(local.getReceived(), pushed)) {
                    rank.setReceived(null);
                    session.getTodoItemRankDao().insertOrReplace(rank);
                    messages.add("RANK");
                }
            }
        }

        /**
         * A local version above what was pushed is an edit the server has not seen yet.
         */
        private static boolean isPending(Long received, long pushed) {
            return received != null && received > pushed;
        }

    }

}
