/*
 * Single callback: given a tag name, its context and attributes, returns true to allow it.
 */
package com.sydato.android.activity;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Decides whether a layout tag is inflated by {@link LayoutInterceptor}.
 */
public interface Filter {

    boolean allow(String name, Context context, AttributeSet attrs);
}
