/*
 * Holds a browse category with its slug, description and list of filters, and builds the browse
 * request for one filter at a time. The item travels between screens as a Serializable Intent
 * extra, written by setExtras and read back by fromIntent.
 */
package com.sydato.android.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sydato.android.network.BrowseRequest;
import com.sydato.android.network.CategoryRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryItem extends BrowseItem implements Serializable {
    public static final String PARAM_CATEGORY_ITEM = "CATEGORY_ITEM";

    public final String slug;
    public final ArrayList<String> filters;
    public final String description;

    public static CategoryItem fromIntent(Intent intent) {
        return (CategoryItem) intent.getSerializableExtra(PARAM_CATEGORY_ITEM);
    }

    public int getFilterCount() {
        // A category with no filters still reports one page, and getFilter serves that page with
        // an empty filter.
        return hasFilters() ? filters.size() : 1;
    }

    public BrowseRequest getRequest(int filterIndex, Context context) {
        return new CategoryRequest(id, getFilter(filterIndex), context);
    }

    public void setExtras(Intent intent) {
        intent.putExtra(PARAM_CATEGORY_ITEM, this);
    }

    public CategoryItem(Map<String, Object> fields) {
        super(TYPE_CATEGORY, fields);
        this.slug = (String) fields.get("slug");
        this.filters = parseFilters((String) fields.get("filters"));
        this.description = (String) fields.get("description");
    }

    public CategoryItem(JSONObject json) throws JSONException {
        super(TYPE_CATEGORY, json);
        this.slug = json.optString("slug");
        this.filters = parseFilters(json.optString("filters"));
        this.description = json.optString("description");
    }

    private String getFilter(int filterIndex) {
        if (filterIndex > 1 && !hasFilters()) {
            throw new RuntimeException("Invalid filter index: " + filterIndex);
        }
        // With filters, the index selects one of them and must be in range; without filters, any
        // index the check above lets through maps to "".
        return !hasFilters() ? "" : filters.get(filterIndex);
    }

    private boolean hasFilters() {
        return filters != null && !filters.isEmpty();
    }

    /**
     * Splits on commas and drops empty pieces, so "a,,b" gives [a, b], while null or "" gives an
     * empty list rather than null.
     */
    private ArrayList<String> parseFilters(String filtersString) {
        ArrayList<String> filters = new ArrayList<>();
        if (filtersString != null) {
            for(String filter : filtersString.split(",")) {
                if (!TextUtils.isEmpty(filter)) {
                    filters.add(filter);
                }
            }
        }
        return filters;
    }
}
