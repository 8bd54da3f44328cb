/*
 * A Picasso transformation that crops the largest centred square, paints it through a bitmap
 * shader as a circle on a fresh transparent ARGB bitmap, and recycles the input.
 */
package com.sydato.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops the centre square of the image into a circle with a transparent outside.
 */
public class CircleTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // A 400x300 source gives size 300 and a crop starting at x = 50, y = 0.
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = size / 2f;
        new Canvas(result).drawCircle(radius, radius, radius, paint);
        // square can be the source itself when no crop was needed, so it is recycled only when it
        // is a separate bitmap.
        if (square != source) square.recycle();
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "circle";
    }
}
