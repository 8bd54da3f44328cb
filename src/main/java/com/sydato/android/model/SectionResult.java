/*
 * Immutable wrapper of one search section's item list, kept as given without copying.
 */
package com.sydato.android.model;

import java.util.List;

/**
 * The items found for one section of a search.
 */
public class SectionResult<T> {
    private final List<T> items;

    public SectionResult(List<T> items) {
        this.items = items;
    }

    public List<T> getItems() {
        return items;
    }
}
