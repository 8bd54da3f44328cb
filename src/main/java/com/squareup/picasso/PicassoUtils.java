/*
 * Works from inside Picasso's package to clear its memory cache when one is set and to take the
 * bitmap from Picasso drawables, returning null otherwise.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class PicassoUtils {
    public static void clearMemoryCache(Picasso picasso) {
        if (picasso.cache != null) {
            picasso.cache.clear();
        }
    }

    public static Bitmap getPicassoBitmap(Drawable drawable) {
        if (drawable instanceof PicassoDrawable) {
            return ((PicassoDrawable) drawable).getBitmap();
        }
        return null;
    }
}
