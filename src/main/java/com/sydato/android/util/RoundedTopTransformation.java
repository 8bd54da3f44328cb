/*
 * Draws like its parent but squares off the bottom corners by painting a plain rectangle over the
 * lower part of the area.
 */
package com.sydato.android.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Rounds only the two top corners; the bottom edge stays square.
 */
public class RoundedTopTransformation extends RoundedTransformation {

    public RoundedTopTransformation(int radius, int margin) {
        super(radius, margin);
    }

    @Override
    protected void draw(Canvas canvas, RectF area, Paint paint) {
        // With radius 10 and an area from top 0 to bottom 100, the square part spans 10 to 100 and
        // covers both rounded bottom corners; min keeps it inside an area shorter than the radius.
        canvas.drawRoundRect(area, radius, radius, paint);
        // cover the rounded bottom corners with a plain rectangle over the lower part
        canvas.drawRect(area.left, Math.min(area.bottom, area.top + radius), area.right, area.bottom, paint);
    }

    @Override
    public String key() {
        // A distinct key keeps Picasso's cache from mixing these bitmaps with fully rounded ones
        // of the same radius and margin.
        return "roundedTop(" + radius + "," + margin + ")";
    }
}
