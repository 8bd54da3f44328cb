/*
 * Builds sectioned search results for a term from the guide database: events first, then one
 * section per POI category in `loadAll` order, then locations. A section is added only when its
 * query returns rows. The view, database, context and category DAO it uses are inherited from the
 * base class.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.database.Cursor;

import com.sydato.android.R;
import com.sydato.android.guide.GuidePoiCategory;
import com.sydato.android.model.EventSectionData;
import com.sydato.android.model.LocationSectionData;
import com.sydato.android.model.PoiSectionData;
import com.sydato.android.persistence.GuideDatabase;
import com.sydato.android.util.Guide;

public class MapSearchResultsView extends BaseMapSearchResultsView {

    public MapSearchResultsView(GuideDatabase db, Context context) {
        super(db, context);
    }

    @Override
    protected void searchInternal(String searchTerm, Guide guide) {

        // Sections from the previous search are removed before the new ones are added.
        multipleChoiceView.clear();
        Cursor cursor;

        // events
        cursor = db.queryMapEventNames(searchTerm, guide);
        // An empty cursor is closed here, while a non-empty one is handed open to its section
        // data.
        if (cursor.getCount() > 0) {
            multipleChoiceView.addSection(context.getString(R.string.TITLE_EVENTS), new EventSectionData(cursor, guide));
        } else {
            cursor.close();
        }

        // poi's
        for (GuidePoiCategory category : categoryDao.loadAll()) {
            // One query runs per category, so a guide with N categories costs N queries per
            // search.
            cursor = db.queryMapPoiCategory(searchTerm, category.getId());

            if (cursor.getCount() > 0) {
                multipleChoiceView.addSection(category.getName(), new PoiSectionData(cursor));
            } else {
                cursor.close();
            }

        }

        // locations
        cursor = db.queryMapLocations(searchTerm);
        if (cursor.getCount() > 0) {
            multipleChoiceView.addSection(context.getString(R.string.LOCATIONS), new LocationSectionData(cursor));
        } else {
            cursor.close();
        }
    }

}
