/*
 * Colours drawables by putting a colour filter on a mutated instance, with a variant that loads
 * both the drawable and the colour from resources.
 */
package com.sydato.android.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Tints drawables with a colour filter on a mutated copy, so the shared resource stays untinted.
 */
public class DrawableUtil {

    /** A null drawable gives null. */
    public static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) return null;
        Drawable tinted = drawable.mutate();
        // SRC_IN keeps the drawable's alpha shape and replaces every visible pixel with color.
        tinted.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return tinted;
    }

    /** Tints drawable resource drawableRes with colour resource colorRes. */
    public static Drawable tint(Context context, int drawableRes, int colorRes) {
        return tint(ContextCompat.getDrawable(context, drawableRes), ContextCompat.getColor(context, colorRes));
    }
}
