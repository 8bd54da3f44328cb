/*
 * Wraps an IcsSpinner found inside a container view, feeding it a private item list through an
 * inner adapter and passing each selected item to an optional Listener. The outer class and the
 * adapter share the `items` list. Every public change to the list ends with
 * `notifyDataSetChanged`, which reaches the observer that the adapter registers on itself, and
 * `refreshEnabled` then hides, dims or enables the container according to the item count. The
 * constructor must build the adapter before `initSpinner` attaches it.
 */
package com.sydato.android.ui.view;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.widget.spinner.IcsAdapterView;
import com.sydato.android.app.widget.spinner.IcsSpinner;

import java.util.ArrayList;
import java.util.List;

public class HeaderSpinner<V extends HeaderSpinner.Item> {

    /**
     * The adapter holds no data of its own and reads the outer `items` list directly.
     */
    private final HeaderSpinner<V>.HeaderSpinnerAdapter adapter;
    private final List<V> items = new ArrayList<>();
    private final View container;
    private final IcsSpinner spinner;

    /**
     * Both a change and an invalidation recompute visibility and enabled state from the current
     * item count.
     */
    private final DataSetObserver observer = new DataSetObserver() {

        @Override
        public void onChanged() {
            refreshEnabled();
        }

        @Override
        public void onInvalidated() {
            refreshEnabled();
        }

    };

    /**
     * The selected position `i` indexes straight into `items` through the adapter, so it is only
     * valid while the list is unchanged since the spinner last read it.
     */
    private final IcsAdapterView.OnItemSelectedListener spinnerListener = new IcsAdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(IcsAdapterView<?> parent, View view, int i, long l) {
            // With no listener set, selections are ignored rather than stored.
            if (hasListener()) {
                listener.onItemClicked(adapter.getItem(i));
            }
        }

        @Override
        public void onNothingSelected(IcsAdapterView<?> adapterView) {
            // Nothing selected
        }

    };

    public interface ItemConverter<T, V> {
        V convert(T data);
    }

    public interface Item {
        String getName();
    }

    public interface Listener<V extends Item> {
        void onItemClicked(V item);
    }

    /**
     * Stays null until `setListener` is called.
     */
    private Listener<V> listener;

    /**
     * Item ids are simply positions, so an item's id changes when items before it are added or
     * removed.
     */
    private class HeaderSpinnerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public V getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses the recycled view when one is given, otherwise it inflates `header_spinner_item`,
         * and then writes the item's name into its `titleView` child. The cast assumes recycled
         * views came from `createView`.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View result;

            if (view == null) {
                result = createView(viewGroup);
            } else {
                result = (LinearLayout) view;
            }

            LinearLayout layout = (LinearLayout) result;
            bindView(layout, getItem(i));
            return layout;
        }

        /**
         * Drop-down rows are a bare TextView from `header_spinner_item_drop_down`, recycled in the
         * same way as the closed-state view.
         */
        @Override
        public View getDropDownView(int i, View view, ViewGroup viewGroup) {
            View result;

            if (view == null) {
                result = createDropDownView(viewGroup);
            } else {
                result = (TextView) view;
            }

            TextView textView = (TextView) result;
            bindTitleView(textView, getItem(i));
            return textView;
        }

        /**
         * Registering here links every `notifyDataSetChanged` from the outer mutators to
         * `refreshEnabled`.
         */
        public HeaderSpinnerAdapter() {
            registerDataSetObserver(observer);
        }

        private LinearLayout createView(ViewGroup parent) {
            // Inflating with attachToRoot false lets the parent's layout params apply while the
            // adapter hands the view back itself.
            return (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.header_spinner_item, parent, false);
        }

        private TextView createDropDownView(ViewGroup parent) {
            return (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.header_spinner_item_drop_down, parent, false);
        }

        private void bindView(LinearLayout view, HeaderSpinner.Item item) {
            TextView title = (TextView) view.findViewById(R.id.titleView);
            title.setText(item.getName());
        }

        private void bindTitleView(TextView view, HeaderSpinner.Item item) {
            view.setText(item.getName());
        }

    }

    // Hidden with no items, shown but disabled with a single item, enabled otherwise
    public void refreshEnabled() {

        // Example: with 0 items the container is GONE, with 1 it is visible at half alpha and
        // disabled, and with 2 or more it is fully enabled.
        if (adapter.getCount() == 0) {
            setGone();
        } else if (adapter.getCount() == 1) {
            setDisabled();
        } else {
            setEnabled();
        }

    }

    /**
     * The position is passed to the spinner unchecked, so it must lie within the current item
     * count.
     */
    public void setSelection(int i) {
        spinner.setSelection(i);
    }

    /**
     * Matches by `equals` through `indexOf`, so duplicates resolve to the first match. An item not
     * in the list leaves the selection unchanged.
     */
    public void setSelectedItem(V item) {

        int index = items.indexOf(item);

        if (index != -1) {
            spinner.setSelection(index);
        }

    }

    public void setListener(Listener<V> listener) {
        this.listener = listener;
    }

    public void clear() {
        items.clear();
        adapter.notifyDataSetChanged();
    }

    public void addItem(V item) {
        items.add(item);
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces the whole list, converting each datum once in order. The observer refresh runs
     * once, after the loop.
     */
    public <T> void setItems(List<T> data, ItemConverter<T, V> converter) {
        items.clear();

        for (T datum : data) {
            items.add(converter.convert(datum));
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Copies the elements into the owned list, so later changes to `data` do not reach the spinner
     * without another call.
     */
    public void setItems(List<V> data) {
        items.clear();

        for (V datum : data) {
            items.add(datum);
        }

        adapter.notifyDataSetChanged();
    }

    public View getContainer() {
        return container;
    }

    /**
     * `refreshEnabled` is not called here, so the container keeps its layout visibility until the
     * first list change.
     */
    public HeaderSpinner(View view) {
        container = view;
        adapter = new HeaderSpinnerAdapter();
        spinner = initSpinner(view, adapter);
    }

    /**
     * Expects an IcsSpinner with id `spinner` inside the container.
     */
    private IcsSpinner initSpinner(View container, HeaderSpinner<V>.HeaderSpinnerAdapter adapter) {
        IcsSpinner spinner = (IcsSpinner) container.findViewById(R.id.spinner);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(spinnerListener);
        return spinner;
    }

    private boolean hasListener() {
        return listener != null;
    }

    private void setEnabled() {
        container.setVisibility(View.VISIBLE);
        spinner.setAlpha(1f);
        spinner.setEnabled(true);
    }

    private void setDisabled() {
        container.setVisibility(View.VISIBLE);
        spinner.setAlpha(0.5f);
        spinner.setEnabled(false);
    }

    /**
     * Alpha and enabled state are left as they were. `setEnabled` and `setDisabled` reset both
     * when items return.
     */
    private void setGone() {
        container.setVisibility(View.GONE);
    }

}
