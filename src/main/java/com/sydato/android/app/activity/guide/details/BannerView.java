/*
 * Loads the shown item's cover image from the guide bundle each time the view is attached, taking
 * the image name and guide from its DetailsContext. Picasso delivers the bitmap to a Target that
 * sets it on the view and passes it to the Observer. The observer must therefore be set before
 * loading finishes to hear of it.
 */
package com.sydato.android.app.activity.guide.details;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.sydato.android.persistence.GuideBundleFactory;

/**
 * The cover image of a details screen, loaded from the guide bundle; hidden when the item has no
 * image. The observer hears of the loaded bitmap (to tint the backdrops by it).
 */
public class BannerView extends ImageView {

    public interface Observer {
        void onLoad(Bitmap loadedImage);
    }

    private Observer observer;

    // Held in a field: Picasso keeps targets only weakly.
    private final Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            setImageBitmap(bitmap);
            if (observer != null) {
                // Called only on success; a failed load leaves both the view and the observer
                // untouched.
                observer.onLoad(bitmap);
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setObserver(Observer observer) {
        this.observer = observer;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The layout editor has no DetailsContext, so nothing is loaded there.
        if (isInEditMode()) {
            return;
        }
        DetailsContext context = (DetailsContext) getContext();
        String image = context.getImage();
        if (TextUtils.isEmpty(image)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // The bundle resolves the image name to a file uri, and the application context ties the
        // request to the app rather than to this screen.
        Picasso.with(context.getApplicationContext())
                .load(GuideBundleFactory.get(context.guide.getProductIdentifier(), context).getFileUri(image))
                .into(target);
    }
}
