/*
 * Holds a text filter for an action bar search item and passes each change to one Listener. It
 * also posts sticky search started and finished events on the default EventBus when the item
 * expands or collapses. onCreateOptionsMenu adds a collapsible search item and styles its
 * SearchView. If a non-empty filter is already held, the SearchView is refilled with it. The
 * restoring flag makes onQueryTextChange ignore text written back that way. setListener hands the
 * new listener the current filter at once, so it starts in step even before the user types.
 */
package com.sydato.android.controller;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.messaging.event.AttendeeSearchFinished;
import com.sydato.android.messaging.event.AttendeeSearchStarted;
import com.sydato.android.util.DrawableUtil;
import com.sydato.android.util.MenuUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

public class ActionBarFilter implements SearchView.OnQueryTextListener, MenuItemCompat.OnActionExpandListener {

    /**
     * Zero means no hint; initSearchView only sets a query hint for a non-zero resource.
     */
    private final int searchHintResource;

    /**
     * Listeners will be notified of changes in the filter value.
     */
    public interface Listener {
        void filter(String filter);
    }

    /**
     * Null until setListener is called; onQueryTextChange skips notification while it is null.
     */
    private Listener listener;
    /**
     * Starts empty and holds the last text accepted by onQueryTextChange; it outlives the
     * SearchView, so it can be written back into a new one.
     */
    private String filter = "";
    /**
     * True only during restoreQuery's setQuery call, so the text-change callback raised by that
     * call is dropped.
     */
    private boolean restoring = false;

    /**
     * Create a new action bar filter that supports the configured hint.
     *
     * @param searchHintResource resource containing the search hint - if nothing is
     *                           required simply pass in 0
     */
    public ActionBarFilter(int searchHintResource) {
        this.searchHintResource = searchHintResource;
    }

    /**
     * Set the listener to receive filter changes.
     *
     * @param listener new filter listener.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
        // Called right away with the current value, so the listener must not be null.
        listener.filter(filter);
    }

    /**
     * @return the current filter value.
     */
    public String getFilter() {
        return filter;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Always shown in the bar and collapsing into its action view, so tapping the icon expands
        // the inflated SearchView in place.
        MenuItem item = menu.add(Menu.NONE, R.id.no_action, Menu.NONE, R.string.SEARCH_HINT)
                .setIcon(R.drawable.ic_actionbar_search);

        MenuItemCompat.setActionView(item, R.layout.view_search);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setOnActionExpandListener(item, this);

        // The view_search layout must inflate a support SearchView, or this cast fails.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        initSearchView(searchView);

        MenuUtil.tintIcon(searchView.getContext(), item, R.color.navbar_icon_primary);
    }

    public boolean onMenuItemActionExpand(MenuItem item) {
        // Sticky posting keeps the latest event on the bus, so subscribers that register later
        // still receive it.
        EventBus.getDefault().postSticky(new AttendeeSearchStarted());
        // Returning true lets the expansion go ahead; the collapse handler likewise returns true.
        return true;
    }

    public boolean onMenuItemActionCollapse(MenuItem item) {
        EventBus.getDefault().postSticky(new AttendeeSearchFinished());

        // clear the search field text so that the next time search is pressed
        // it starts out empty
        onQueryTextChange("");

        // reset the text appearance and clear the query
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        // The style reset and query clear run only if an action view exists. Because filter is
        // already "" by now, the SearchView's own change callback for "" matches filter and
        // notifies nobody a second time.
        if (searchView != null) {
            SearchView.SearchAutoComplete theTextArea = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
            theTextArea.setTextAppearance(searchView.getContext(), R.style.Theme_Guidebook_ActionBarEditText);
            searchView.setQuery("", false);
        }

        return true;
    }

    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering is driven
        // only by text changes.
        return false;
    }

    public boolean onQueryTextChange(String newText) {
        // ignore set text events otherwise these get turned into filter running events after a rotation.
        if (!restoring) {
            // Only real changes notify: with filter "ab", new text "ab" does nothing, while "abc"
            // stores "abc" and calls listener.filter("abc").
            if (!TextUtils.equals(newText, filter)) {
                filter = newText;
                if (listener != null) {
                    listener.filter(filter);
                }
            }
        }

        return true;
    }

    private void initSearchView(SearchView searchView) {
        SearchView.SearchAutoComplete theTextArea = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        theTextArea.setTextAppearance(searchView.getContext(), R.style.Theme_Guidebook_ActionBarEditText);
        try {
            // Reflection writes TextView's private cursor resource to use the custom cursor
            // drawable; any exception leaves the default cursor in place.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(theTextArea, R.drawable.action_bar_textview_cursor);
        } catch (Exception e) {

        }

        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        // The close button is tinted with the same colour used for the menu icon.
        closeButton.setImageDrawable(DrawableUtil.tint(searchView.getContext(), R.drawable.ic_action_close, R.color.navbar_icon_primary));

        if (searchHintResource != 0) {
            searchView.setQueryHint(searchView.getResources().getString(searchHintResource));
        }
        // This listener is attached before restoreQuery runs, which is why restoreQuery must raise
        // the restoring flag.
        searchView.setOnQueryTextListener(this);
        // An empty filter needs no restoring; a kept filter such as "abc" is written back into the
        // newly built SearchView.
        if (!TextUtils.isEmpty(filter)) {
            restoreQuery(searchView);
        }
    }

    private void restoreQuery(SearchView searchView) {
        restoring = true;
        // Passing false writes the text without submitting it.
        searchView.setQuery(filter, false);
        restoring = false;
    }
}
