/*
 * Hosts the gallery pager and fills it with the images of one tour stop. The constructor reads the
 * guide id and stop id from the activity's intent and picks that guide's tour persistence.
 * onFinishInflate then attaches a TourGalleryPagerAdapter and loads the stop's images, so
 * persistence is already set when the pager gets its data.
 */
package com.sydato.android.app.activity.tour.gallery;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.tour.TourPersistence;
import com.sydato.android.guide.GuideTourStopImage;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.Guide;

import java.util.List;

public class TourGalleryView extends LinearLayout {
  private ViewPager viewPager;
  private TourGalleryPagerAdapter galleryPagerAdapter;
  private long guideId = 0L;
  private long tourStopId;
  private final TourPersistence tourPersistence;
  private final ObservableActivity activity;

  public TourGalleryView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Requires an ObservableActivity context, since the intent is read from it.
    this.activity = (ObservableActivity) context;
    extractExtras();
    // Uses guideId as extracted, which is still 0 when there were no extras, no guide, or parsing
    // threw.
    tourPersistence = Persistence.TOUR_PERSISTENCE.get(guideId);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    viewPager = (ViewPager) findViewById(R.id.view_pager);
    galleryPagerAdapter = new TourGalleryPagerAdapter(getContext());
    viewPager.setAdapter(galleryPagerAdapter);
    setAdapterContent();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
  }

  private void setAdapterContent() {
    // The stop id is 0 when the intent carried no "id" extra or extraction failed.
    List<GuideTourStopImage> stopImages = tourPersistence.getTourStopImages(tourStopId);
    galleryPagerAdapter.setItems(stopImages);
  }

  private void extractExtras() {
    if(this.activity.getIntent() != null) {
      Bundle extras = this.activity.getIntent().getExtras();
      if (extras != null) {
        try {
          GuideParams guideParams = new GuideParams(extras);
          Guide guide = guideParams.getGuide();
          this.guideId = guide != null ? guide.getGuideId() : 0L;
          this.tourStopId = extras.getLong("id", 0);
        } catch (RuntimeException ex) {
          ex.printStackTrace();
        }
      }
    }
  }
}
