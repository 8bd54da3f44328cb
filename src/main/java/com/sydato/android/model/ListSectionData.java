/*
 * Stores a section's rows in order and lets callers count them and fetch them by position.
 */
package com.sydato.android.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one list section, kept in a list.
 */
public class ListSectionData<T> {
    private final List<T> items;

    public ListSectionData() {
        this(new ArrayList<T>());
    }

    /**
     * Keeps the given list itself rather than a copy, so later add calls also change the caller's
     * list.
     */
    public ListSectionData(List<T> items) {
        this.items = items;
    }

    public void add(T item) {
        items.add(item);
    }

    public int getCount() {
        return items.size();
    }

    public T getItem(int position) {
        // Valid positions run from 0 to getCount() - 1; any other position throws from the list.
        return items.get(position);
    }
}
