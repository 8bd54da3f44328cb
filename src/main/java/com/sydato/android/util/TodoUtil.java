package com.sydato.android.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.sydato.android.DaoSession;
import com.sydato.android.TodoItem;
import com.sydato.android.TodoList;
import com.sydato.android.TodoListDao;
import com.sydato.android.TodoListDetails;
import com.sydato.android.controller.sync.SystemTimestampProvider;
import com.sydato.android.controller.sync.TodoListResourceAsyncEdge;
import com.sydato.android.controller.sync.TodoVersionManager;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.SessionState;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

public class TodoUtil {

    public static final String TAG = "TodoUtil";

    public static String getPoiUrl(long guideId, long poiId) {
        // The long guide id is narrowed to int before formatting.
        return getPoiUrl((int) guideId, poiId);
    }

    public static String getPoiUrl(int guideId, long poiId) {
        return getPoiUrl(String.valueOf(guideId), String.valueOf(poiId));
    }

    public static String getPoiUrl(String guideId, String poiId) {
        // Example: guidebook://guide/7094/poi/?id=123840
        return String.format("guidebook://guide/%s/poi/?id=%s", URLEncoder.encode(guideId), URLEncoder.encode(poiId));
    }

    public static boolean matchPoiUrl(String url, String guideId, String poiId) {

        final boolean b;

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(guideId) || TextUtils.isEmpty(poiId)) {
            b = false;
        } else {
            String str = String.format("guidebook://guide/%s/poi/", URLEncoder.encode(guideId));
            b = url.contains(str) && poiId.equals(getValueFromUrl(url, "id"));
        }

        return b;
    }

    public static String getValueFromUrl(String url, String key) {
        // Hierarchical URIs are of the form: [scheme:][//authority][path][?query][#fragment]
        final Uri uri = Uri.parse(url);
        // Returns the decoded value, or null when the key is absent.
        return uri.getQueryParameter(key);
    }

    public static int getMaxRank(TodoList todoList) {

        // Starting at 0 means an empty list, or one whose ranks are all zero or less, yields 0.
        int maxRank = 0;
        List<TodoItem> todoItems = todoList.getActiveTodoItemList();

        for (TodoItem item : todoItems) {
            try {

                // An item without a rank throws NullPointerException here and is skipped, so ranks
                // 3, none and 7 give 7.
                int tempRank = item.getTodoItemRank().getRank();
                if (tempRank > maxRank) {
                    maxRank = tempRank;
                }

            } catch (NullPointerException e) {
                // Do nothing
            }
        }

        return maxRank;
    }

    public static void clearTodoDb(Context context) {
        DaoSession session = new GuidebookDatabase(context).newAppSession();
        session.getTodoListDao().deleteAll();
        session.getTodoListDetailsDao().deleteAll();
        session.getTodoItemDao().deleteAll();
        session.getTodoItemContentDao().deleteAll();
        session.getTodoItemRankDao().deleteAll();
    }

    public static long getNextVersion(Context context) {
        return new TodoVersionManager().getNextVersion(context);
    }

    public static void syncUp(Context context) {
        if (SessionState.getInstance(context).isUserLoggedIn()) {
            TodoListResourceAsyncEdge.getInstance(context.getApplicationContext()).syncUp();
        }
    }

    public static void syncDown(Context context) {
        if (SessionState.getInstance(context).isUserLoggedIn()) {
            TodoListResourceAsyncEdge.getInstance(context.getApplicationContext()).syncDown();
        }
    }

    public static void createTodoListIfNull(Context context, boolean sync) {

        DaoSession session = new GuidebookDatabase(context).newAppSession();
        TodoListDao todoListDao = session.getTodoListDao();
        Iterator<Guide> guideIterator = GuideSet.get().iterator();
        TodoList todoList;

        while (guideIterator.hasNext()) {
            Guide guide = guideIterator.next();
            // List ids are the guide id as a string, the same key createTodoList writes, so a
            // guide that already has a list gets no second one.
            todoList = todoListDao.load(String.valueOf(guide.getGuideId()));
            if (todoList == null) {
                todoList = createTodoList(context, session, guide.getGuideId(), guide.getName());
            }
        }

        // syncUp still checks login, so sync=true has no effect for a logged-out user.
        if (sync) syncUp(context);
    }

    private static TodoList createTodoList(Context context, DaoSession session, int guideId, String guideName) {
        long edited = new SystemTimestampProvider().getTimestamp();
        long version = getNextVersion(context);
        TodoListDetails details = new TodoListDetails();
        details.setId(String.valueOf(guideId));
        details.setTitle(guideName);
        details.setEdited(edited);
        details.setReceived(version);
        // The details row is inserted before the list that references it; both rows share the id,
        // timestamp and version.
        session.getTodoListDetailsDao().insert(details);
        TodoList todoList = new TodoList();
        todoList.setId(String.valueOf(guideId));
        todoList.setHidden(false);
        todoList.setEdited(edited);
        todoList.setReceived(version);
        todoList.setTodoListDetails(details);
        session.getTodoListDao().insert(todoList);
        return todoList;
    }
}
