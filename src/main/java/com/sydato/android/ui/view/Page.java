/*
 * Contract for one pager page, whose view is built on demand through inflate.
 */
package com.sydato.android.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page of a ViewPagerAdapter; builds its view when the pager instantiates it.
 */
public interface Page {
    View inflate(LayoutInflater inflater, ViewGroup container);
}
