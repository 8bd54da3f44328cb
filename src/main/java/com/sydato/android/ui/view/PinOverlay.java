/*
 * Overlay that stores one selected point, in bitmap fractions, together with a value of type V. It
 * draws the drawable registered for type 0 at that point. Setting or clearing the selection asks
 * for a redraw.
 */
package com.sydato.android.ui.view;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

/**
 * Draws a pin with its tip on the selected point; nothing while no point is selected.
 */
public class PinOverlay<V> extends OverlayView.Overlay {

    private final SparseArray<Drawable> pins = new SparseArray<>();
    private PointF selectedPoint;
    private V selectedValue;

    /**
     * Pin drawable for a pin type; type 0 marks the selection.
     */
    public void setPinDrawable(int type, Drawable drawable) {
        pins.put(type, drawable);
        invalidate();
    }

    public void setSelected(PointF point, V value) {
        // Copies the point, so later changes to the caller's PointF do not move the pin.
        selectedPoint = new PointF(point.x, point.y);
        selectedValue = value;
        invalidate();
    }

    public void setSelected(float x, float y, V value) {
        setSelected(new PointF(x, y), value);
    }

    public void clearSelected() {
        selectedPoint = null;
        selectedValue = null;
        invalidate();
    }

    public V getSelected() {
        return selectedValue;
    }

    @Override
    protected void draw(Canvas canvas, RectF bitmapRect) {
        Drawable pin = pins.get(0);
        // Even with a selection, nothing is drawn until a type-0 drawable is registered.
        if (selectedPoint == null || pin == null) {
            return;
        }
        // Converts fractions to view pixels. Example: x 0.25 on a bitmap at left 40 with width 800
        // gives 240.
        int x = (int) (bitmapRect.left + selectedPoint.x * bitmapRect.width());
        int y = (int) (bitmapRect.top + selectedPoint.y * bitmapRect.height());
        int width = pin.getIntrinsicWidth();
        int height = pin.getIntrinsicHeight();
        // Centres the pin horizontally and puts its bottom edge on the point. With width 21 at x
        // 240, the bounds run from 230 to 251, so odd widths keep every pixel.
        pin.setBounds(x - width / 2, y - height, x + width - width / 2, y);
        pin.draw(canvas);
    }
}
