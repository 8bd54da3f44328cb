/*
 * Converts density-independent pixels to pixels and tests screen density, both from the context's
 * display metrics.
 */
package com.sydato.android.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DisplayUtil {

    public static int dpToPx(Context context, int dp) {
        // At density 2.0, 16 dp gives 32 px; fractions are rounded to the nearest pixel.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static boolean isXHighDensityDisplay(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_XHIGH;
    }
}
