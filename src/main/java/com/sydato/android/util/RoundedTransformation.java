/*
 * A Picasso transformation that paints the source through a bitmap shader into a new bitmap of the
 * same size, shaped as a rounded rectangle. Subclasses change only the shape, by overriding draw.
 */
package com.sydato.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Rounds all four corners with radius px, inset by margin px on every side.
 */
public class RoundedTransformation implements Transformation {
    protected final int radius;
    protected final int margin;

    public RoundedTransformation(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // ARGB_8888 keeps the corners and the margin transparent.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // A 100 by 80 source with margin 4 gives an area from 4,4 to 96,76; everything outside it
        // stays transparent.
        RectF area = new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin);
        draw(new Canvas(result), area, paint);
        // Picasso requires the source to be recycled when the transformation returns a new bitmap.
        source.recycle();
        return result;
    }

    protected void draw(Canvas canvas, RectF area, Paint paint) {
        canvas.drawRoundRect(area, radius, radius, paint);
    }

    @Override
    public String key() {
        // The key includes both parameters, so copies rounded differently are cached apart.
        return "rounded(" + radius + "," + margin + ")";
    }
}
