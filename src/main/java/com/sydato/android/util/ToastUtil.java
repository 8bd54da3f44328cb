/*
 * Shows short toasts, centred or at the bottom, from a string resource or from text; the resource
 * overloads resolve the text and delegate.
 */
package com.sydato.android.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

    public static void showToastCenter(Context context, int stringRes) {
        showToastCenter(context, context.getString(stringRes));
    }

    public static void showToastCenter(Context context, String message) {
        show(context, message, Gravity.CENTER);
    }

    public static void showToastBottom(Context context, int stringRes) {
        showToastBottom(context, context.getString(stringRes));
    }

    public static void showToastBottom(Context context, String message) {
        show(context, message, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    private static void show(Context context, String message, int gravity) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // Bottom requests keep the toast's default placement and its own offset; only other
        // gravities, here centre, are set, with zero offsets.
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) != Gravity.BOTTOM) {
            toast.setGravity(gravity, 0, 0);
        }
        toast.show();
    }
}
