/*
 * Bridges the schedule ViewPager to its container fragment: the pager calls onPageSelected on this
 * listener, and it passes the position straight through.
 */
package com.sydato.android.controller;

import android.support.v4.view.ViewPager;

import com.sydato.android.app.fragment.ScheduleContainerFragment;

/**
 * Tells the schedule container which day page the user swiped to.
 */
public class SchedulePagerListener extends ViewPager.SimpleOnPageChangeListener {

    /**
     * The container this listener reports to, fixed when the listener is built.
     */
    private final ScheduleContainerFragment fragment;

    public SchedulePagerListener(ScheduleContainerFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Only page selection is forwarded; scroll and state changes keep the empty defaults of
     * SimpleOnPageChangeListener.
     */
    @Override
    public void onPageSelected(int position) {
        fragment.onPageSelected(position);
    }
}
