package com.sydato.android.persistence;

import android.content.Context;

import com.sydato.android.DaoSession;
import com.sydato.android.TodoList;
import com.sydato.android.util.TodoUtil;

/**
 * The to-do list of one guide (its id is the guide id), made first if the guide has none yet.
 */
public class TodoListGetter {
    private final Context context;
    private final DaoSession session;
    private final int guideId;

    public TodoListGetter(Context context, DaoSession session, int guideId) {
        this.context = context;
        this.session = session;
        this.guideId = guideId;
    }

    /**
     * Null only when the guide is not among the downloaded guides, so no list can be made for it.
     */
    public TodoList get() {
        // Lists are keyed by the guide id as text, so guide 42 gives "42".
        String id = String.valueOf(guideId);
        TodoList list = session.getTodoListDao().load(id);
        if (list == null) {
            TodoUtil.createTodoListIfNull(context, false);
            // The second load goes through the same session, so it sees the row that was just
            // created.
            list = session.getTodoListDao().load(id);
        }
        return list;
    }
}
