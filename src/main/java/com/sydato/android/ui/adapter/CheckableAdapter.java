/*
 * Adds a checked-rows contract to BaseAdapter; subclasses keep the checked state themselves.
 */
package com.sydato.android.ui.adapter;

import android.widget.BaseAdapter;

/**
 * List adapter whose rows can be checked while the list is in action mode.
 */
public abstract class CheckableAdapter extends BaseAdapter {

    protected ActionModeListener actionModeListener;

    public abstract void check(int position);

    public abstract void uncheck(int position);

    public abstract boolean isChecked(int position);

    public abstract int numChecked();

    public abstract void clearChecked();

    /**
     * With no listener set, the list always counts as not in action mode.
     */
    public boolean isActionModeShown() {
        return actionModeListener != null && actionModeListener.isActionModeShown();
    }
}
