/*
 * Immutable description of the guide action bar's content. Its three values are fixed at
 * construction and read directly as public fields.
 */
package com.sydato.android.model;

import android.support.v7.app.ActionBar;

import com.sydato.android.ui.view.ImageSource;

/**
 * What the guide action bar shows: an icon (null hides it), a title (null hides it) and the
 * navigation mode.
 */
public class TitleViewItem {
    public final ImageSource<ActionBar> icon;
    public final String title;
    public final int actionBarNavMode;

    public TitleViewItem(ImageSource<ActionBar> icon, String title, int actionBarNavMode) {
        this.icon = icon;
        this.title = title;
        this.actionBarNavMode = actionBarNavMode;
    }
}
