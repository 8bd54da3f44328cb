/*
 * Extends ScrollView with a single scroll listener, notified from onScrollChanged with the new
 * vertical offset, and a flag that gates both touch interception and touch handling.
 */
package com.sydato.android.discoverycontainer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that reports its vertical scroll position and can be locked against user scrolling.
 */
public class ObservableScrollView extends ScrollView {

    public interface Listener {
        void onScroll(int scrollY);
    }

    /**
     * Holds at most one listener; setting a new one replaces the old, and null stops
     * notifications.
     */
    private Listener listener;
    /**
     * Starts true, so the view behaves like a plain ScrollView until it is locked.
     */
    private boolean scrollable = true;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** While false, touches neither scroll the view nor get intercepted by it. */
    public void setScrollable(boolean scrollable) {
        // Only touch input is gated; scrollTo and smoothScrollTo still move the view and still
        // notify the listener.
        this.scrollable = scrollable;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            // Only t, the new top offset, is passed on; the horizontal offset and the old values
            // are dropped.
            listener.onScroll(t);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While locked, the super call is skipped and false is returned, so drags stay with child
        // views instead of being taken over for scrolling.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false while locked tells the framework that this view did not consume the
        // event.
        return scrollable && super.onTouchEvent(ev);
    }
}
