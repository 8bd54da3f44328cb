/*
 * An image view whose subclass names a file. Each time it is attached to a window, it loads that
 * file with Picasso, or hides itself when there is no file. The view is its own Picasso callback,
 * with empty success and error handlers that subclasses can override.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

public abstract class XImageView extends ImageView implements Callback {

    public XImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Layout previews skip loading and leave the view as inflated.
        if( this.isInEditMode() ) {
            return;
        }

        File imageFile = getImageFile();

        if (imageFile == null) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);

            Picasso.with(getContext())
              .load(imageFile)
              .into(this, this);
        }
    }

    protected abstract File getImageFile();

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError() {
    }
}
