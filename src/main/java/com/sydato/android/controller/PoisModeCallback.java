/*
 * Runs the contextual action mode for a POI selection on a PoisFragment. setMenu inflates a
 * two-item menu and shows each option only when the adapter's matching counter is positive.
 * onActionItemClicked forwards the chosen option to the fragment and ends the mode, and getAdapter
 * hands this adapter to the base ModeCallback.
 */
package com.sydato.android.controller;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.sydato.android.R;
import com.sydato.android.app.fragment.PoisFragment;
import com.sydato.android.ui.adapter.CheckableAdapter;
import com.sydato.android.ui.adapter.PoiAdapter;
import com.sydato.android.ui.view.ModeCallback;

public class PoisModeCallback extends ModeCallback {

    private PoiAdapter adapter;

    public PoisModeCallback(PoisFragment fragment, PoiAdapter adapter, String productIdentifier) {
        super(fragment, productIdentifier);
        this.adapter = adapter;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean consumed = false;

        if (item.getItemId() == R.id.option1) {
            consumed = true;
            ((PoisFragment)fragment).addSelectedItemsFromTodo();
            mode.finish();
        } else if (item.getItemId() == R.id.option2) {
            consumed = true;
            ((PoisFragment)fragment).removeSelectedItemsFromTodo();
            mode.finish();
        }

        // Any other item returns false, which leaves it unhandled here.
        return consumed;
    }

    @Override
    protected void setMenu(MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.action_mode_two_item, menu);
        // Each option shows only when its counter is above zero. For example, taskToAdd 0 and
        // taskToRemove 3 show only the remove option.
        menu.findItem(R.id.option1).setTitle(fragment.getContext().getString(R.string.INFO_TODO)).setVisible(adapter.taskToAdd > 0);
        menu.findItem(R.id.option2).setTitle(fragment.getContext().getString(R.string.INFO_REMOVE)).setVisible(adapter.taskToRemove > 0);
    }

    @Override
    protected CheckableAdapter getAdapter() {
        return adapter;
    }
}
