/*
 * One gallery page: a zoomable image with a caption footer and a page counter. The constructor
 * reads the guide's product identifier from the hosting activity's intent, and onFinishInflate
 * binds the child views. refresh then loads the image from the guide bundle with Picasso and fills
 * the caption. refresh and setImagePageNumber use the child views, so they must run after
 * inflation, as the pager adapter does.
 */
package com.sydato.android.app.activity.tour.gallery;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.guide.GuideTourStopImage;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuideBundleFactory;
import com.sydato.android.util.Guide;
import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class TourGalleryImageView extends FrameLayout {

  private GuideTourStopImage stopImage;

  private ImageViewTouch stopImageView;
  private TextView captionTextView;
  private TextView photoPageNumberView;
  private View footerView;
  private String productIdentifier;
  private final ObservableActivity activity;

  public TourGalleryImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The view must be inflated with an ObservableActivity as its context; any other context fails
    // this cast.
    this.activity = (ObservableActivity) context;
    extractExtras();
  }

  /**
   * A null image leaves the displayed content unchanged, though the field is still overwritten.
   */
  public void refresh(GuideTourStopImage stopImage) {
    this.stopImage = stopImage;
    if(stopImage != null) {
      setStopImage(stopImage);
      setCaptionText(stopImage);
    }
  }

  /**
   * The numbers are used as passed in, so (3, 5) formats PHOTO_PAGE_NUMBER with 3 and 5.
   */
  public void setImagePageNumber(int itemNumber, int itemsCount) {
    String pageNumber = getResources().getString(R.string.PHOTO_PAGE_NUMBER, itemNumber, itemsCount);
    photoPageNumberView.setText(pageNumber);
  }


  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    stopImageView = (ImageViewTouch) findViewById(R.id.stopImage);
    stopImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
    stopImageView.setScaleEnabled(true);
    captionTextView = (TextView) findViewById(R.id.captionText);
    photoPageNumberView = (TextView) findViewById(R.id.pageNumber);
    footerView = findViewById(R.id.footer);
  }

  private void setStopImage(GuideTourStopImage stopImage) {
    if (stopImageView == null || stopImage == null) return;
    // Without a product identifier the guide bundle can't be located, so no image is loaded.
    if(!TextUtils.isEmpty(productIdentifier)) {
      String imageFilename = stopImage.getImage();
      if (!TextUtils.isEmpty(imageFilename)) {
        GuideBundle guideBundle = GuideBundleFactory.get(productIdentifier, getContext());
        // The file name is resolved to a URI inside the guide's bundle; a transparent placeholder
        // shows until Picasso finishes loading.
        Picasso.with(getContext())
            .load(guideBundle.getFileUri(imageFilename))
            .placeholder(R.drawable.trans)
            .into(stopImageView);
      }
    }
  }

  private void setCaptionText(GuideTourStopImage stopImage) {
    boolean empty = TextUtils.isEmpty(stopImage.getDescription());
    // A null or empty description hides the whole footer and clears the caption text.
    footerView.setVisibility(empty ? GONE : VISIBLE);
    String text = empty ? "" : stopImage.getDescription();
    captionTextView.setText(text);
  }

  private void extractExtras() {
    if(this.activity.getIntent() != null) {
      Bundle extras = this.activity.getIntent().getExtras();
      if (extras != null) {
        try {
          GuideParams guideParams = new GuideParams(extras);
          Guide guide = guideParams.getGuide();
          // productIdentifier becomes "" when the extras carry no guide, and stays null if there
          // are no extras or GuideParams throws; both cases skip image loading.
          productIdentifier = guide != null ? guideParams.getGuide().getProductIdentifier() : "";
        } catch (RuntimeException ex) {
          ex.printStackTrace();
        }
      }
    }
  }
}
