/*
 * Fills the map search list for a term: one section of matching events, then one section per
 * point-of-interest category that has matches, in the order the categories were loaded.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.database.Cursor;

import com.sydato.android.R;
import com.sydato.android.guide.GuidePoiCategory;
import com.sydato.android.model.EventSectionData;
import com.sydato.android.model.PoiSectionData;
import com.sydato.android.persistence.GuideDatabase;
import com.sydato.android.util.Guide;

import java.util.List;

public class GoogleMapSearchResultsView extends BaseMapSearchResultsView {

    public GoogleMapSearchResultsView(GuideDatabase db, Context context) {
        super(db, context);
    }

    @Override
    protected void searchInternal(String searchTerm, Guide guide) {
        // Clearing first keeps sections from an earlier search from piling up.
        multipleChoiceView.clear();

        Cursor c = db.queryGoogleMapEventNames(searchTerm, guide);
        if (c.getCount() > 0) {
            // A non-empty cursor is handed to its section data and left open for it to read.
            multipleChoiceView.addSection(context.getString(R.string.TITLE_EVENTS), new EventSectionData(c, guide));
        } else {
            c.close();
        }

        // Each category is queried on its own, so each gets a separate section under its name.
        List<GuidePoiCategory> categories = categoryDao.loadAll();
        for (GuidePoiCategory category : categories) {
            c = db.queryGoogleMapPoiCategory(searchTerm, category.getId());
            // Categories with no match get no section; their empty cursors are closed here.
            if (c.getCount() > 0) {
                multipleChoiceView.addSection(category.getName(), new PoiSectionData(c));
            } else {
                c.close();
            }
        }
    }

}
