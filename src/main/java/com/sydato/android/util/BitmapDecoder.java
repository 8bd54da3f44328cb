/*
 * Holds a path, a sample size and a padding fraction. isValidTextureSize reads only the image
 * header to predict the padded size. decode does the real work: it decodes the file, then draws
 * the result centred on a larger transparent bitmap.
 */
package com.sydato.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Decodes an image file downsampled by sampleSize and centred on a transparent canvas with a
 * border of padding (a fraction of the canvas side) on every side.
 */
public class BitmapDecoder {
    private final String path;
    private final int sampleSize;
    private final float padding;

    public BitmapDecoder(String path, int sampleSize, float padding) {
        this.path = path;
        // Sample sizes below 1 become 1, which means full size.
        this.sampleSize = Math.max(1, sampleSize);
        this.padding = padding;
    }

    /** Whether the padded result fits in a GL texture, judged from the file's header. */
    public boolean isValidTextureSize(Context context) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        bounds.inSampleSize = sampleSize;
        BitmapFactory.decodeFile(path, bounds);
        int max = Util.getMaxTextureSize(context);
        return paddedSize(bounds.outWidth) <= max && paddedSize(bounds.outHeight) <= max;
    }

    public Bitmap decode() throws FileNotFoundException {
        if (!new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap image = BitmapFactory.decodeFile(path, options);
        // A file that is not an image gives null, and with no padding the plain decode is
        // returned.
        if (image == null || padding <= 0f) {
            return image;
        }
        Bitmap padded = Bitmap.createBitmap(paddedSize(image.getWidth()), paddedSize(image.getHeight()), Bitmap.Config.ARGB_8888);
        // The offset is half the extra width and height, so opposite borders are equal.
        new Canvas(padded).drawBitmap(image, (padded.getWidth() - image.getWidth()) / 2f,
                (padded.getHeight() - image.getHeight()) / 2f, null);
        // The unpadded decode is no longer needed once it has been copied.
        image.recycle();
        return padded;
    }

    private int paddedSize(int size) {
        // The image fills 1 − 2·padding of each side. With padding 0.1, an 800 px side becomes
        // round(800 / 0.8) = 1000, leaving 100 px on each side.
        float share = 1f - 2f * padding;
        return share <= 0f ? Integer.MAX_VALUE : Math.round(size / share);
    }
}
