/*
 * Exposes all five to-do tables as a single Node of list resources. LocalUpdateGenerator finds the
 * highest version above since across the tables, reads each table's rows in that window, and
 * groups them by list, loading any unchanged list or item row a group needs. LocalDataStore writes
 * pulled resources in one transaction and checks each row against the last pushed version. It
 * skips rows that still hold an unpushed local edit, and afterwards sends one message per kind of
 * row it wrote. build needs the database and preferences set first, and both sides share one
 * session.
 */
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
import java.util.HashMap;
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

    /**
     * Also names the preferences entry, "up:" plus this key, that the store reads as the last
     * pushed version.
     */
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
        // Both checks run before a session exists, so a missing setter fails at build time and not
        // during sync. The message manager may stay null, in which case no messages are sent.
        if (db == null) {
            throw new IllegalStateException("Missing database.");
        }
        if (sharedPreferences == null) {
            throw new IllegalStateException("Missing shared preferences.");
        }
        // With no identity scope, each load returns a new entity instead of a cached one. Changing
        // a pulled object therefore never changes another caller's copy.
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
            List<TodoListResource> resources = new ArrayList<>();
            // All five tables had nothing above since, so nothing is queried and since is returned
            // unchanged.
            if (max == since) {
                return new Update<List<TodoListResource>>(resources, since);
            }

            // LinkedHashMap keeps the query order for lists and items, which later sets the order
            // of the resources. The other maps only serve lookups.
            Map<String, TodoList> lists = new LinkedHashMap<>();
            for (TodoList list : session.getTodoListDao().queryBuilder()
                .where(TodoListDao.Properties.Received.gt(since), TodoListDao.Properties.Received.le(max)).list()) {
                lists.put(list.getId(), list);
            }
            Map<String, TodoListDetails> details = new HashMap<>();
            for (TodoListDetails row : session.getTodoListDetailsDao().queryBuilder()
                .where(TodoListDetailsDao.Properties.Received.gt(since), TodoListDetailsDao.Properties.Received.le(max)).list()) {
                details.put(row.getId(), row);
            }
            Map<String, TodoItem> items = new LinkedHashMap<>();
            for (TodoItem row : session.getTodoItemDao().queryBuilder()
                .where(TodoItemDao.Properties.Received.gt(since), TodoItemDao.Properties.Received.le(max)).list()) {
                items.put(row.getId(), row);
            }
            Map<String, TodoItemContent> contents = new HashMap<>();
            for (TodoItemContent row : session.getTodoItemContentDao().queryBuilder()
                .where(TodoItemContentDao.Properties.Received.gt(since), TodoItemContentDao.Properties.Received.le(max)).list()) {
                contents.put(row.getId(), row);
            }
            Map<String, TodoItemRank> ranks = new HashMap<>();
            for (TodoItemRank row : session.getTodoItemRankDao().queryBuilder()
                .where(TodoItemRankDao.Properties.Received.gt(since), TodoItemRankDao.Properties.Received.le(max)).list()) {
                ranks.put(row.getId(), row);
            }

            // A resource always carries its list row and each item its item row; the other rows
            // go only when they changed.
            Set<String> itemIds = new LinkedHashSet<>(items.keySet());
            itemIds.addAll(contents.keySet());
            itemIds.addAll(ranks.keySet());
            Map<String, List<TodoItemResource>> itemsByList = new HashMap<>();
            Set<String> listIds = new LinkedHashSet<>(lists.keySet());
            listIds.addAll(details.keySet());
            for (String id : itemIds) {
                // When only content or rank changed, the unchanged item row is loaded so the
                // change can be grouped under its list. If the item is gone, those rows are left
                // out.
                TodoItem item = items.containsKey(id) ? items.get(id) : session.getTodoItemDao().load(id);
                if (item == null) {
                    continue;
                }
                List<TodoItemResource> forList = itemsByList.get(item.getTodoListId());
                if (forList == null) {
                    forList = new ArrayList<>();
                    itemsByList.put(item.getTodoListId(), forList);
                    listIds.add(item.getTodoListId());
                }
                forList.add(new TodoItemResource(item, contents.get(id), ranks.get(id)));
            }
            for (String id : listIds) {
                TodoList list = lists.containsKey(id) ? lists.get(id) : session.getTodoListDao().load(id);
                // Rows of a list that is not on the device belong to nothing the server can take.
                if (list != null) {
                    List<TodoItemResource> forList = itemsByList.get(id);
                    resources.add(new TodoListResource(list, details.get(id),
                        forList == null ? new ArrayList<TodoItemResource>() : forList));
                }
            }
            // max is the largest version across all five tables, so the next call starts above
            // every row sent here.
            return new Update<List<TodoListResource>>(resources, max);
        }

    }

    /**
     * Treats received values up to the stored pushed version as already sent. Only a higher value
     * marks a local edit that a pull must not overwrite.
     */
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
            // Read once, so every row in this batch is checked against the same value.
            long pushed = upTimestampStorage.getTimestamp();
            // A set, so a batch that writes many rows of one kind sends that kind's message only
            // once, in first-written order.
            Set<String> messages = new LinkedHashSet<>();
            SQLiteDatabase db = session.getDatabase();
            db.beginTransaction();
            try {
                for (TodoListResource resource : data) {
                    storeList(resource, pushed, messages);
                    for (TodoItemResource itemResource : resource.getItems() == null
                        ? new ArrayList<TodoItemResource>() : resource.getItems()) {
                        storeItem(resource, itemResource, pushed, messages);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // Only reached after a commit, because an exception inside the transaction leaves
            // before this point.
            if (messageManager != null) {
                for (String message : messages) {
                    messageManager.sendMessage(message);
                }
            }
        }

        private void storeList(TodoListResource resource, long pushed, Set<String> messages) {
            TodoList list = resource.getList();
            if (list != null) {
                TodoList local = session.getTodoListDao().load(list.getId());
                // The list row and its details are decided separately. Details may be written even
                // when a pending local list row is kept.
                if (local == null || !isPending(local.getReceived(), pushed)) {
                    list.setReceived(null);
                    session.getTodoListDao().insertOrReplace(list);
                    messages.add("LIST");
                }
            }
            TodoListDetails details = resource.getDetails();
            if (details != null) {
                // Details share their id with their list, so a missing id is taken from the list
                // that came in the same resource.
                if (details.getId() == null && list != null) {
                    details.setId(list.getId());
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
            TodoItem item = resource.getItem();
            if (item == null) {
                return;
            }
            // A missing list id on an item is filled from the enclosing resource, so the item
            // stays linked to its list.
            if (item.getTodoListId() == null && list.getList() != null) {
                item.setTodoListId(list.getList().getId());
            }
            TodoItem localItem = session.getTodoItemDao().load(item.getId());
            // A kept local item does not block its content or rank: each row is checked against
            // its own stored version.
            if (localItem == null || !isPending(localItem.getReceived(), pushed)) {
                item.setReceived(null);
                session.getTodoItemDao().insertOrReplace(item);
                messages.add("ITEM");
            }
            TodoItemContent content = resource.getContent();
            if (content != null) {
                // Content and rank rows share their item's id, so a missing id is filled from the
                // item.
                if (content.getId() == null) {
                    content.setId(item.getId());
                }
                TodoItemContent local = session.getTodoItemContentDao().load(content.getId());
                if (local == null || !isPending(local.getReceived(), pushed)) {
                    content.setReceived(null);
                    session.getTodoItemContentDao().insertOrReplace(content);
                    messages.add("CONTENT");
                }
            }
            TodoItemRank rank = resource.getRank();
            if (rank != null) {
                if (rank.getId() == null) {
                    rank.setId(item.getId());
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
            // A null received marks a pulled row and is never pending. For example, received 9
            // with pushed 7 is pending and kept, while received 7 is overwritten.
            return received != null && received > pushed;
        }

    }

}
