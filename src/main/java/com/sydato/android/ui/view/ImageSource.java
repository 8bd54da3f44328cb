/*
 * Puts an image onto a target of type T.
 */
package com.sydato.android.ui.view;

/**
 * Something that can put an image onto a target (an ImageView, an ActionBar, ...).
 */
public interface ImageSource<T> {
    void set(T target);
}
