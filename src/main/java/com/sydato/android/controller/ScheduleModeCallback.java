/*
 * Drives the contextual action bar shown while schedule rows are checked, offering add and remove
 * actions on the checked items. The menu shows each action only when the adapter counts at least
 * one checked item to add or to remove. A chosen action passes the adapter's checked schedule data
 * to the ScheduleFragment and then closes the mode.
 */
package com.sydato.android.controller;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.sydato.android.R;
import com.sydato.android.app.fragment.ScheduleFragment;
import com.sydato.android.ui.adapter.CheckableAdapter;
import com.sydato.android.ui.adapter.ScheduleCursorAdapter;
import com.sydato.android.ui.view.ModeCallback;

public class ScheduleModeCallback extends ModeCallback {

    private ScheduleCursorAdapter adapter;

    public ScheduleModeCallback(ScheduleFragment fragment, ScheduleCursorAdapter adapter, String screenName) {
        super(fragment, screenName);
        this.adapter = adapter;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean isClicked = true;
        int id = item.getItemId();

        if (id == R.id.option1) {
            ((ScheduleFragment) fragment).addToSchedule(adapter.getCheckedMyScheduleData());
            mode.finish();
        } else if (id == R.id.option2) {
            ((ScheduleFragment) fragment).removeSchedule(fragment.getContext(), adapter.getCheckedMyScheduleData());
            mode.finish();
        } else {
            // Any other id returns false, so the click is reported as not handled.
            isClicked = false;
        }

        return isClicked;
    }

    @Override
    public void setMenu(MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.action_mode_two_item, menu);
        menu.findItem(R.id.option1).setTitle(fragment.getContext().getString(R.string.ADD)).setVisible(adapter.scheduleToAdd > 0);
        menu.findItem(R.id.option2).setTitle(fragment.getContext().getString(R.string.REMOVE)).setVisible(adapter.scheduleToRemove > 0);
    }

    @Override
    protected CheckableAdapter getAdapter() {
        return adapter;
    }
}
