/*
 * Shows the adapter's view for the selected position as its only child, and on click opens a modal
 * ListPopupWindow listing the adapter's drop-down views. The popup reads through dropDownAdapter,
 * which forwards to whichever adapter is current, so setAdapter needs no popup change. Picking a
 * row calls setSelection and closes the popup.
 */
package com.sydato.android.app.widget.spinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;
import android.widget.SpinnerAdapter;

/**
 * Spinner that shows the selected item's view and, when tapped, a drop-down of all items built
 * from the adapter's drop-down views.
 */
public class IcsSpinner extends IcsAdapterView<SpinnerAdapter> implements View.OnClickListener {

    private final ListPopupWindow popup;
    private View selectedView;

    /**
     * Counts through IcsSpinner.getCount, so it reports 0 when there is no adapter. The other
     * methods assume an adapter, which holds whenever the count is above 0.
     */
    private final BaseAdapter dropDownAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return IcsSpinner.this.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return adapter.getDropDownView(position, convertView, parent);
        }
    };

    public IcsSpinner(Context context) {
        // Passes a null AttributeSet so both constructors share the popup setup.
        this(context, null);
    }

    public IcsSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        popup = new ListPopupWindow(context);
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setAdapter(dropDownAdapter);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelection(position);
                popup.dismiss();
            }
        });
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A disabled or empty spinner does not open the popup.
        if (isEnabled() && getCount() > 0) {
            popup.show();
        }
    }

    @Override
    public View getSelectedView() {
        return selectedView;
    }

    @Override
    protected void onSelectionChanged() {
        int position = getSelectedItemPosition();
        // The current child is passed as convertView so the adapter may reuse it. The child is
        // replaced only when a different view comes back, and INVALID_POSITION leaves no child.
        View view = position == INVALID_POSITION ? null : adapter.getView(position, selectedView, this);
        if (view != selectedView) {
            removeAllViews();
            if (view != null) {
                addView(view);
            }
            selectedView = view;
        }
        // Refreshes the popup's list after every selection or data change, then queues the
        // listener report.
        dropDownAdapter.notifyDataSetChanged();
        notifySelectionLater();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) {
            popup.dismiss();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Closes the popup before detaching, since its anchor is this view.
        popup.dismiss();
        super.onDetachedFromWindow();
    }
}
