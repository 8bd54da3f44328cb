/*
 * A progress spinner that is always indeterminate, tinted with a colour from its styleable
 * attributes (index 0, defaulting to app_bgd_icon_primary) and centred at wrap-content size when
 * placed in a FrameLayout.
 */
package com.sydato.android.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.sydato.android.R;

public class ComponentProgressIndeterminate extends ProgressBar {
    public ComponentProgressIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);

        int colorPrimary;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ComponentProgressIndeterminate);
        try {
            colorPrimary = a.getColor(
                    0,
                    getContext().getResources().getColor(R.color.app_bgd_icon_primary));
        } finally {
            a.recycle();
        }

        // Being clickable, the spinner takes touches on its own area.
        setClickable(true);
        setIndeterminate(true);
        // SRC_ATOP keeps the drawable's shape and alpha but replaces its colour with the tint.
        getIndeterminateDrawable().setColorFilter(colorPrimary, PorterDuff.Mode.SRC_ATOP);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        setLayoutParams(lp);
    }
}
