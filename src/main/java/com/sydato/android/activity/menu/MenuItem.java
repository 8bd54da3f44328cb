/*
 * Immutable value describing an options menu entry; addTo copies it into a real platform menu
 * entry, so one instance can be added again each time the menu is rebuilt.
 */
package com.sydato.android.activity.menu;

import android.support.v4.view.MenuItemCompat;
import android.view.Menu;

/**
 * What an options menu entry shows: id, title and icon resources, action bar placement and
 * whether it can be chosen.
 */
public class MenuItem {

    public final int id;
    public final int title;
    public final int icon;
    public final int showAsAction;
    public final boolean enabled;

    public MenuItem(int id, int title) {
        // The short form has no icon, keeps the entry in the overflow and leaves it enabled.
        this(id, title, 0, MenuItemCompat.SHOW_AS_ACTION_NEVER, true);
    }

    public MenuItem(int id, int title, int icon, int showAsAction, boolean enabled) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.showAsAction = showAsAction;
        this.enabled = enabled;
    }

    /**
     * Adds the entry to the menu at the given order; an icon of 0 means none.
     */
    public android.view.MenuItem addTo(Menu menu, int order) {
        // Menu.NONE puts the entry in no group; the order sorts it among entries added by other
        // descriptors.
        android.view.MenuItem item = menu.add(Menu.NONE, id, order, title);
        if (icon != 0) {
            item.setIcon(icon);
        }
        MenuItemCompat.setShowAsAction(item, showAsAction);
        item.setEnabled(enabled);
        return item;
    }
}
