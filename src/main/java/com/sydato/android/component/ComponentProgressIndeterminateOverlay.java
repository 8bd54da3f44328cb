/*
 * A full-size overlay that fades in and out through ComponentFadingViewGroup, paints a tinted
 * background and holds a centred ComponentProgressIndeterminate built from the same attributes.
 */
package com.sydato.android.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.util.ColorUtil;
import com.sydato.android.util.ViewUtils;

public class ComponentProgressIndeterminateOverlay extends ComponentFadingViewGroup {
    public ComponentProgressIndeterminateOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);

        int backgroundColor;
        float backgroundAlpha;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ComponentProgressIndeterminate);
        try {
            backgroundColor = a.getColor(
                    1,
                    getContext().getResources().getColor(R.color.transparent));
            // Index 2 is a fraction: 0.5 becomes 50 before ColorUtil.percentTo255Scale converts
            // it, and the default alpha of 0 with the default transparent colour gives no visible
            // tint.
            backgroundAlpha = a.getFloat(
                    2,
                    0);
        } finally {
            a.recycle();
        }

        int backgroundColorWithAlpha = ColorUtil.applyAlpha(backgroundColor, ColorUtil.percentTo255Scale((int) (backgroundAlpha * 100)));
        setBackgroundColor(backgroundColorWithAlpha);
        // Being clickable, the overlay takes touches meant for the views beneath it while shown.
        setClickable(true);
        setForegroundGravity(Gravity.CENTER);
        // Passing attrs on lets the spinner read its own tint from index 0 of the same styleable.
        ComponentProgressIndeterminate progressBar = new ComponentProgressIndeterminate(context, attrs);
        progressBar.setVisibility(View.VISIBLE);
        ViewUtils.setUniqueViewId(progressBar);
        addView(progressBar);
    }
}
