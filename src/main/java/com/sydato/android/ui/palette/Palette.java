/*
 * Finds a single muted colour in a bitmap. generate shrinks the image, then puts each mostly
 * opaque pixel into a bucket by the top bits of each channel while summing the exact channel
 * values. Next it averages each bucket and keeps the most populated average that passes the
 * saturation and lightness test. generateAsync does the same work on the AsyncTask thread pool.
 */
package com.sydato.android.ui.palette;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Prominent colours of an image. The image is sampled down, its colours grouped into buckets of
 * similar colour, and the muted colour is the most common bucket of middle lightness and low
 * saturation.
 */
public class Palette {
    /**
     * This is the longest side of the sample in pixels, so at most 100 x 100 = 10,000 pixels are
     * read whatever the source size.
     */
    private static final int SAMPLE_SIDE = 100;
    /** Bits kept per channel when grouping colours. */
    private static final int QUANT_BITS = 4;

    public interface PaletteAsyncListener {
        void onGenerated(Palette palette);
    }

    /** One colour of the palette and how many sampled pixels it stands for. */
    public static class PaletteItem {
        private final int rgb;
        private final int population;

        PaletteItem(int rgb, int population) {
            this.rgb = rgb;
            this.population = population;
        }

        public int getRgb() {
            return rgb;
        }

        public int getPopulation() {
            return population;
        }
    }

    private final PaletteItem mutedColor;

    private Palette(PaletteItem mutedColor) {
        this.mutedColor = mutedColor;
    }

    /** Null when the image has no muted colour. */
    public PaletteItem getMutedColor() {
        return mutedColor;
    }

    public static Palette generate(Bitmap bitmap) {
        Bitmap sample = scaleDown(bitmap);
        int[] pixels = new int[sample.getWidth() * sample.getHeight()];
        sample.getPixels(pixels, 0, sample.getWidth(), 0, 0, sample.getWidth(), sample.getHeight());
        // Only the scaled copy is recycled; the caller's bitmap is never touched.
        if (sample != bitmap) sample.recycle();

        Map<Integer, int[]> buckets = new HashMap<Integer, int[]>();
        // With 4 bits kept, shift is 4, which drops the low four bits of each 8-bit channel.
        int shift = 8 - QUANT_BITS;
        for (int pixel : pixels) {
            // Pixels under half opacity are skipped, so a fully transparent image yields no
            // buckets and a null muted colour.
            if (Color.alpha(pixel) < 128) continue;
            // Packs the three 4-bit channel values into 12 bits, giving at most 4096 buckets. For
            // example, 200, 100, 50 become 12, 6, 3, and (12 << 8) | (6 << 4) | 3 = 3171.
            int key = ((Color.red(pixel) >> shift) << (2 * QUANT_BITS)) | ((Color.green(pixel) >> shift) << QUANT_BITS) | (Color.blue(pixel) >> shift);
            int[] sums = buckets.get(key);
            // sums holds the red, green and blue totals plus the pixel count, so a bucket's colour
            // is the true mean of its pixels rather than the bucket's corner.
            if (sums == null) buckets.put(key, sums = new int[4]);
            sums[0] += Color.red(pixel);
            sums[1] += Color.green(pixel);
            sums[2] += Color.blue(pixel);
            sums[3]++;
        }

        PaletteItem muted = null;
        float[] hsl = new float[3];
        for (int[] sums : buckets.values()) {
            int n = sums[3];
            // n is at least 1, since a bucket exists only after one pixel has been counted in it.
            int rgb = Color.rgb(sums[0] / n, sums[1] / n, sums[2] / n);
            rgbToHsl(rgb, hsl);
            // Muted means saturation at most 0.4 and lightness from 0.3 to 0.7 inclusive. For
            // example, grey 128,128,128 has saturation 0 and lightness of about 0.50, so it
            // qualifies.
            boolean isMuted = hsl[1] <= 0.4f && hsl[2] >= 0.3f && hsl[2] <= 0.7f;
            // Because the test is strictly greater, the first of several equally populated buckets
            // wins, and the HashMap's iteration order decides which comes first.
            if (isMuted && (muted == null || n > muted.population)) {
                muted = new PaletteItem(rgb, n);
            }
        }
        return new Palette(muted);
    }

    /** Generates on a background thread and hands the result to listener on the main thread. */
    public static AsyncTask<Bitmap, Void, Palette> generateAsync(Bitmap bitmap, final PaletteAsyncListener listener) {
        return new AsyncTask<Bitmap, Void, Palette>() {
            @Override
            protected Palette doInBackground(Bitmap... bitmaps) {
                return generate(bitmaps[0]);
            }

            @Override
            protected void onPostExecute(Palette palette) {
                listener.onGenerated(palette);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap);
    }

    private static Bitmap scaleDown(Bitmap bitmap) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Images already this small are returned as they are, which is why generate recycles only
        // when the sample is a different bitmap.
        if (longer <= SAMPLE_SIDE) return bitmap;
        float scale = SAMPLE_SIDE / (float) longer;
        // Keeps the aspect ratio with at least 1 pixel per side. For example, 400 x 150 gives a
        // scale of 0.25 and a 100 x 38 sample.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), false);
    }

    private static void rgbToHsl(int rgb, float[] hsl) {
        float r = Color.red(rgb) / 255f, g = Color.green(rgb) / 255f, b = Color.blue(rgb) / 255f;
        float max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        float lightness = (max + min) / 2f;
        float delta = max - min;
        hsl[0] = 0f;
        // Saturation is delta / (1 - |2L - 1|). Grey has delta 0 and gets 0 without dividing,
        // which also covers pure black and white where the divisor would be 0. Hue is not needed,
        // so it is left at 0.
        hsl[1] = delta == 0f ? 0f : delta / (1f - Math.abs(2f * lightness - 1f));
        hsl[2] = lightness;
    }
}
