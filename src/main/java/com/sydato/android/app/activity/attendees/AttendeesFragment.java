/*
 * Hosts the attendees screen, whose inflated root is used as an AttendeesView. It wires an
 * action-bar search filter whose text goes to AttendeesView.search. It also adds an always-visible
 * refresh item: pressing it starts a background refresh and swaps the icon for a progress view. An
 * AttendeesState listener, registered for the current guide in onCreate and removed in onDestroy,
 * turns the progress view off when the state reports an update or a check.
 */
package com.sydato.android.app.activity.attendees;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.fragment.ModuleFragment;
import com.sydato.android.controller.ActionBarFilter;
import com.sydato.android.persistence.AttendeesState;
import com.sydato.android.util.DrawableUtil;
import com.sydato.android.util.GlobalsUtil;

public class AttendeesFragment extends ModuleFragment {
    private final ActionBarFilter mSearchFilter = new ActionBarFilter(R.string.SEARCH_ATTENDEES);
    /**
     * Kept from onCreateOptionsMenu so the refresh item can be found later. It is null until the
     * menu is created.
     */
    private Menu mOptionsMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_attendees, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment survives configuration changes without onCreate or onDestroy running
        // again, so the state listener stays registered once per instance.
        setRetainInstance(true);
        mSearchFilter.setListener(actionBarFilterListener);
        // Uses the same guide id and application context as onDestroy, so the same listener is
        // added here and removed there.
        AttendeesState attendeesState = AttendeesState.getInstance((int) GlobalsUtil.GUIDE_ID, getActivity().getApplicationContext());
        attendeesState.addListener(mAttendeeStateListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AttendeesState attendeesState = AttendeesState.getInstance((int) GlobalsUtil.GUIDE_ID, getActivity().getApplicationContext());
        attendeesState.removeListener(mAttendeeStateListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mOptionsMenu = menu;
        mSearchFilter.onCreateOptionsMenu(menu, inflater);
        // The item found by R.id.no_action goes to the view; before the view exists getView is
        // null and the hand-off is skipped.
        MenuItem menuItem = mOptionsMenu.findItem(R.id.no_action);
        AttendeesView view = (AttendeesView) getView();
        if (view != null) {
            view.setSearchMenuItem(menuItem);
        }
        addRefreshMenuItem(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Consumes the refresh item's click; every other item goes to the superclass.
        if (item.getItemId() == R.id.refresh) {
            return refresh();
        }
        return super.onOptionsItemSelected(item);
    }

    private void addRefreshMenuItem(Menu menu) {
        // Order 10 with a tinted icon; SHOW_AS_ACTION_ALWAYS keeps it on the action bar, not in
        // the overflow.
        MenuItem item = menu.add(0, R.id.refresh, 10, R.string.MENU_REFRESH)
            .setIcon(DrawableUtil.tint(getContext(), R.drawable.ic_action_refresh, R.color.navbar_icon_primary));
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    private ActionBarFilter.Listener actionBarFilterListener = new ActionBarFilter.Listener() {
        @Override
        public void filter(String filter) {
            AttendeesView view = (AttendeesView) getView();
            if (view != null) {
                view.search(filter);
            }
        }
    };

    /**
     * Both callbacks end the progress indicator, whether the state brought new data or only
     * finished a check.
     */
    private AttendeesState.Listener mAttendeeStateListener = new AttendeesState.Listener() {
        @Override
        public void update() {
            setRefreshActionButtonState(false);
        }

        @Override
        public void checked() {
            setRefreshActionButtonState(false);
        }
    };

    private boolean refresh() {
        // The progress view is shown before the background refresh starts and stays until an
        // AttendeesState callback clears it.
        setRefreshActionButtonState(true);
        AttendeesView view = (AttendeesView) getView();
        if (view != null) {
            view.refreshDataInBackground(true);
        }
        return true;
    }

    private void setRefreshActionButtonState(boolean refreshing) {
        // Before the options menu exists there is no refresh item to update.
        if (mOptionsMenu == null) {
            return;
        }

        final MenuItem refreshItem = mOptionsMenu.findItem(R.id.refresh);
        if (refreshItem != null) {
            if (refreshing) {
                // The progress layout replaces the refresh icon; setting the action view to null
                // brings the icon back.
                MenuItemCompat.setActionView(refreshItem, R.layout.actionbar_progress);
            } else {
                MenuItemCompat.setActionView(refreshItem, null);
            }
        }
    }
}
