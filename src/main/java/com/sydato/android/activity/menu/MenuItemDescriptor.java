/*
 * Pairs an entry's look with its behaviour; MenuItems calls getMenuItem each time the menu is
 * built and calls action when that entry is chosen.
 */
package com.sydato.android.activity.menu;

/**
 * An options menu entry: what it shows and what it does when chosen.
 */
public interface MenuItemDescriptor {

    /**
     * The entry as it should show now, or null to leave it out of the menu.
     */
    MenuItem getMenuItem();

    void action();
}
