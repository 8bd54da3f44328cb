/*
 * A FragmentResolver provider that hands out a new MenuItemCardHomeFragment each time makeFragment
 * is called.
 */
package com.sydato.android.app.activity.menuitem_card;

import android.support.v4.app.Fragment;

import com.sydato.android.controller.urilauncher.FragmentResolver;

/**
 * Shows the menu-item cards home inside the guide container.
 */
public class MenuItemCardFragmentProvider extends FragmentResolver.BaseProvider {
    @Override
    protected Fragment makeFragment() {
        return new MenuItemCardHomeFragment();
    }
}
