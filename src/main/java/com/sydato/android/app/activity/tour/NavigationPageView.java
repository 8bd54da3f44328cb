/*
 * Contract between the navigation pager and its pages: two selection callbacks, plus a listener
 * through which a page asks to advance.
 */
package com.sydato.android.app.activity.tour;

/**
 * A page of the tour navigation pager (en-route, stop or conclusion).
 */
public interface NavigationPageView {

    /** The pager has made this page the current one. */
    void onPageSelected();

    /** The pager is about to leave this page for the next one. */
    void onNextPage();

    void setNavigationPageClickListener(NavigationPageClickListener listener);
}
