/*
 * A full-screen popup showing a single tour stop image, which Picasso loads into an ImageView from
 * the layout this class supplies to its base class.
 */
package com.sydato.android.app.activity.tour;

import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.sydato.android.R;
import com.sydato.android.ui.view.PopupView;
import com.squareup.picasso.Picasso;

public class StopImagePopupView extends PopupView {
    private ImageView imageView;

    public StopImagePopupView(View anchor) {
        super(anchor);

        DisplayMetrics displaymetrics = anchor.getResources().getDisplayMetrics();
        // Sized to the whole display in pixels, so showing it at 0,0 covers the screen.
        popup.setHeight(displaymetrics.heightPixels);
        popup.setWidth(displaymetrics.widthPixels);

        imageView = (ImageView) popup.getContentView().findViewById(R.id.stopImage);
    }

    public void show() {
        popup.setAnimationStyle(R.style.tour_image_popup_anim);
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
    }

    public void dismiss() {
        popup.dismiss();
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    @Override
    protected int getPopupResource() {
        return R.layout.view_stop_image_popup;
    }

    public void setImage(Uri imageUri) {
        // The trans drawable fills the view until the requested image loads, replacing whatever
        // the view held before.
        Picasso.with(imageView.getContext()).load(imageUri).placeholder(R.drawable.trans).into(imageView);
    }

}
