/*
 * Square image view that tints its image with a colour resource while pressed and removes the tint
 * on release.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import com.sydato.android.R;

public class TintableSquareImageView extends SquareImageView {

    public TintableSquareImageView(Context context) {
        super(context);
    }

    public TintableSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TintableSquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setPressed(boolean pressed) {
        // SRC_ATOP paints the tint only over the image's own opaque pixels, keeping transparent
        // areas clear.
        if (pressed) {
            setColorFilter(getResources().getColor(R.color.tintable_image_view_tint), PorterDuff.Mode.SRC_ATOP);
        }
        else {
            clearColorFilter();
        }
        super.setPressed(pressed);
    }

}
