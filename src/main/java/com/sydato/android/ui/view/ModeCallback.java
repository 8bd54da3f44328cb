/*
 * Base action-mode callback for checkable lists. onCreateActionMode and onPrepareActionMode both
 * leave menu filling to setMenu, and onDestroyActionMode unchecks the adapter's rows before
 * telling the owning fragment. Subclasses supply the menu and the adapter, and the fragment and
 * productIdentifier are kept for their use.
 */
package com.sydato.android.ui.view;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;

import com.sydato.android.app.fragment.CheckableFragment;
import com.sydato.android.ui.adapter.CheckableAdapter;

/**
 * Action mode of a checkable list: subclasses fill the menu from the checked rows. Ending the mode
 * unchecks every row.
 */
public abstract class ModeCallback implements ActionMode.Callback {

    protected final CheckableFragment<?, ?> fragment;
    protected final String productIdentifier;

    public ModeCallback(CheckableFragment<?, ?> fragment, String productIdentifier) {
        this.fragment = fragment;
        this.productIdentifier = productIdentifier;
    }

    protected abstract void setMenu(MenuInflater inflater, Menu menu);

    protected abstract CheckableAdapter getAdapter();

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning true lets the action mode start; returning false would cancel it.
        setMenu(mode.getMenuInflater(), menu);
        return true;
    }

    /**
     * The menu is rebuilt on every invalidate, so its items follow the checked rows.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The menu is cleared first because setMenu adds items, and without this the items from
        // the previous pass would appear twice.
        menu.clear();
        setMenu(mode.getMenuInflater(), menu);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        CheckableAdapter adapter = getAdapter();
        // getAdapter may give null; then no rows are unchecked, but the fragment is still told the
        // mode has ended.
        if (adapter != null) {
            adapter.clearChecked();
            // Redraws the rows so their checked look goes away.
            adapter.notifyDataSetChanged();
        }
        // Runs last, after the checks have been cleared.
        fragment.onActionModeFinished();
    }
}
