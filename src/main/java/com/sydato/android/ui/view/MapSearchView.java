/*
 * Map search field that builds its results list once it has a database and makes that list the
 * field's drop-down.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.sydato.android.persistence.GuideDatabase;

/**
 * Map search field whose drop-down lists matching events, places and locations.
 */
public class MapSearchView extends BaseMapSearchView<MapSearchResultsView> {

    public MapSearchView(Context context) {
        super(context);
    }

    public MapSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setDatabase(GuideDatabase database) {
        // Each call builds and attaches a new results list, replacing the one from any earlier
        // call.
        searchResultsView = new MapSearchResultsView(database, getContext());
        searchResultsView.attach(this);
    }
}
