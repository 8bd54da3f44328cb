/*
 * Implements the row-holder pattern once for all its subclasses. getView inflates a row only when
 * no recycled view is given and stores the createRow result as the view's tag. Every call then
 * rebinds the row through bindView.
 */
package com.sydato.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter whose rows are inflated from one layout resource. createRow makes the row's holder
 * (kept as the view's tag) and bindView fills it for an item.
 */
public abstract class ResourceAdapter<T> extends BaseAdapter {

    private final int layoutResource;
    private final List<T> items = new ArrayList<>();

    public ResourceAdapter(int layoutResource) {
        this.layoutResource = layoutResource;
    }

    protected abstract Object createRow(View view);

    protected abstract void bindView(Object row, T item);

    /**
     * Copies the items, so the adapter's list is independent of the caller's; null empties it.
     */
    public void setItems(List<? extends T> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions stand in for ids, so ids change when setItems reorders the items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Passing false for attachToRoot uses the parent for layout params but leaves adding
            // the row to the list.
            view = LayoutInflater.from(parent.getContext()).inflate(layoutResource, parent, false);
            view.setTag(createRow(view));
        }
        // A recycled view already carries its holder from an earlier createRow, so only binding
        // runs. This relies on every recycled view having come from this adapter's layout.
        bindView(view.getTag(), getItem(position));
        return view;
    }
}
