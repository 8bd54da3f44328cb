/*
 * Turns the pager's scroll-state changes into one onScrollIdle callback for subclasses, fired each
 * time the state returns to idle.
 */
package com.sydato.android.util;

import android.support.v4.view.ViewPager;

/**
 * Page listener that reports when a scroll or fling has come to rest.
 */
public abstract class IdleScrollPagerListener extends ViewPager.SimpleOnPageChangeListener {

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            onScrollIdle();
        }
    }

    protected abstract void onScrollIdle();
}
