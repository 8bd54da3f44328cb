/*
 * Draws one row of filled, outlined circles, one per color given to setColors. Each circle uses
 * the radius from a dimension resource, with one radius of gap between neighbors. When more colors
 * arrive than fit, the last slot shows a "more" bitmap instead of a circle. onSizeChanged must run
 * before drawing, since it sets the radius, margin and stroke paint that onDraw and
 * getCircleCenter read.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sydato.android.R;

import java.util.ArrayList;
import java.util.List;

public class TrackColorCircles extends View {

    private static final int MAX_NUM_TRACK_COLUMNS = 5;

    private static final int MAX_NUM_TRACK_ROWS = 1;

    /**
     * Five slots: five columns by one row.
     */
    private static final int MAX_NUM_TACKS = MAX_NUM_TRACK_COLUMNS * MAX_NUM_TRACK_ROWS;

    private final List<Paint> colors = new ArrayList<>();

    protected Paint strokePaint;
    protected float radius;
    protected float margin;


    public TrackColorCircles(Context context) {
        super(context);
    }

    public TrackColorCircles(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrackColorCircles(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the earlier colors rather than appending to them, and invalidates so onDraw runs
     * again.
     */
    public void setColors(List<Integer> colors) {
        this.colors.clear();
        for (int color : colors) {
            addColor(color);
        }

        invalidate();
    }

    private void addColor(int color) {
        Paint p = new Paint();
        p.setColor(color);
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL);
        colors.add(p);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        radius = getContext().getResources().getDimension(R.dimen.schedule_track_circle_radius);
        margin = radius;

        strokePaint = new Paint();
        strokePaint.setColor(0x1A000000);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(getResources().getDimension(R.dimen.base_keyline_width));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Up to five colors each get a circle. With six or more, slots 0 to 3 get circles and slot
        // 4 gets the plus bitmap, so only the first four colors are shown.
        if (colors.size() <= MAX_NUM_TACKS) {
            for (int i = 0; i < colors.size(); i++) {
                drawCircle(canvas, i, radius);
            }
        } else {
            for (int i = 0; i < MAX_NUM_TACKS - 1; i++) {
                drawCircle(canvas, i, radius);
            }
            drawPlus(canvas, radius, MAX_NUM_TACKS - 1);
        }
    }

    private void drawCircle(Canvas canvas, int index, float radius) {
        float[] center = getCircleCenter(index);
        canvas.drawCircle(center[0], center[1], radius, colors.get(index));
        // The outline is drawn after the fill so it sits on top of the colored circle.
        canvas.drawCircle(center[0], center[1], radius, strokePaint);
    }

    private void drawPlus(Canvas canvas, float radius, int index) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outHeight = (int) radius * 2;
        options.outWidth = (int) radius * 2;
        Bitmap plusBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_row_tracks_more, options);

        float[] anchor = getCircleCenter(index);

        // Moves the anchor from the slot's center to the bitmap's top-left corner, so the bitmap
        // is centered on that slot.
        anchor[0] -= plusBitmap.getWidth() / 2;
        anchor[1] -= plusBitmap.getHeight() / 2;

        canvas.drawBitmap(plusBitmap, anchor[0], anchor[1], null);
    }

    private float[] getCircleCenter(int index) {

        if (index >= MAX_NUM_TACKS) {
            return null;
        }

        int xLoc = index % MAX_NUM_TRACK_COLUMNS;
        int yLoc = index / MAX_NUM_TRACK_COLUMNS;

        // Centers are 2 * radius + margin apart, starting one radius in from the edge. With a
        // radius of 10 and a margin of 10, index 2 sits at x = 10 + 2 * 30 = 70, y = 10.
        float x = radius + xLoc * (2 * radius + margin);
        float y = radius + yLoc * (2 * radius + margin);

        return new float[]{x, y};
    }
}
