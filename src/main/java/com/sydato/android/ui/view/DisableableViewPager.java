/*
 * When scrolling is off, both touch methods return false and the pager ignores swipes. nextPage
 * and previousPage still change the page with a smooth scroll, and they stop at the ends.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off, leaving page changes to nextPage and previousPage.
 */
public class DisableableViewPager extends ViewPager {

    private boolean scrollEnabled = true;

    public DisableableViewPager(Context context) {
        super(context);
    }

    public DisableableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The parent is asked only while scrolling is on, so a disabled pager never takes touches
        // from its children.
        return scrollEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollEnabled && super.onTouchEvent(event);
    }

    public boolean onFirstPage() {
        return getCurrentItem() == 0;
    }

    public boolean onLastPage() {
        // True when there is no adapter, or when it is empty (0 >= -1), so nextPage then does
        // nothing.
        return getAdapter() == null || getCurrentItem() >= getAdapter().getCount() - 1;
    }

    public void nextPage() {
        if (!onLastPage()) {
            setCurrentItem(getCurrentItem() + 1, true);
        }
    }

    public void previousPage() {
        if (!onFirstPage()) {
            setCurrentItem(getCurrentItem() - 1, true);
        }
    }
}
