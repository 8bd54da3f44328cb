/*
 * Single callback a page fires to ask the pager for the next page.
 */
package com.sydato.android.app.activity.tour;

/**
 * Told when a navigation page asks to move on to the next page.
 */
public interface NavigationPageClickListener {
    void onNextClicked();
}
