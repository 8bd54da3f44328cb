/*
 * A DrawerLayout that keeps at most one Listener registered as its drawer listener. The back key
 * goes to that listener before the drawer's own handling. An IllegalArgumentException raised while
 * intercepting touches is treated as not intercepting.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * DrawerLayout that lets a listener handle the back key first, and that ignores the
 * multi-touch IllegalArgumentException some DrawerLayout versions throw while intercepting.
 */
public class HackyDrawerLayout extends DrawerLayout {

    public interface Listener extends DrawerListener {
        /** Returns true when the back press was handled. */
        boolean onBackPressed(HackyDrawerLayout v);
    }

    private Listener listener;

    public HackyDrawerLayout(Context context) {
        super(context);
    }

    public HackyDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HackyDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(Listener listener) {
        if (this.listener != null) {
            // The old listener is removed first, so swapping listeners never leaves two
            // registered.
            removeDrawerListener(this.listener);
        }
        this.listener = listener;
        if (listener != null) {
            addDrawerListener(listener);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false lets the touch go on to the children instead of ending the app with
            // the exception.
            return false;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Runs on key up only, and the drawer's own handling runs only if the listener returns
        // false.
        if (keyCode == KeyEvent.KEYCODE_BACK && listener != null && listener.onBackPressed(this)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
