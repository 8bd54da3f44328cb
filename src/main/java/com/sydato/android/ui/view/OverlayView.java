/*
 * ImageViewTouch subclass that keeps an ordered list of Overlay objects. attach links each overlay
 * back to this view. onDraw hands every overlay the bitmap's current rectangle after the image is
 * drawn. Single taps are converted from view pixels to bitmap fractions before the overlays see
 * them. The back link lets an overlay ask for a redraw through invalidate, and cleanup breaks that
 * link.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.List;

/**
 * Zoomable image with overlays drawn on top of it. Overlays work in image coordinates as
 * fractions (0..1) of the shown bitmap, so they follow zooming and panning; taps are offered to
 * the overlays, topmost (last attached) first.
 */
public abstract class OverlayView extends ImageViewTouch {

    public static abstract class Overlay {

        /**
         * Set by attach and cleared by cleanup; while it is null, invalidate does nothing.
         */
        private OverlayView view;

        /**
         * Draws the overlay; bitmapRect is where the bitmap currently is on the view.
         */
        protected abstract void draw(Canvas canvas, RectF bitmapRect);

        /**
         * Tap at a point in image fractions; returns true when the overlay used it.
         */
        protected boolean onTap(float x, float y) {
            return false;
        }

        protected void invalidate() {
            if (view != null) {
                // postInvalidate is used, so an overlay may ask for a redraw from any thread.
                view.postInvalidate();
            }
        }
    }

    private final List<Overlay> overlays = new ArrayList<>();

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void attach(Overlay overlay) {
        overlay.view = this;
        overlays.add(overlay);
        // Redraws so the new overlay shows at once. The list allows duplicates, so attaching the
        // same overlay twice draws it twice.
        postInvalidate();
    }

    /**
     * Drops the overlays and the shown image, so a bitmap can be recycled safely.
     */
    public void cleanup() {
        for (Overlay overlay : overlays) {
            overlay.view = null;
        }
        overlays.clear();
        clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF bitmapRect = getBitmapRect();
        // When getBitmapRect gives null, the image is still drawn but the overlays are skipped.
        if (bitmapRect == null) {
            return;
        }
        for (Overlay overlay : overlays) {
            overlay.draw(canvas, bitmapRect);
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        RectF bitmapRect = getBitmapRect();
        if (bitmapRect != null && bitmapRect.width() > 0 && bitmapRect.height() > 0) {
            // Example: a bitmap shown at left 100 with width 400 turns a tap at x 300 into 0.5.
            // Taps outside the bitmap give values outside 0..1.
            float x = (e.getX() - bitmapRect.left) / bitmapRect.width();
            float y = (e.getY() - bitmapRect.top) / bitmapRect.height();
            // Starts from the last attached overlay and stops at the first one that returns true.
            for (int i = overlays.size() - 1; i >= 0; i--) {
                if (overlays.get(i).onTap(x, y)) {
                    break;
                }
            }
        }
        // The tap goes on to ImageViewTouch whether or not an overlay used it.
        return super.onSingleTapConfirmed(e);
    }
}
