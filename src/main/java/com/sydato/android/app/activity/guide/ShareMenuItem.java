/*
 * Base for menu entries that share something: each tap asks the subclass for a fresh Shareable and
 * hands it to a new Sharer bound to the activity.
 */
package com.sydato.android.app.activity.guide;

import android.app.Activity;

import com.sydato.android.activity.menu.MenuItemDescriptor;
import com.sydato.android.controller.Sharer;

/**
 * Menu entry that shares what getShareable returns through the system share sheet.
 */
public abstract class ShareMenuItem implements MenuItemDescriptor {

    protected final Activity activity;

    protected ShareMenuItem(Activity activity) {
        this.activity = activity;
    }

    protected abstract Sharer.Shareable getShareable();

    @Override
    public void action() {
        new Sharer(activity).share(getShareable());
    }
}
