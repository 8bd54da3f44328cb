/*
 * Reads android:divider from XML and draws it between visible children, before each child that has
 * a visible child ahead of it. The divider's size is the drawable's intrinsic size, and measuring
 * makes room for it by setting the child's leading margin. onDraw then paints the divider into
 * that margin, across the layout's padded width or height.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * LinearLayout that draws its divider drawable between visible children with a size of its own
 * (mDividerWidth across, mDividerHeight down), independent of the drawable's intrinsic size.
 */
public class IcsLinearLayout extends LinearLayout {

    /**
     * Single-attribute style array, so the divider is read at index 0.
     */
    private static final int[] ATTRS = {android.R.attr.divider};

    private Drawable mDivider;
    protected int mDividerWidth;
    protected int mDividerHeight;

    public IcsLinearLayout(Context context) {
        this(context, null);
    }

    public IcsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        setDividerDrawable(a.getDrawable(0));
        a.recycle();
    }

    @Override
    public void setDividerDrawable(Drawable divider) {
        // Setting the same drawable again does nothing, not even a new layout.
        if (divider == mDivider) {
            return;
        }
        mDivider = divider;
        if (divider != null) {
            mDividerWidth = divider.getIntrinsicWidth();
            mDividerHeight = divider.getIntrinsicHeight();
        } else {
            mDividerWidth = 0;
            mDividerHeight = 0;
        }
        // With no divider, onDraw is skipped altogether.
        setWillNotDraw(divider == null);
        requestLayout();
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        int index = indexOfChild(child);
        LayoutParams params = (LayoutParams) child.getLayoutParams();
        if (mDivider != null && hasDividerBefore(index)) {
            // The divider's room is taken from the child's leading margin.
            if (getOrientation() == VERTICAL) {
                // This replaces any top or left margin from the child's layout params.
                params.topMargin = mDividerHeight;
            } else {
                params.leftMargin = mDividerWidth;
            }
        }
        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDivider != null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE || !hasDividerBefore(i)) {
                    continue;
                }
                LayoutParams params = (LayoutParams) child.getLayoutParams();
                if (getOrientation() == VERTICAL) {
                    // The divider is drawn at the top of the margin that measuring reserved for
                    // it.
                    int top = child.getTop() - params.topMargin;
                    mDivider.setBounds(getPaddingLeft(), top, getWidth() - getPaddingRight(), top + mDividerHeight);
                } else {
                    int left = child.getLeft() - params.leftMargin;
                    mDivider.setBounds(left, getPaddingTop(), left + mDividerWidth, getHeight() - getPaddingBottom());
                }
                mDivider.draw(canvas);
            }
        }
        super.onDraw(canvas);
    }

    /**
     * True when any earlier child is not GONE. For children A (gone), B and C, B gets no divider
     * and C does.
     */
    private boolean hasDividerBefore(int index) {
        for (int i = index - 1; i >= 0; i--) {
            if (getChildAt(i).getVisibility() != GONE) {
                return true;
            }
        }
        return false;
    }
}
