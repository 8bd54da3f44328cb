/*
 * Sets the toolbar's back (home-as-up) icon and overflow icon from a resource or a drawable, with
 * optional tinting through DrawableUtil.tint. The resource and tint overloads build a drawable and
 * pass it to setBackButtonIcon(activity, drawable) or setOverflowIcon(toolbar, drawable). Those
 * two skip the call when the activity, action bar or toolbar is null.
 */
package com.sydato.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class ActionBarUtil {

    public static void setBackButtonIcon(AppCompatActivity activity, int resId) {
        // The drawable is read through the application context's resources before any null check
        // takes place.
        setBackButtonIcon(activity, activity.getApplicationContext().getResources().getDrawable(resId));
    }

    public static void setBackButtonIcon(AppCompatActivity activity, int resId, int colorResId) {
        setBackButtonIcon(activity,
                DrawableUtil.tint(
                        activity.getApplicationContext().getResources().getDrawable(resId),
                        activity.getApplicationContext().getResources().getColor(colorResId)));
    }

    public static void setBackButtonIcon(AppCompatActivity activity, Drawable drawable, int color) {
        setBackButtonIcon(activity, DrawableUtil.tint(drawable, color));
    }

    public static void setBackButtonIcon(AppCompatActivity activity, Drawable drawable) {
        // Skipped when the activity has no support action bar, for example when no toolbar has
        // been set as one.
        if (activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setHomeAsUpIndicator(drawable);
        }
    }

    public static void setOverflowIcon(Context context, Toolbar toolbar, int resId, int color) {
        setOverflowIcon(toolbar, DrawableUtil.tint(context, resId, color));
    }

    /**
     * Checks the toolbar and context itself and applies the resource untinted, without passing
     * through setOverflowIcon(toolbar, drawable).
     */
    public static void setOverflowIcon(Context context, Toolbar toolbar, int resId) {
        if (toolbar != null && context != null) {
            toolbar.setOverflowIcon(context.getResources().getDrawable(resId));
        }
    }

    public static void setOverflowIcon(Toolbar toolbar, Drawable drawable) {
        if (toolbar != null) {
            toolbar.setOverflowIcon(drawable);
        }
    }
}
