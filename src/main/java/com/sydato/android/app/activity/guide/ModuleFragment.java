/*
 * Reads the guide and item ids from the fragment arguments and passes the host's options-menu
 * calls to menuObservable. Menu items registered there therefore appear and respond while the
 * fragment is shown.
 */
package com.sydato.android.app.activity.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.sydato.android.activity.menu.MenuDelegate;

/**
 * A module screen shown inside another activity (for example the guide container). The arguments
 * carry the same extras as the module's activity: "guideId" and an optional item "id". Menu items
 * the fragment adds to menuObservable show in the host's action bar while the fragment does.
 */
public class ModuleFragment extends Fragment {
    public long guideId;
    public long id;
    public final MenuDelegate.Observable menuObservable = new MenuDelegate.Observable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // With no arguments both ids come back as -1, which is what Util.getLong gives for a
        // missing value.
        guideId = Util.getLong(args, "guideId");
        id = Util.getLong(args, "id");
        // Without this the host never calls onCreateOptionsMenu or onOptionsItemSelected on this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menuObservable.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The observable gets the first chance at the item; the superclass sees it only when the
        // observable returns false.
        return menuObservable.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
