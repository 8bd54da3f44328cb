/*
 * Lays out one child view per item of a ListAdapter inside a linear layout, like a ListView
 * without scrolling. setAdapter and every change reported through the data observer rebuild the
 * children in setupChildren, reusing the child at the same position when its stored view type
 * matches the adapter's. Clicks on enabled items go to an OnItemClickListener, and an optional
 * empty view replaces the layout while there are no items. The divider thickness applies along the
 * current orientation.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.sydato.android.R;

public class AdapterLinearLayout extends IcsLinearLayout {
    /**
     * Attribute array read in the constructor; the two index constants below are positions in this
     * array and must follow its order.
     */
    private static final int[] R_styleable_LinearListView = {android.R.attr.entries, R.attr.dividerThickness};
    private static final int LinearListView_entries = 0;
    private static final int LinearListView_dividerThickness = 1;

    /**
     * Key under which setViewType stores each child's adapter view type as a tag.
     */
    private static final int VIEW_TYPE = "VIEW_TYPE".hashCode();

    public static interface OnItemClickListener {
        void onItemClick(AdapterLinearLayout parent, View view, int position, long id);
    }

    private ListAdapter mAdapter;
    private boolean mAreAllItemsSelectable;
    private View mEmptyView;
    private OnItemClickListener mOnItemClickListener;

    public AdapterLinearLayout(Context context) {
        this(context, null);
    }

    public AdapterLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray arr = context.obtainStyledAttributes(attrs,
                R_styleable_LinearListView);
        int mDividerThickness = arr.getDimensionPixelSize(
                LinearListView_dividerThickness, 0);
        if (mDividerThickness != 0) {
            setDividerThickness(mDividerThickness);
        }
        CharSequence[] entries = arr.getTextArray(LinearListView_entries);
        if (entries != null) {
            setAdapter(new ArrayAdapter<CharSequence>(context,
                    android.R.layout.simple_list_item_1, entries));
        }
        arr.recycle();
    }

    /**
     * Swapping the divider height and width on an orientation change keeps the thickness between
     * items, so a vertical layout with a height of 4 becomes a horizontal one with a width of 4.
     */
    @Override
    public void setOrientation(int orientation) {
        if (orientation != getOrientation()) {
            int tmp = mDividerHeight;
            mDividerHeight = mDividerWidth;
            mDividerWidth = tmp;
        }
        super.setOrientation(orientation);
    }

    public void setDividerThickness(int mDividerThickness) {
        if (getOrientation() == VERTICAL) {
            mDividerHeight = mDividerThickness;
        } else {
            mDividerWidth = mDividerThickness;
        }
        requestLayout();
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
            // This is cached once per adapter and not refreshed on data changes; when it is true,
            // every child is clickable regardless of isEnabled.
            mAreAllItemsSelectable = mAdapter.areAllItemsEnabled();
        }
        setupChildren();
    }

    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            setupChildren();
        }

        @Override
        public void onInvalidated() {
            setupChildren();
        }
    };

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public final OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    /**
     * Lets callers fire an item click with the click sound; it returns false and does nothing when
     * no listener is set.
     */
    public boolean performItemClick(View view, int position, long id) {
        boolean result = false;
        if (mOnItemClickListener != null) {
            playSoundEffect(SoundEffectConstants.CLICK);
            mOnItemClickListener.onItemClick(this, view, position, id);
            result = true;
        }
        return result;
    }

    private class InternalOnClickListener implements View.OnClickListener {
        int mPosition;

        public InternalOnClickListener(int position) {
            super();
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // The position is fixed when setupChildren builds the child, while the id is read from
            // the adapter at click time.
            if (mOnItemClickListener != null && mAdapter != null) {
                mOnItemClickListener.onItemClick(AdapterLinearLayout.this, v,
                        mPosition, mAdapter.getItemId(mPosition));
            }
        }
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        ListAdapter adapter = getAdapter();
        final boolean empty = ((adapter == null) || adapter.isEmpty());
        updateEmptyStatus(empty);
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    /**
     * The layout is hidden only when there are no items and an empty view exists; in every other
     * case it is visible.
     */
    private void updateEmptyStatus(boolean empty) {
        if (empty) {
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.VISIBLE);
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
            }
        } else {
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.GONE);
            }
            setVisibility(View.VISIBLE);
        }

    }

    private void setupChildren() {
        updateEmptyStatus((mAdapter == null) || mAdapter.isEmpty());
        if (mAdapter == null) {
            return;
        }

        // Trimming surplus children first means getChildAt in the loop below returns either a
        // child to rebind or null for a position that needs a new view.
        removeExtraViews();

        for (int i = 0; i < mAdapter.getCount(); i++) {
            View existingView = getChildAt(i);
            int existingViewType = getViewType(existingView);
            int expectedViewType = mAdapter.getItemViewType(i);
            // A child is offered to getView for reuse only when its tagged type equals the item's
            // type; untagged or missing children read as -1 and get a fresh view.
            View convertView = existingViewType == expectedViewType ? existingView : null;
            View updatedView = mAdapter.getView(i, convertView, this);
            // A null view from the adapter leaves any child at this index as it was.
            if (updatedView == null) {
                continue;
            } else {
                setViewType(updatedView, expectedViewType);
            }

            if (mAreAllItemsSelectable || mAdapter.isEnabled(i)) {
                updatedView.setOnClickListener(new InternalOnClickListener(i));
            } else {
                updatedView.setOnClickListener(null);
            }

            // When the adapter returns a different view, the old child is removed before the new
            // one is inserted at the same index, so child indices stay aligned with adapter
            // positions.
            if (existingView != updatedView) {
                if (existingView != null) {
                    removeView(existingView);
                }
                addViewInLayout(updatedView, i, updatedView.getLayoutParams(), true);
            }
        }

        // addViewInLayout does not request a layout itself, so this single request covers all the
        // insertions.
        requestLayout();
    }

    private void removeExtraViews() {
        // Example: 5 children and 3 items remove the children at indices 0 and 1, leaving the last
        // three to be rebound to positions 0 to 2.
        while (mAdapter.getCount() < getChildCount()) {
            removeViewAt(0);
        }
    }

    private void setViewType(View v, int type) {
        v.setTag(VIEW_TYPE, type);
    }

    private int getViewType(View v) {
        Integer result = null;
        if (v != null) {
            result = (Integer) v.getTag(VIEW_TYPE);
        }
        return result == null ? -1 : result;
    }
}
