/*
 * An ImageView that drops the layout request the base class makes when the image changes; the
 * view's size must not depend on the image.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView for views of fixed size: changing the image does not request a new layout, which
 * keeps swapping images in a pager cheap.
 */
public class ImageViewFastBitmap extends ImageView {

    /**
     * True only while setImageDrawable runs, so requests from anywhere else still go through.
     */
    private boolean settingImage;

    public ImageViewFastBitmap(Context context) {
        super(context);
    }

    public ImageViewFastBitmap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewFastBitmap(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        settingImage = true;
        super.setImageDrawable(drawable);
        settingImage = false;
    }

    @Override
    public void requestLayout() {
        // Requests made during setImageDrawable are ignored; the new image is drawn within the
        // current bounds.
        if (!settingImage) {
            super.requestLayout();
        }
    }
}
