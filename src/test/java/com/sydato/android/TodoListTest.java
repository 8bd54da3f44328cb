/*
 * Builds an in-memory database with the generated tables and stores one to-do list with four
 * items. It checks that getActiveTodoItemList drops the hidden item and orders the rest by rank.
 * With ranks 1 and 2, the item that has no rank row comes last.
 */
package com.sydato.android;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A to-do list gives its visible items in rank order, as the to-do screen lists them. */
@RunWith(RobolectricTestRunner.class)
public class TodoListTest {

    @Test
    public void activeItemsComeInRankOrder() {
        // create(null) gives an in-memory database, so every run starts empty.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        DaoMaster.createAllTables(db, false);
        DaoSession session = new DaoMaster(db).newSession();
        session.getTodoListDao().insert(new TodoList("7", false, 1L, 1L));
        item(session, "a", false, 2);
        item(session, "b", false, 1);
        item(session, "c", true, 0);
        item(session, "d", false, null);

        List<TodoItem> active = session.getTodoListDao().load("7").getActiveTodoItemList();
        assertEquals(3, active.size());
        assertEquals("b", active.get(0).getId());
        assertEquals("a", active.get(1).getId());
        assertEquals("d", active.get(2).getId());
    }

    /**
     * Every item belongs to list "7". A rank row is added only for a non-null rank, so item "d"
     * gets none.
     */
    private static void item(DaoSession session, String id, boolean hidden, Integer rank) {
        session.getTodoItemDao().insert(new TodoItem(id, "7", hidden, 1L, 1L));
        if (rank != null) {
            session.getTodoItemRankDao().insert(new TodoItemRank(id, rank, 1L, 1L));
        }
    }
}
