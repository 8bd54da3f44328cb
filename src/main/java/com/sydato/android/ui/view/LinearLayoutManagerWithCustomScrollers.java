/*
 * Replaces the layout manager's smooth scroll with one that stops when the target row's top meets
 * the list's top. jumpToPosition uses that smooth scroll; snapToPosition moves there at once.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

/**
 * LinearLayoutManager whose scrolls bring the target row to the top of the list.
 */
public class LinearLayoutManagerWithCustomScrollers extends LinearLayoutManager {

    private final Context context;

    public LinearLayoutManagerWithCustomScrollers(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Smoothly scrolls until the row at position is the first visible one.
     */
    public void jumpToPosition(RecyclerView recyclerView, Integer position) {
        // A null or negative position is ignored without scrolling.
        if (position == null || position < 0) {
            return;
        }
        smoothScrollToPosition(recyclerView, null, position);
    }

    /**
     * Moves the row at position to the top at once, without animation.
     */
    public void snapToPosition(int position) {
        // An offset of 0 puts the row's top at the list's top.
        scrollToPositionWithOffset(position, 0);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(context) {
            @Override
            protected int getVerticalSnapPreference() {
                // SNAP_TO_START stops the scroll with the target row aligned to the top, not just
                // brought into view.
                return SNAP_TO_START;
            }

            @Override
            public android.graphics.PointF computeScrollVectorForPosition(int targetPosition) {
                // Gives the scroller its direction from this layout manager.
                return LinearLayoutManagerWithCustomScrollers.this.computeScrollVectorForPosition(targetPosition);
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
