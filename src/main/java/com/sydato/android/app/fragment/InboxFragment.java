/*
 * Shows one inbox's messages in a grid, with a two-entry spinner that filters between all and
 * unread messages, and keeps the chosen filter in a private preferences file. onCreateView opens
 * the app database, inflates the layout and builds the spinner. The inherited init hook, which
 * receives a guide, then creates the grid for the inbox id given in the arguments, registers it on
 * the default EventBus and refreshes it. onResume reapplies the saved filter, and onItemClicked
 * stores the new choice, switches the grid and updates the spinner's accessibility text. The grid
 * stays registered on the bus until onDestroyView.
 */
package com.sydato.android.app.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.widget.spinner.IcsSpinner;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.ui.view.HeaderSpinner;
import com.sydato.android.ui.view.MessageGrid;
import com.sydato.android.util.Guide;

import de.greenrobot.event.EventBus;

public class InboxFragment extends SpinnerFragment<InboxFragment.Item> {

    /**
     * These values are both the spinner item types and the ints stored under "FILTER", so changing
     * them changes how a saved filter is read back.
     */
    private static final int ALL = 0;
    private static final int UNREAD = 1;

    private MessageGrid grid;
    private SharedPreferences preferences;
    private IcsSpinner icsSpinner;
    private GuidebookDatabase db;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        db = new GuidebookDatabase(getActivity());

        final View view = inflater.inflate(R.layout.fragment_inbox, container, false);

        // The "INBOX" preferences file is shared by every inbox, so one "FILTER" value applies to
        // all of them.
        preferences = getActivity().getSharedPreferences("INBOX", Context.MODE_PRIVATE);

        setUpSpinner(view);
        // This lookup depends on setUpSpinner having run initSpinner first, which is what makes
        // the spinner container available.
        icsSpinner = (IcsSpinner)spinner.getContainer().findViewById(R.id.spinner);

        Log.e("InboxFragment", "onCreateView called at: " + System.identityHashCode(this));

        return view;
    }

    protected void setUpSpinner(View view) {
        initSpinner(view);

        // Items are added in the order of their constants (ALL = 0, UNREAD = 1), and onResume
        // passes that same int to setSelection.
        addItem(new Item(getString(R.string.ALL), ALL));
        addItem(new Item(getString(R.string.UNREAD), UNREAD));
    }

    @Override
    public void onDestroyView() {
        // This undoes the registration made in init.
        EventBus.getDefault().unregister(grid);
        super.onDestroyView();
    }

    @Override
    protected void init(Guide guide) {
        super.init(guide);
        // getView() must already exist, so init has to run after onCreateView. getInboxId throws
        // if the "i" argument is missing.
        grid = new MessageGrid(getInboxId(), getGuide(), db.newAppSession(), getView());
        EventBus.getDefault().register(grid);
        grid.update();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If no filter has been saved yet, ALL is used.
        setSelection(preferences.getInt("FILTER", ALL));
    }

    @Override
    public void onItemClicked(Item item) {

        SharedPreferences.Editor edit = preferences.edit();

        // Any item whose type is not ALL is treated as the unread filter.
        if (item.isAll()) {
            edit.putInt("FILTER", ALL);
            grid.setAll();
            icsSpinner.setContentDescription(getString(R.string.dropdown_list_content_description) + ": " + getString(R.string.ALL));
        }
        else {
            edit.putInt("FILTER", UNREAD);
            grid.setUnread();
            icsSpinner.setContentDescription(getString(R.string.dropdown_list_content_description) + ": " + getString(R.string.UNREAD));
        }

        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        edit.apply();
    }

    /**
     * Reads argument "i" as a string and parses it, so "42" gives 42. A non-numeric value throws
     * NumberFormatException, and missing arguments or a missing key throw a RuntimeException.
     */
    private int getInboxId() {
        if (getArguments() != null && getArguments().containsKey("i")) {
            return Integer.parseInt(getArguments().getString("i"));
        }
        throw new RuntimeException("No inbox provided");
    }

    /**
     * A spinner entry that pairs a display title with one of the filter constants; isAll and
     * isUnread compare the type against those constants.
     */
    public static class Item implements HeaderSpinner.Item {

        final private String title;
        final private int type;

        public boolean isAll() {
            return type == ALL;
        }

        public boolean isUnread() {
            return type == UNREAD;
        }

        @Override
        public String getName() {
            return title;
        }

        public Item(String title, int type) {
            this.title = title;
            this.type = type;
        }

    }

}
