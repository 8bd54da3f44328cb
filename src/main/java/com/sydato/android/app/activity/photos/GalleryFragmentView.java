/*
 * Wraps the inflated gallery layout: a ViewPager fed by a GalleryAdapter, and a loading view that
 * is hidden once photos arrive. setGuideId must come before setPhotos, since the adapter receives
 * the id and the analytics event reads it. Each page selection sends a PhotoView analytics event
 * with the photo and guide ids. For the first page, which the pager does not report as selected, a
 * posted check sends it.
 */
package com.sydato.android.app.activity.photos;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.appguidedatabase.GuidePhoto;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.ApiLevel;
import com.sydato.android.util.GlobalsUtil;

import java.util.List;

public class GalleryFragmentView {
    /**
     * Pages kept alive on each side of the current one; 1 is used instead when ApiLevel.above(10)
     * is false.
     */
    private static final int OFF_SCREEN_PAGE_LIMIT = 3;
    private static final int OFF_SCREEN_PAGE_LIMIT_GINGERBREAD = 1;
    private long guideId;

    public static GalleryFragmentView inflate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_view, container, false);
        return new GalleryFragmentView(view, savedInstanceState);
    }

    private final View view;
    private final View loadingView;
    private Bundle savedInstanceState;
    private final ViewPager viewPager;

    public View getView() {
        return view;
    }

    public int getPositionPager() {
        return viewPager.getCurrentItem();
    }

    public Bitmap getBitmapPosition(int position) {
        return adapter.getBitmapAtPosition(position);
    }

    public void setCurrentPage(int position) {
        viewPager.setCurrentItem(position);
    }

    public void setPhotos(List<GuidePhoto> photos) {
        viewPager.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        // The long guide id is narrowed to int for the adapter, so ids outside the int range would
        // change value.
        adapter.setPhotos(photos, (int) guideId);
    }

    public void setGuideId(long guideId){
        this.guideId = guideId;
    }

    public GuidePhoto getCurrentPhoto() {
        int position = viewPager.getCurrentItem();
        GalleryAdapter.PhotoPage page = adapter.getItem(position);
        return page.getPhoto();
    }

    private final GalleryAdapter adapter;

    private GalleryFragmentView(View view, Bundle savedInstanceState) {
        this.view = view;
        // Must be stored before initViewPager, which reads this field to decide whether to post
        // the first-page event.
        this.savedInstanceState = savedInstanceState;
        adapter = new GalleryAdapter(view.getContext());
        viewPager = initViewPager(adapter, view);
        viewPager.setPageMargin(view.getContext().getResources().getDimensionPixelOffset(R.dimen.view_pager_fragment_margin));
        loadingView = view.findViewById(R.id.loading);
    }

    private ViewPager initViewPager(GalleryAdapter adapter, View view) {
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(ApiLevel.above(10)
                ? OFF_SCREEN_PAGE_LIMIT
                : OFF_SCREEN_PAGE_LIMIT_GINGERBREAD);
        viewPager.setOnPageChangeListener(pageChangeListener);
        // Only on a fresh start, since setting the listener does not report the initial page; the
        // post runs after pending work, and fires the event for page 0 if the user is still there.
        if (savedInstanceState == null) {
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    if (viewPager.getCurrentItem() == 0) { // pageChangeListener didn't kick in yet
                        pageChangeListener.onPageSelected(0);
                    }
                }
            });
        }
        return viewPager;
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initViewPager attaches it.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            GalleryAdapter.PhotoPage page = adapter.getItem(position);
            trackPhotoView(page.getPhoto());
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    private void trackPhotoView(GuidePhoto photo) {
        TrackerEvent event = new TrackerEventBuilder()
                .setEvent("PhotoView")
                .addProperty("photo_id", photo.getId())
                .addProperty("guide_id", Long.valueOf(guideId))
                .build();
        AnalyticsTrackerUtil.trackEvent(event, GlobalsUtil.GUIDE_OWNER_ID);
    }
}
