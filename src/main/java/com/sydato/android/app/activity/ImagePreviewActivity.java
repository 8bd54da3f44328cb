/*
 * Shows one image, given as the "ImageUri" extra, in a zoomable view loaded through Picasso. A
 * missing URI or a failed load shows an error dialog whose OK button finishes the activity.
 */
package com.sydato.android.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class ImagePreviewActivity extends ObservableActivity {
    
    private ImageViewTouch mImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.view_image_preview);
        
        mImage = (ImageViewTouch) findViewById(R.id.image);
        
        Uri imageUri = (Uri) getIntent().getParcelableExtra("ImageUri");
        
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // The target box is the shorter screen side divided by 0.55. On a 1080 x 1920 screen that
        // is 1080 / 0.55 = 1963 pixels, so the decoded bitmap is larger than the screen and keeps
        // detail for zooming.
        int desiredScreenSize = (int) (Math.min(screenWidth, screenHeight) / 0.55);
        
        if (imageUri != null) {
            Picasso.with(getApplication())
            .load(imageUri)
            .resize(desiredScreenSize, desiredScreenSize)
            .centerInside()
            .placeholder(R.drawable.trans)
            .into(target);
        } else {
            // If the image uri is missing, just show an error dialog and finish
            showErrorAndFinish();
        }
    }
    
    /**
     * The target is kept in a field because Picasso holds targets only weakly; a target referenced
     * nowhere else could be collected before the load completes.
     */
    private Target target = new Target() {
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            mImage.setImageBitmap(bitmap, null, -1, -1);
            // FIT_IF_BIGGER shrinks an image larger than the view to fit, but leaves a smaller one
            // at its own size.
            mImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // If there was an error loading the image, show the error dialog and finish
            showErrorAndFinish();
        }
    };
    
    /**
     * The activity closes only when the user taps OK.
     */
    private void showErrorAndFinish() {
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.IMAGE_PREVIEW_LOAD_FAILURE))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .show();
    }
}
