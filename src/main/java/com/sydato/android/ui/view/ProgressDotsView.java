/*
 * Highlights one of three dot images by recoloring them: the dot whose id matches gets
 * selectedColor and the other two get defaultColor. The dot views are looked up in
 * onFinishInflate, so setDotColor only works after inflation. An id that matches none of the three
 * dots changes nothing.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sydato.android.R;

public class ProgressDotsView extends LinearLayout {

    private ImageView firstDotView;
    private ImageView secondDotView;
    private ImageView thirdDotView;

    public ProgressDotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDotColor(int activeDotId, int selectedColor, int defaultColor) {
        if (activeDotId == R.id.dot1) {
            setColor(firstDotView, selectedColor);
            setColor(secondDotView, defaultColor);
            setColor(thirdDotView, defaultColor);
        } else if (activeDotId == R.id.dot2) {
            setColor(firstDotView, defaultColor);
            setColor(secondDotView, selectedColor);
            setColor(thirdDotView, defaultColor);
        } else if (activeDotId == R.id.dot3) {
            setColor(firstDotView, defaultColor);
            setColor(secondDotView, defaultColor);
            setColor(thirdDotView, selectedColor);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        firstDotView = (ImageView) findViewById(R.id.dot1);
        secondDotView = (ImageView) findViewById(R.id.dot2);
        thirdDotView = (ImageView) findViewById(R.id.dot3);
    }

    private void setColor(ImageView view, int color) {
        GradientDrawable background = null;
        try {
            // Only GradientDrawable images can be recolored. Any other drawable type throws, the
            // exception is caught, and the view is left unchanged; a null drawable casts to null
            // and is skipped.
            background = ((GradientDrawable) view.getDrawable());
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        }

        if (background != null) {
            background.setColor(color);
        }
    }
}
