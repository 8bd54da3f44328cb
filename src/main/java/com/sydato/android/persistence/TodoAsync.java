package com.sydato.android.persistence;

import android.content.Context;
import android.os.AsyncTask;

import com.sydato.android.DaoSession;
import com.sydato.android.R;
import com.sydato.android.TodoItem;
import com.sydato.android.TodoList;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.guide.GuidePoi;
import com.sydato.android.guide.GuidePoiDao;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.TodoUtil;

import java.util.List;

public class TodoAsync {
    public static class Add extends AsyncTask<Void, Void, Void> {
        Context context;
        List<Long> poiIdsToAdd;
        DaoSession daoSession;
        Guide guide;

        public Add(Context context, List<Long> poiIdsToAdd, DaoSession daoSession, Guide guide) {
            this.context = context;
            this.poiIdsToAdd = poiIdsToAdd;
            this.daoSession = daoSession;
            this.guide = guide;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Fetched once and shared by every item built in the loop.
            TodoList todoList = new TodoListGetter(context, daoSession, guide.getGuideId()).get();

            GuidePoiDao guidePoiDao = guide.getDatabase(context).getSession().getGuidePoiDao();

            for (Long poiIdToAdd : poiIdsToAdd) {
                GuidePoi guidePoi = guidePoiDao.load(poiIdToAdd);

                // Ids with no POI in the guide database are skipped, so no item or analytics event
                // is produced for them.
                if (guidePoi == null) continue;

                String title = context.getString(R.string.TASK_VISIT, guidePoi.getName());

                TodoItem todoItem = new TodoItemBuilder()
                        .setTodoList(todoList)
                        .setTitle(title)
                        .setAttachmentName(guidePoi.getName())
                        .setAttachmentUrl(TodoUtil.getPoiUrl(guide.getGuideId(), poiIdToAdd))
                        .build(context, daoSession);
                trackTodoCreated(todoItem);
            }

            // A single sync after the loop covers every created item, and it still runs when the
            // list is empty or every id was skipped.
            TodoUtil.syncUp(context);
            return null;
        }

        /**
         * Called after build so the event carries the new item's id as its content id.
         */
        private void trackTodoCreated(TodoItem todoItem) {
            // record this todo creation
            AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder()
                    .setEvent("TodoCreated")
                    .addProperty("guide_id", guide.getGuideId())
                    .addProperty("content_id", todoItem.getId())
                    .addProperty("content_type", "POI")
                    .build(), GlobalsUtil.GUIDE_OWNER_ID);
        }
    }

    public static class Remove extends AsyncTask<Void, Void, Void> {
        Context context;
        List<Long> poiIdsToRemove;
        DaoSession daoSession;
        int guideId;

        public Remove(Context context, List<Long> poiIdsToRemove, DaoSession daoSession, int guideId) {
            this.context = context;
            this.poiIdsToRemove = poiIdsToRemove;
            this.daoSession = daoSession;
            this.guideId = guideId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            TodoList todoList = new TodoListGetter(context, daoSession, guideId).get();

            for (Long poiIdToRemove : poiIdsToRemove) {
                // Items are looked up by the POI id as a string; ids with no matching item are
                // ignored.
                TodoItemWrapper todoItemWrapper = TodoItemWrapper.getTodoItemWrapper(context, todoList,
                        String.valueOf(poiIdToRemove));

                if (todoItemWrapper != null) {
                    // Hides rather than deletes, and leaves sending to the single syncUp after the
                    // loop.
                    todoItemWrapper.setHiddenNoSync(true);
                }
            }

            TodoUtil.syncUp(context);
            return null;
        }
    }
}
