/*
 * A Picasso transformation that blurs cheaply by working on a shrunken copy. transform downsizes
 * the source, runs three horizontal-then-vertical box passes over its packed ARGB pixels, and
 * scales the result to the requested size. boxBlur reads one array and writes the other
 * transposed, so each pair of calls returns the pixels to their original layout, and clamp repeats
 * edge pixels at the borders. key includes every setting, so Picasso caches blurs with different
 * settings apart.
 */
package com.sydato.android.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Blurs the image: it is shrunk by scale, box-blurred three times with the given radius (which
 * approximates a Gaussian), and scaled to width x height (the source size when these are 0).
 */
public class BlurTransformation implements Transformation {
    private static final float DEFAULT_SCALE = 0.25f;
    private static final float DEFAULT_RADIUS = 10f;

    private final int width;
    private final int height;
    private final float scale;
    private final float radius;

    public BlurTransformation(Context context) {
        this(context, 0, 0);
    }

    public BlurTransformation(Context context, int width, int height) {
        this(context, width, height, DEFAULT_SCALE, DEFAULT_RADIUS);
    }

    public BlurTransformation(Context context, int width, int height, float scale, float radius) {
        this.width = width;
        this.height = height;
        this.scale = scale;
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int outWidth = width > 0 ? width : source.getWidth();
        int outHeight = height > 0 ? height : source.getHeight();
        // For a 400x300 source at scale 0.25 this gives 100x75, and the radius 10 then becomes
        // round(2.5) = 3, a 7-pixel window; sizes and radius are held to at least 1.
        int w = Math.max(1, Math.round(source.getWidth() * scale));
        int h = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int r = Math.max(1, Math.round(radius * scale));
        int[] buffer = new int[pixels.length];
        // Each call swaps roles. The first reads pixels row by row and leaves columns as rows in
        // buffer, and the second blurs those and writes back in w x h order, so pixels is ready
        // for createBitmap after the loop.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, r);
            boxBlur(buffer, pixels, h, w, r);
        }
        Bitmap blurred = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        Bitmap result = Bitmap.createScaledBitmap(blurred, outWidth, outHeight, true);
        // Picasso expects the input to be recycled when a new bitmap is returned; the identity
        // checks keep a bitmap that is also the source or the result from being recycled early.
        if (small != source) small.recycle();
        if (blurred != result) blurred.recycle();
        source.recycle();
        return result;
    }

    /**
     * Blurs each row of in (w x h) with a running window of 2r+1 pixels and writes it transposed
     * into out (h x w), so calling it twice blurs both directions.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r) {
        // Sums are divided by the full window even at the edges, where clamp has counted the edge
        // pixel several times; integer division truncates, so averages round down.
        int window = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[row + clamp(i, w)];
                a += p >>> 24; red += (p >> 16) & 0xff; green += (p >> 8) & 0xff; blue += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = ((a / window) << 24) | ((red / window) << 16) | ((green / window) << 8) | (blue / window);
                // After writing x the sum slides: the pixel entering at x+r+1 is added and the one
                // at x-r is removed, so each step costs the same whatever r is.
                int add = in[row + clamp(x + r + 1, w)];
                int drop = in[row + clamp(x - r, w)];
                a += (add >>> 24) - (drop >>> 24);
                red += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
                green += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
                blue += (add & 0xff) - (drop & 0xff);
            }
        }
    }

    private static int clamp(int i, int size) {
        return i < 0 ? 0 : i >= size ? size - 1 : i;
    }

    @Override
    public String key() {
        return "blur(" + width + "x" + height + "," + scale + "," + radius + ")";
    }
}
