/*
 * Sets and tints menu icons, resolving resource ids through a context and skipping the work when
 * the context, item, menu or drawable is null. Tinting passes the item's current icon through
 * DrawableUtil.tint and sets the result back as the icon.
 */
package com.sydato.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

public class MenuUtil {

    public static void setIcon(Context context, MenuItem menuItem, int menuItemResId) {
        if (context != null) {
            Resources resources = context.getResources();
            Drawable drawable = resources.getDrawable(menuItemResId);
            MenuUtil.setIcon(menuItem, drawable);
        }
    }

    public static void setIcon(MenuItem menuItem, Drawable drawable) {
        if (menuItem != null && drawable != null) {
            menuItem.setIcon(drawable);
        }
    }

    /**
     * Expects a non-null context; colorId is a color resource id that is resolved to a color value
     * before tinting.
     */
    public static void tintIcon(Context context, MenuItem menuItem, int colorId) {
        Resources resources = context.getResources();
        tintIcon(menuItem, resources.getColor(colorId));
    }

    public static void tintIcon(final MenuItem menuItem, int color) {

        if (menuItem != null) {
            Drawable drawable = menuItem.getIcon();
            drawable = DrawableUtil.tint(drawable, color);
            menuItem.setIcon(drawable);
        }
    }

    public static void tintAllIcons(Context context, Menu menu, int colorResId) {
        if (context != null) {
            Resources resources = context.getResources();
            MenuUtil.tintAllIcons(menu, resources.getColor(colorResId));
        }
    }

    public static void tintAllIcons(Menu menu, int color) {
        if (menu != null) {
            // Only the menu's direct items are visited; items inside submenus are not reached by
            // this loop.
            for (int i=0; i < menu.size(); i++) {
                MenuUtil.tintIcon(menu.getItem(i), color);
            }
        }
    }
}
