/*
 * Static image helpers. Decoding from a Uri goes through decode, which opens a file path or a
 * content stream, and decodeSampled, which reads the bounds first and then the pixels.
 * rotateImageFileToFile and scaleDownImageFile chain that decode with scaleBitmap for rotation and
 * writeJpeg for output. Orientation comes from the media store for content URIs and from EXIF tags
 * otherwise. Floor plans are decoded straight from a path and capped at SAFE_TEXTURE_SIZE.
 */
package com.sydato.android.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decoding, scaling, rotating and saving of photos and floor plans.
 */
public class BitmapUtil {
    /** Texture side every GL ES 2 device supports. */
    private static final int SAFE_TEXTURE_SIZE = 2048;
    /**
     * Quality used for every JPEG that writeJpeg produces.
     */
    private static final int JPEG_QUALITY = 90;

    /** Options for decoding photos that will be recompressed: 16-bit colour, half the memory. */
    public static BitmapFactory.Options getCompressOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return options;
    }

    /** Scales to fit inside maxWidth x maxHeight, keeping the aspect ratio. */
    public static Bitmap createAspectSafeScaledBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        // The smaller ratio wins, so both sides fit: 4000x3000 into 1000x1000 gives 0.25 and
        // 1000x750. Smaller bitmaps are enlarged the same way.
        float scale = Math.min(maxWidth / (float) bitmap.getWidth(), maxHeight / (float) bitmap.getHeight());
        // At least 1 px, because createScaledBitmap rejects zero sizes.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Rotates by degrees and shrinks so the longer side is at most maxSize. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int degrees, int maxSize) {
        Matrix matrix = new Matrix();
        // Capped at 1, so this only shrinks. Example: 3000x2000 with maxSize 1500 gives 0.5, and a
        // 90 degree turn then makes it 1000x1500.
        float scale = Math.min(1f, maxSize / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        matrix.postScale(scale, scale);
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Clockwise rotation in degrees recorded for the image, from the media store or its EXIF data. */
    public static int getOrientationFromUri(Context context, Uri uri) {
        // Content URIs are first asked for the media store's orientation column, and the first row
        // found is returned at once.
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getInt(0);
                }
            } catch (RuntimeException e) {
                // provider without an orientation column
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        // Reached for other URIs, or when the query gave no row or threw. The URI's own path is
        // used when FileUtils gives no file, and with no file at all the result is 0.
        File file = FileUtils.getFile(context, uri);
        if (file == null && uri.getPath() != null) file = new File(uri.getPath());
        return file == null ? 0 : getExifRotation(file);
    }

    public static Drawable getRoundedCornerDrawableFromResource(Context context, int resId, int width, int height, int radius) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        // Scaled only when both sizes are positive; otherwise the resource keeps its decoded size.
        if (bitmap != null && width > 0 && height > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * Writes the image at source, turned upright by its recorded orientation and shrunk to at
     * most maxSize on the longer side, as a JPEG into destination.
     */
    public static File rotateImageFileToFile(Context context, Uri source, int maxSize, File destination) throws IOException {
        // Decoded with subsampling toward maxSize; scaleBitmap then caps the longer side at
        // maxSize and turns the image upright by its recorded angle.
        Bitmap bitmap = decodeSampled(context, source, maxSize);
        Bitmap upright = scaleBitmap(bitmap, getOrientationFromUri(context, source), maxSize);
        writeJpeg(upright, destination);
        return destination;
    }

    /** PNG copy of the bitmap in file; null when it could not be written. */
    public static File saveBitmapToPngFile(Bitmap bitmap, File file) {
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality argument is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // Closed in finally. An IOException from opening or closing the file ends in the
                // catch and gives null.
                out.close();
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Shrinks an image file to fit maxWidth x maxHeight and writes it as a JPEG to destination, or
     * to a new file in the cache folder when destination is null. The original file is given
     * back when it cannot be read or written.
     */
    public static File scaleDownImageFile(Context context, File file, int maxWidth, int maxHeight, File destination) {
        try {
            // Sampled against the larger limit, since it is not known before decoding which side
            // will set the scale.
            Bitmap bitmap = decodeSampled(context, Uri.fromFile(file), Math.max(maxWidth, maxHeight));
            // maxSize is unlimited here, so scaleBitmap only rotates by the EXIF angle.
            Bitmap upright = scaleBitmap(bitmap, getExifRotation(file), Integer.MAX_VALUE);
            // Scaled only when a side is over its limit, so small images are never enlarged.
            Bitmap scaled = upright.getWidth() > maxWidth || upright.getHeight() > maxHeight
                    ? createAspectSafeScaledBitmap(upright, maxWidth, maxHeight) : upright;
            // createTempFile adds a unique part to the name, so separate calls do not overwrite
            // each other's output.
            File out = destination != null ? destination : File.createTempFile("scaled", ".jpg", context.getCacheDir());
            writeJpeg(scaled, out);
            return out;
        } catch (IOException e) {
            return file;
        }
    }

    /**
     * Floor plan at 1/sampleSize of its size, shrunk further if needed to fit a texture every
     * device can draw; null when the file cannot be decoded.
     */
    public static Bitmap scaleFloorPlan(String path, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, sampleSize);
        // RGB_565 drops alpha and halves the memory per pixel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // Undecodable files give null, and plans already within the limit are returned as decoded.
        if (bitmap == null || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= SAFE_TEXTURE_SIZE) {
            return bitmap;
        }
        Bitmap scaled = createAspectSafeScaledBitmap(bitmap, SAFE_TEXTURE_SIZE, SAFE_TEXTURE_SIZE);
        // The oversized decode is freed once the scaled copy exists.
        bitmap.recycle();
        return scaled;
    }

    private static Bitmap decodeSampled(Context context, Uri uri, int maxSize) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Bounds-only pass: it fills outWidth and outHeight without allocating pixels.
        bounds.inJustDecodeBounds = true;
        decode(context, uri, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        while (longer / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        // The second decode opens the source again, because a read stream cannot be rewound.
        Bitmap bitmap = decode(context, uri, options);
        // Turning a null decode into an IOException lets callers treat it like a read failure.
        if (bitmap == null) throw new IOException("Not an image: " + uri);
        return bitmap;
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        // A URI with no scheme counts as a plain path, the same as a file URI.
        InputStream in = "file".equals(uri.getScheme()) || uri.getScheme() == null
                ? new FileInputStream(uri.getPath())
                : context.getContentResolver().openInputStream(uri);
        // openInputStream can give null, which becomes an IOException here.
        if (in == null) throw new IOException("Cannot open " + uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            // Closed whether or not decoding succeeds.
            in.close();
        }
    }

    private static int getExifRotation(File file) {
        try {
            int orientation = new ExifInterface(file.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Mirrored and transposed orientations have no plain angle, so they map to 0 along
            // with the rest.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        } catch (IOException e) {
            // A file whose EXIF data cannot be read counts as upright.
            return 0;
        }
    }

    private static void writeJpeg(Bitmap bitmap, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            // The stream is closed in finally even if compress throws, and an IOException from
            // opening or closing reaches the caller.
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } finally {
            out.close();
        }
    }
}
