/*
 * Horizontal row container. onMeasure measures every child, then splits the items (every child
 * except the overflow marker) into visible and hidden lists. onLayout reads those lists to place
 * views from left to right, so it depends on the measure that ran before it. Until doOverflow is
 * called, every child is laid out, the last one included. After that, the subclass hook onOverflow
 * runs during measuring whenever the number of hidden items changes, and it may change the marker,
 * which is then measured again.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out in one row. Once doOverflow has been called, the last child is an
 * overflow marker: children that do not fit are hidden, the marker is shown after the visible
 * ones, and onOverflow reports the split.
 */
public abstract class OverflowLayout extends ViewGroup {

    private boolean overflowEnabled;
    private final List<View> visible = new ArrayList<>();
    private final List<View> hidden = new ArrayList<>();
    private int reportedHidden = -1;

    public OverflowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract void onOverflow(View overflow, List<View> visible, List<View> hidden);

    /**
     * Treats the last child as the overflow marker from now on.
     */
    public void doOverflow() {
        overflowEnabled = true;
        // Resets the last reported count so the next measure calls onOverflow even if the split
        // has not changed.
        reportedHidden = -1;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width left for children after padding. An unspecified width counts as unlimited, so
        // every item fits.
        int available = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int count = getChildCount();
        View overflow = overflowEnabled && count > 0 ? getChildAt(count - 1) : null;
        int itemCount = overflow == null ? count : count - 1;

        for (int i = 0; i < count; i++) {
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
        }

        visible.clear();
        hidden.clear();
        int used = 0;
        for (int i = 0; i < itemCount; i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            // Room for the marker is kept unless this is the last item.
            int reserve = overflow != null && i < itemCount - 1 ? overflow.getMeasuredWidth() : 0;
            // Once one item is hidden, every later item is hidden too, so the visible items stay a
            // prefix in child order. Example: width 300, marker 40, items 100, 100, 120: the first
            // two fit (140, 240), the last needs 320 and is hidden, and the marker brings the
            // width used to 240.
            if (hidden.isEmpty() && used + width + reserve <= available) {
                visible.add(child);
                used += width;
            } else if (hidden.isEmpty() && i == itemCount - 1 && used + width <= available) {
                visible.add(child);
                used += width;
            } else {
                hidden.add(child);
            }
        }

        // Called only when the hidden count changes, not on every measure. The callback gets
        // copies, so changing them leaves the layout's lists alone.
        if (overflow != null && hidden.size() != reportedHidden) {
            reportedHidden = hidden.size();
            onOverflow(overflow, new ArrayList<>(visible), new ArrayList<>(hidden));
            // The marker is measured again because onOverflow may have changed its content.
            measureChild(overflow, widthMeasureSpec, heightMeasureSpec);
        }

        int height = 0;
        for (View child : visible) {
            height = Math.max(height, child.getMeasuredHeight());
        }
        // The marker adds width and height only when at least one item is hidden.
        if (overflow != null && !hidden.isEmpty()) {
            used += overflow.getMeasuredWidth();
            height = Math.max(height, overflow.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(used + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        int top = getPaddingTop();
        int count = getChildCount();
        View overflow = overflowEnabled && count > 0 ? getChildAt(count - 1) : null;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Hidden items, and a marker with nothing to show, get an empty rectangle at the
            // origin. They stay children but take no space.
            boolean shown = visible.contains(child) || (child == overflow && !hidden.isEmpty());
            // Before doOverflow, every child, the marker included, is placed in the row.
            if (!overflowEnabled) {
                shown = true;
            }
            if (shown) {
                child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                x += child.getMeasuredWidth();
            } else {
                child.layout(0, 0, 0, 0);
            }
        }
    }
}
