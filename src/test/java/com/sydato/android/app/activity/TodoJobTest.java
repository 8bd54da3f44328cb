/*
 * Runs a to-do through add, tick and clear on a fresh guide. The menu opens the add dialog, found
 * by the tag TAG_DIALOG, and its first button saves the text. The list then shows one row; tapping
 * that row's overlay ticks it, and clearing completed items empties the list. settle() after each
 * action lets the dialog and list updates finish before they are read.
 */
package com.sydato.android.app.activity;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import com.rey.material.widget.EditText;
import android.widget.ListView;

import com.sydato.android.GuideTestSupport;
import com.sydato.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A to-do is added through its dialog, ticked in the list and cleared as completed. */
@RunWith(RobolectricTestRunner.class)
public class TodoJobTest {

    @Test
    public void todoIsAddedTickedAndCleared() throws Exception {
        GuideTestSupport.installGuideAfresh();
        TodoActivity todo = GuideTestSupport.open(TodoActivity.class, GuideTestSupport.guideIntent(TodoActivity.class));
        shadowOf(todo).clickMenuItem(R.id.add_new_todo);
        GuideTestSupport.settle();
        DialogFragment dialog = (DialogFragment) todo.getSupportFragmentManager().findFragmentByTag("TAG_DIALOG");
        ((EditText) dialog.getDialog().findViewById(R.id.todoEditText)).setText("Pick up badge");
        dialog.getDialog().findViewById(android.R.id.button1).performClick();
        GuideTestSupport.settle();

        ListView list = (ListView) todo.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        // A fresh row view comes from the adapter. Clicking its overlay ticks the only to-do, so
        // clearing completed ones must leave the list empty.
        list.getAdapter().getView(0, null, list).findViewById(R.id.radioButtonOverlay).performClick();
        shadowOf(todo).clickMenuItem(R.id.clear_compelted_todo);
        GuideTestSupport.settle();
        assertEquals(0, list.getAdapter().getCount());
    }
}
