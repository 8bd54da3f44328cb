/*
 * An ArrayList of browse items that also keeps a separate list of filter names; the filters are
 * not items and do not change the list's size.
 */
package com.sydato.android.ui.view;

import com.sydato.android.model.BrowseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Items of one browse page in server order, plus the filter names the server offers for it.
 */
public class BrowseList extends ArrayList<BrowseItem> {

    private static final long serialVersionUID = 1L;

    private final ArrayList<String> filters = new ArrayList<>();

    public void addFilter(String filter) {
        filters.add(filter);
    }

    public List<String> getFilters() {
        // Returns the live list, so changes made by the caller show up here.
        return filters;
    }

    public boolean hasFilters() {
        return !filters.isEmpty();
    }
}
