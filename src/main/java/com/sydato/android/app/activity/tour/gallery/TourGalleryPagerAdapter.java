/*
 * Feeds the tour-stop images to a ViewPager, inflating one TourGalleryImageView per page on demand
 * and removing it when the pager discards that page. The key object handed back to the pager for
 * each page is the view itself.
 */
package com.sydato.android.app.activity.tour.gallery;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.guide.GuideTourStopImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TourGalleryPagerAdapter extends PagerAdapter {
  private List<GuideTourStopImage> stopImages = new ArrayList<>();
  private final LayoutInflater inflater;

  public TourGalleryPagerAdapter(Context context) {
    inflater = LayoutInflater.from(context);
  }

  @Override
  public int getCount() {
    return stopImages.size();
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // Identity works because instantiateItem returns the page view as its key object.
    return view == object;
  }

  public void setItems(List<GuideTourStopImage> stopImages) {
    // A null list is replaced by an empty one, so getCount returns 0 instead of failing.
    this.stopImages = stopImages == null ? Collections.<GuideTourStopImage>emptyList() : stopImages;
    notifyDataSetChanged();
  }

  @Override
  public View instantiateItem(final ViewGroup parent, int position) {
    GuideTourStopImage stopImage = stopImages.get(position);

    final TourGalleryImageView view = (TourGalleryImageView) inflater.inflate(R.layout.view_tour_gallery_image, parent, false);

    view.refresh(stopImage);

    // Positions are 0-based and the label is 1-based: position 0 of 4 items shows 1 of 4.
    view.setImagePageNumber(position + 1, getCount());

    view.setTag(position);

    parent.addView(view);

    return view;
  }

  @Override
  public void destroyItem(ViewGroup parent, int position, Object object) {
    parent.removeView((View) object);
  }
}
