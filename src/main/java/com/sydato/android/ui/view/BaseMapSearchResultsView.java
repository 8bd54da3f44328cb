/*
 * Holds what every map search result list shares: the database, the context, a category DAO taken
 * from the database session once at construction, and a MultipleChoiceView that shows the rows.
 * Callers attach the list to a text field, then call search for each query, which hands off to the
 * subclass's searchInternal.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.widget.AutoCompleteTextView;

import com.sydato.android.guide.GuidePoiCategoryDao;
import com.sydato.android.persistence.GuideDatabase;
import com.sydato.android.util.Guide;

/**
 * Search results of the map search field, grouped in titled sections; subclasses run the queries
 * and fill the sections for each search.
 */
public abstract class BaseMapSearchResultsView {

    protected final GuideDatabase db;
    protected final Context context;
    protected final GuidePoiCategoryDao categoryDao;
    protected final MultipleChoiceView<MultipleChoiceView.Item> multipleChoiceView;

    public BaseMapSearchResultsView(GuideDatabase db, Context context) {
        this.db = db;
        this.context = context;
        this.categoryDao = db.getSession().getGuidePoiCategoryDao();
        this.multipleChoiceView = new MultipleChoiceView<>(context);
    }

    /**
     * Shows the results as the field's drop-down.
     */
    public void attach(AutoCompleteTextView view) {
        multipleChoiceView.attach(view);
    }

    /**
     * Public entry point for a query; it only forwards to searchInternal.
     */
    public void search(String searchTerm, Guide guide) {
        searchInternal(searchTerm, guide);
    }

    protected abstract void searchInternal(String searchTerm, Guide guide);
}
