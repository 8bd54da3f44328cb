/*
 * Overlay holding a list of target rectangles in bitmap fractions and a list of highlighted ones.
 * onTap collects every target that contains the tap, makes them the highlighted set, and tells the
 * listener whether there were none, one or several. draw paints the highlighted list, so a miss
 * also clears the highlight.
 */
package com.sydato.android.ui.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Tappable rectangles (in image fractions). A tap reports the rectangles under it, topmost
 * (last added) first, or a miss; rectangles set as hit are drawn highlighted.
 */
public class TargetOverlay<T extends RectF> extends OverlayView.Overlay {

    public interface TargetListener<T> {
        void onHit(T value);

        void onMultiHit(List<T> values);

        void onMiss();
    }

    private final List<T> targets = new ArrayList<>();
    private final List<T> hits = new ArrayList<>();
    private final Paint hitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF drawRect = new RectF();
    private TargetListener<T> listener;

    public TargetOverlay() {
        // Translucent black fill laid over the hit targets.
        hitPaint.setColor(Color.argb(64, 0, 0, 0));
    }

    public void setTargetListener(TargetListener<T> listener) {
        this.listener = listener;
    }

    public void addTarget(T target) {
        // No redraw is asked for, because only hits are painted.
        targets.add(target);
    }

    public void setHit(List<T> hit) {
        hits.clear();
        hits.addAll(hit);
        invalidate();
    }

    /**
     * Releases the targets and highlights held for drawing.
     */
    public void recycleBitmap() {
        targets.clear();
        hits.clear();
    }

    @Override
    protected boolean onTap(float x, float y) {
        List<T> found = new ArrayList<>();
        for (int i = targets.size() - 1; i >= 0; i--) {
            // RectF.contains includes the left and top edges but not the right and bottom ones,
            // and an empty rectangle never contains a point.
            if (targets.get(i).contains(x, y)) {
                found.add(targets.get(i));
            }
        }
        setHit(found);
        if (listener != null) {
            if (found.isEmpty()) {
                listener.onMiss();
            } else if (found.size() == 1) {
                listener.onHit(found.get(0));
            } else {
                listener.onMultiHit(found);
            }
        }
        // Returning true stops lower overlays from seeing the tap; after a miss they still get it.
        return !found.isEmpty();
    }

    @Override
    protected void draw(Canvas canvas, RectF bitmapRect) {
        for (T hit : hits) {
            // Reverses the tap conversion. Example: a target with left 0.5 on a bitmap at left 100
            // with width 400 is painted from x 300.
            drawRect.set(bitmapRect.left + hit.left * bitmapRect.width(),
                    bitmapRect.top + hit.top * bitmapRect.height(),
                    bitmapRect.left + hit.right * bitmapRect.width(),
                    bitmapRect.top + hit.bottom * bitmapRect.height());
            canvas.drawRect(drawRect, hitPaint);
        }
    }

    @Override
    public String toString() {
        return "TargetOverlay{targets=" + targets.size() + ", hits=" + hits.size() + "}";
    }
}
