/*
 * Keeps one selected position over an Adapter and reports changes to a listener asynchronously.
 * setAdapter and setSelection change selectedPosition, and adapter data changes arrive through
 * dataObserver. Every path ends in the subclass's onSelectionChanged, which is expected to call
 * notifySelectionLater. The posted selectionNotifier compares the current position with the last
 * reported one, so several changes made before it runs collapse into one report.
 */
package com.sydato.android.app.widget.spinner;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * View backed by an Adapter with one selected position. Selection changes are reported to the
 * OnItemSelectedListener after the current event, and only when the position really changed.
 */
public abstract class IcsAdapterView<T extends Adapter> extends FrameLayout {

    public static final int INVALID_POSITION = -1;

    public interface OnItemSelectedListener {
        void onItemSelected(IcsAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(IcsAdapterView<?> parent);
    }

    protected T adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private int selectedPosition = INVALID_POSITION;
    /**
     * Last position handed to the listener. It starts at INVALID_POSITION, so a view that stays
     * empty never reports.
     */
    private int reportedPosition = INVALID_POSITION;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onInvalidated() {
            onDataChanged();
        }
    };

    private final Runnable selectionNotifier = new Runnable() {
        @Override
        public void run() {
            // Example: with 1 reported, selecting 2 and then 1 again before the post runs reports
            // nothing.
            if (reportedPosition == selectedPosition) {
                return;
            }
            // Updated even when no listener is set, so a listener set later hears only the next
            // real change.
            reportedPosition = selectedPosition;
            if (onItemSelectedListener == null) {
                return;
            }
            if (selectedPosition == INVALID_POSITION) {
                onItemSelectedListener.onNothingSelected(IcsAdapterView.this);
            } else {
                // The adapter is not null-checked here. A valid position implies onDataChanged saw
                // a nonzero count.
                onItemSelectedListener.onItemSelected(IcsAdapterView.this, getSelectedView(),
                        selectedPosition, adapter.getItemId(selectedPosition));
            }
        }
    };

    public IcsAdapterView(Context context) {
        super(context);
    }

    public IcsAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IcsAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public T getAdapter() {
        return adapter;
    }

    public void setAdapter(T adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // Reset before onDataChanged so that a new adapter with items starts at position 0, not at
        // the old index.
        selectedPosition = INVALID_POSITION;
        onDataChanged();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    public int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    public void setSelection(int position) {
        // Out-of-range positions are ignored and the selection stays as it was. With no adapter,
        // every position is out of range.
        if (position < 0 || position >= getCount()) {
            return;
        }
        selectedPosition = position;
        onSelectionChanged();
    }

    public abstract View getSelectedView();

    /**
     * Shows the selected item; called after every selection or data change.
     */
    protected abstract void onSelectionChanged();

    private void onDataChanged() {
        // Keeps the selection in range: empty data clears it, an invalid or too-large position
        // becomes 0, and a valid one stays. Example: position 5 with count 3 becomes 0, while
        // position 1 with count 3 stays 1.
        int count = getCount();
        if (count == 0) {
            selectedPosition = INVALID_POSITION;
        } else if (selectedPosition == INVALID_POSITION || selectedPosition >= count) {
            selectedPosition = 0;
        }
        onSelectionChanged();
    }

    protected void notifySelectionLater() {
        // Removing first keeps at most one notifier pending, so a report comes after the current
        // event and at most once per batch of changes.
        removeCallbacks(selectionNotifier);
        post(selectionNotifier);
    }
}
