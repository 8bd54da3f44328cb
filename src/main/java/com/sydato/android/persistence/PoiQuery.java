/*
 * Holds a place list's category filter and sort order as a pair that the query code reads back.
 */
package com.sydato.android.persistence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Which places a place list shows: those in any of the given categories (all places when none are
 * given), ordered by name or by the guide's own rank.
 */
public class PoiQuery {
    private final List<Long> categoryIds;
    /**
     * True orders by name; false keeps the guide's own rank.
     */
    private final boolean sortByName;

    public PoiQuery(List<Long> categoryIds, boolean sortByName) {
        // The caller's list is copied, so later changes to it don't alter the query; null becomes
        // an empty list, which means every place.
        this.categoryIds = categoryIds == null ? Collections.<Long>emptyList() : new ArrayList<>(categoryIds);
        this.sortByName = sortByName;
    }

    public List<Long> getCategoryIds() {
        return categoryIds;
    }

    public boolean isSortByName() {
        return sortByName;
    }
}
