/*
 * Joins several Section lists into one adapter. A global position is walked through the sections
 * in order to find the owning section and the local position inside it. Every adapter query (item,
 * view type, enabled state, view) is then handed to that section. getCount sums the section counts
 * on every call, so each section's count must always match what its getItem can return.
 */
package com.sydato.android.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that lays its sections one after the other; each section makes and binds its own rows.
 * Filtering keeps the contents as they are (the owner fills the sections itself), which lets an
 * AutoCompleteTextView show them as its drop-down.
 */
public class SectionAdapter<V> extends BaseAdapter implements Filterable {

    /** Row types returned by sections lie in [0, VIEW_TYPE_COUNT): header and content rows. */
    private static final int VIEW_TYPE_COUNT = 2;

    public interface SectionData<T> {
        int getCount();

        T getItem(int position);
    }

    /**
     * A section reports its own rows and builds their views. getType must stay below
     * VIEW_TYPE_COUNT, because the list sizes its view recycler from getViewTypeCount.
     */
    public interface Section<T> {
        int getCount();

        T getItem(int position);

        int getType(T item);

        boolean isEnabled(T item);

        View createView(ViewGroup parent);

        void bindView(View view, T item);
    }

    /**
     * Pairs a row's item with the section that owns it, so a caller can send the item to the right
     * section.
     */
    public static class SectionItem<V> {
        private final Section section;
        private final V item;

        private SectionItem(Section section, V item) {
            this.section = section;
            this.item = item;
        }

        public Section getSection() {
            return section;
        }

        public V getItem() {
            return item;
        }
    }

    /**
     * Sections are shown in the order they were added.
     */
    private final List<Section<? extends V>> sections = new ArrayList<>();

    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // The count is the whole current contents: the constraint is ignored and no row is
            // removed.
            results.count = getCount();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread after filtering and only asks the list to redraw.
            notifyDataSetChanged();
        }
    };

    /**
     * Neither this method nor clear calls notifyDataSetChanged, so the owner must call it after
     * changing the sections.
     */
    public void addSection(Section<? extends V> section) {
        sections.add(section);
    }

    public void clear() {
        sections.clear();
    }

    @SuppressWarnings("unchecked")
    public SectionItem<V> getSectionItem(int position) {
        // For example, with sections of 3 and 5 rows, position 4 is not below 3, so it becomes 1
        // and maps to item 1 of the second section.
        for (Section<? extends V> section : sections) {
            int count = section.getCount();
            if (position < count) {
                return new SectionItem<V>(section, section.getItem(position));
            }
            position -= count;
        }
        // Reached when the position is at least the total count; the message then shows what is
        // left after subtracting every section's count.
        throw new IndexOutOfBoundsException("No row at " + position);
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Section<? extends V> section : sections) {
            count += section.getCount();
        }
        return count;
    }

    @Override
    public V getItem(int position) {
        return getSectionItem(position).getItem();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int getItemViewType(int position) {
        SectionItem<V> sectionItem = getSectionItem(position);
        // The type comes from the owning section, and recycling depends on it, since the list only
        // hands back views of the same type.
        return sectionItem.getSection().getType(sectionItem.getItem());
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row, so rows such as headers can
        // be unselectable.
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean isEnabled(int position) {
        SectionItem<V> sectionItem = getSectionItem(position);
        return sectionItem.getSection().isEnabled(sectionItem.getItem());
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SectionItem<V> sectionItem = getSectionItem(position);
        Section section = sectionItem.getSection();
        // A recycled view of the same type is reused even when another section built it, so
        // sections that share a type must build views each can bind.
        View view = convertView != null ? convertView : section.createView(parent);
        section.bindView(view, sectionItem.getItem());
        return view;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
}
