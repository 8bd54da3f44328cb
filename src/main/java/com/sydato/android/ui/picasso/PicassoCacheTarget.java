/*
 * Receives a bitmap loaded by Picasso, writes it as a PNG into the app cache directory under the
 * given filename in a background Task, and then passes the bitmap and the resulting file to an
 * optional listener. Failed and preparing loads are ignored, so the listener hears nothing when
 * Picasso cannot load the image.
 */
package com.sydato.android.ui.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.sydato.android.network.Task;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PicassoCacheTarget implements Target {

    private final Context context;
    private final String filename;
    private PicassoCacheListener picassoCacheListener;

    /**
     * @param filename Note: This does not scope the file based on the guide id, so be careful it is unique.
     */
    public PicassoCacheTarget(Context context, String filename, PicassoCacheListener picassoCacheListener) {
        // The application context is kept instead of the caller's, so this target does not hold on
        // to an Activity while the load and the write are pending.
        this.context = context.getApplicationContext();
        this.filename = filename;
        this.picassoCacheListener = picassoCacheListener;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Each loaded bitmap gets its own CacheImage task, handed off through queue(), so the file
        // write is not done inside this callback.
        new CacheImage(bitmap).queue();
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {}

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {}

    private class CacheImage extends Task<File> {

        private final Bitmap bitmap;

        private CacheImage(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected File execute() throws Cancelled {
            // Save to chosen cache path
            File file = null;
            try {

                // Opening the stream truncates an existing file of the same name in the cache
                // directory, which is why the filename has to be unique.
                file = new File(context.getCacheDir(), filename);
                FileOutputStream ostream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 75, ostream);
                ostream.close();

            } catch (IOException e) {
                e.printStackTrace();

            }

            return file;
        }

        @Override
        protected void onPostExecute() {
            super.onPostExecute();

            // The listener gets the in-memory bitmap together with the task's result, after the
            // base class has finished its own post-execute step.
            postFinished(bitmap, getResult());
        }

        private void postFinished(Bitmap bitmap, File cachedBitmap) {
            if (picassoCacheListener != null) {
                picassoCacheListener.onFinished(bitmap, cachedBitmap);
            }
        }
    }

    public interface PicassoCacheListener {
        /**
         * Called when the bitmap was loaded into memory, and saved to a file.
         */
        void onFinished(Bitmap cachedBitmap, File file);
    }

}
