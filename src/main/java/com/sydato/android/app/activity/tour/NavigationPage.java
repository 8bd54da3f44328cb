/*
 * Immutable pair of a page's data and its page type; the type decides what kind of object data
 * holds.
 */
package com.sydato.android.app.activity.tour;

/**
 * One entry of the navigation pager: its data (a stop, or the tour for the conclusion) and its
 * page type (NavigationPagerAdapter.PAGE_ENROUTE, PAGE_STOP or PAGE_CONCLUSION).
 */
public class NavigationPage<T> {
    public final T data;
    public final int type;

    public NavigationPage(T data, int type) {
        this.data = data;
        this.type = type;
    }
}
