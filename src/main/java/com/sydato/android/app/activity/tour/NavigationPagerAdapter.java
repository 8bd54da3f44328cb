/*
 * Supplies the pages of a tour's navigation pager from a list of NavigationPage entries, each
 * tagged as en-route, stop or conclusion. instantiateItem inflates the matching view, feeds it the
 * stop or tour, tags it with its position and attaches the click listener; the view itself is the
 * key the pager uses. Position decides the first-stop and last-stop flags, so list order matters:
 * en-route and stop pages come first and the conclusion comes last.
 */
package com.sydato.android.app.activity.tour;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.guide.GuideTour;
import com.sydato.android.guide.GuideTourStop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NavigationPagerAdapter extends PagerAdapter {
    public static final int PAGE_ENROUTE = 0;
    public static final int PAGE_STOP = 1;
    public static final int PAGE_CONCLUSION = 2;

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Starts empty, so getCount is 0 before setPages is called.
     */
    private List<NavigationPage> pages = new ArrayList<>();
    private boolean skipShowingPathForFirstStop = false;
    private NavigationPageClickListener pageClickListener;
    private GeofenceEventListener geofenceEventListener;

    public NavigationPagerAdapter(Context context, NavigationPageClickListener pageClickListener, GeofenceEventListener geofenceEventListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.pageClickListener = pageClickListener;
        this.geofenceEventListener = geofenceEventListener;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == o;
    }

    public void setPages(List<NavigationPage> pages) {
        // null becomes an immutable empty list, which shows no pages.
        this.pages = pages == null ? Collections.<NavigationPage>emptyList() : pages;
        this.notifyDataSetChanged();
    }

    /**
     * Affects only the en-route page at position 0, and only pages instantiated after this call.
     */
    public void setSkipShowingPathForFirstStop(boolean show) {
        this.skipShowingPathForFirstStop = show;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        NavigationPage page = pages.get(position);
        // Any type other than ENROUTE or STOP is treated as the conclusion, so its data must be a
        // GuideTour; the other two types need a GuideTourStop.
        View view = page.type == PAGE_ENROUTE ?
                getEnrouteView(container, position, (GuideTourStop) page.data)
                : page.type == PAGE_STOP ?
                    getStopView(container, position, (GuideTourStop) page.data)
                    : getConclusionView(container, (GuideTour) page.data);

        view.setTag(position);
        ((NavigationPageView) view).setNavigationPageClickListener(pageClickListener);
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    private View getEnrouteView(ViewGroup container, int position, GuideTourStop tourStop) {
        // Inflated without attaching, because instantiateItem adds the view to the container
        // itself.
        TourEnrouteView enrouteView = (TourEnrouteView) inflater.inflate(R.layout.view_tour_enroute, container, false);
        if (geofenceEventListener != null) {
            enrouteView.setGeofenceEventListener(geofenceEventListener);
        }
        enrouteView.refresh(tourStop);

        // Only the very first page counts as the first stop, so that page must be an en-route
        // page.
        if (position ==0) enrouteView.setAsFirstStop(true, skipShowingPathForFirstStop);

        return enrouteView;
    }

    private View getStopView(ViewGroup container, int position, GuideTourStop tourStop) {
        TourStopView stopView = (TourStopView) inflater.inflate(R.layout.view_tour_stop, container, false);
        stopView.refresh(tourStop);

        // The last page is the conclusion, so size minus 2 is the final stop; e.g. pages [enroute,
        // stop, enroute, stop, conclusion] mark position 3.
        if (position == pages.size() - 2) stopView.setAsLastStop(true);

        return stopView;
    }

    private View getConclusionView(ViewGroup container, GuideTour tour) {
        TourConclusionView conclusionView = (TourConclusionView) inflater.inflate(R.layout.view_tour_conclusion, container, false);
        conclusionView.refresh(tour);
        return conclusionView;
    }

}
