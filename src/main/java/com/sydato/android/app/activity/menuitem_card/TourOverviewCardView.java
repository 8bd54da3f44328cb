/*
 * Summarizes one tour as a card: headline, subtext, distance and time, a non-clickable map, and an
 * action button whose label depends on tour progress. setItem resolves the tour from the "id"
 * query parameter of the card's menu item URL. When no positive id is found, it falls back to the
 * first stored tour, and it remembers the resolved id in the tourId field that label updates read.
 * The view registers with the activity's observable in its constructor, forwards lifecycle
 * callbacks to the map, refreshes the label on resume, and unregisters on detach. Whole-card taps
 * are disabled, so only the action button navigates.
 */
package com.sydato.android.app.activity.menuitem_card;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.tour.TourDistanceCalculator;
import com.sydato.android.app.activity.tour.TourOverviewMapView;
import com.sydato.android.app.activity.tour.TourPersistence;
import com.sydato.android.app.activity.tour.TourPreferences;
import com.sydato.android.app.activity.tour.TourTimeCalculator;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.guide.GuideTour;
import com.sydato.android.guide.GuideTourStop;
import com.sydato.android.persistence.MenuItemsPersistence;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.Util;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

/**
 * Tour type card displays a summarized view of the available tours
 * in the guide.
 *
 */
public class TourOverviewCardView extends MenuItemCardView {
    /**
     * Stays 0 until getTour resolves a tour. A label computed before setItem therefore calls
     * getTour(0), which picks the first stored tour.
     */
    private long tourId;
    private TourOverviewMapView mapView;
    private TextView headlineView;
    private TextView subtextView;
    private TextView actionButton;
    private TextView durationView;
    /**
     * Holds the bundle from the activity's onPostCreate; onFinishInflate passes its current value,
     * which is null if onPostCreate has not run yet.
     */
    private Bundle savedInstanceState;
    /**
     * Kept separately because the parent's activity field is private.
     */
    private final ObservableActivity activity;
    private final TourPersistence tourPersistence;
    private final TourPreferences tourPreferences;

    public TourOverviewCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (ObservableActivity) context;
        // The observer field is already initialized here, since field initializers run before the
        // constructor body. It is unregistered in onDetachedFromWindow.
        activity.activityObservable.register(activityObserver);
        // guideId was already set by the superclass constructor's extractExtras.
        tourPersistence = Persistence.TOUR_PERSISTENCE.get(guideId);
        tourPreferences = Persistence.TOUR_PREFERENCES.get();
    }

    @Override
    public void setItem(MenuItemCard card) {
        // Does not call super, so the parent's title and icon views are not filled; only this
        // layout's tour views are updated.
        this.card = card;
        long tourId = getTourId();
        GuideTour tour = getTour(tourId);

        // If no tour is found, the headline, subtext and duration views keep their layout
        // contents.
        if (tour != null) {
            setHeadlineText(tour);
            setSubText(tour);
            setDuration(tour);
        }
    }

    @Override
    protected void onFinishInflate() {
        // The superclass looks up R.id.cardView and sets a listener on it, so this layout must
        // contain that id too.
        super.onFinishInflate();

        mapView = (TourOverviewMapView) findViewById(R.id.mapView);
        headlineView = (TextView) findViewById(R.id.title);
        subtextView = (TextView) findViewById(R.id.subtext);
        actionButton = (TextView) findViewById(R.id.actionButton);
        durationView = (TextView) findViewById(R.id.durationView);

        actionButton.setOnClickListener(actionClickListener);
        // The map is created here, and again in onPostCreate with the saved bundle.
        mapView.onCreate(savedInstanceState);
        setMapView();
        // Computed before setItem has set tourId; onResume recomputes it.
        setActionButtonLabel();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        activity.activityObservable.unregister(activityObserver);
    }

    @Override
    protected void onCardClick() {
        // whole-card clicks are ignored; the action button navigates instead
    }

    private void setMapView() {
        boolean playServicesAvailable = Util.isGooglePlayServicesAvailable(getContext());
        mapView.setVisibility(playServicesAvailable ? View.VISIBLE : View.GONE);
        // Made non-clickable so the map does not take taps meant for the card.
        mapView.setClickable(false);
    }

    private void setHeadlineText(GuideTour tour) {
        String headline = tour.getHeadline();
        if (!TextUtils.isEmpty(headline)) {
            headlineView.setText(headline);
        }
    }

    private void setSubText(GuideTour tour) {
        String headlineDesc = tour.getHeadlineDescription();
        if (!TextUtils.isEmpty(headlineDesc)) {
            subtextView.setText(headlineDesc);
        } else {
            // Fallback text formats the tour name into TOUR_OVERVIEW_CARD_SUBTEXT.
            subtextView.setText(getContext().getString(R.string.TOUR_OVERVIEW_CARD_SUBTEXT, tour.getName()));
        }
    }

    private void setDuration(GuideTour tour) {
        // Without tour persistence, the duration view is left untouched.
        if (tourPersistence != null) {
            List<GuideTourStop> tourStops = tourPersistence.getTourStops(tour.getId());
            TourDistanceCalculator distanceCalculator = new TourDistanceCalculator(tourPersistence,
                    tourStops);

            double distance = distanceCalculator.getTotalTourDistance();
            double distMiles = distanceCalculator.convertToMiles(distance);
            String totalDistance = "";

            try {
                // "#.#" keeps at most one decimal, so 2.46 miles shows as "2.5" and 2.0 as "2". A
                // format failure leaves the distance as "".
                totalDistance = new DecimalFormat("#.#").format(distMiles);
            } catch (IllegalArgumentException ex) {
                // distance format exception
            }

            TourTimeCalculator tourTimeCalculator = new TourTimeCalculator(tourPersistence,
                    productIdentifier,
                    tourStops);

            // Starting from stop 0 gives the time for the whole tour. It uses the raw distance,
            // not the miles value formatted above.
            long time = tourTimeCalculator.getTimeRemaining(getContext(), 0, distance);
            String totalTime = tourTimeCalculator.intervalToHumanReadableTime(getContext(), time);
            String durationText = getResources().getString(R.string.TOUR_DURATION, totalDistance, totalTime);

            durationView.setText(durationText);
        }
    }

    private void setActionButtonLabel() {
        boolean beginning = isBeginngTour();
        actionButton.setText(beginning ? R.string.VIEW_TOUR_DETAILS : R.string.RESUME_TOUR);
    }

    private boolean isBeginngTour() {
        GuideTour tour = getTour(tourId);
        // A stored stop position below 0, for example -1, means the tour has not started and shows
        // VIEW_TOUR_DETAILS. A position of 0 or more, or no tour at all, shows RESUME_TOUR.
        return (tour != null
                && tourPreferences.getCurrentStopPosition(productIdentifier, tour.getId()) < 0);
    }

    private void navigateToTourOverview() {
        if (card != null) {
            MenuItemsPersistence menuItemsPersistence = Persistence.MENU_ITEMS_PERSISTENCE.get(guideId);
            GuideMenuItem menuItem = menuItemsPersistence.getItem(card.getId());

            // The tap does nothing unless the menu item is stored and has a non-empty URL.
            if (menuItem != null && !TextUtils.isEmpty(menuItem.getUrl())) {
                navigateToMenuItem(menuItem.getId(), menuItem.getUrl(), menuItem.getName());
            }
        }
    }

    private OnClickListener actionClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            navigateToTourOverview();
        }
    };

    private long getTourId() {
        long tourId = 0;
        MenuItemsPersistence menuItemsPersistence = Persistence.MENU_ITEMS_PERSISTENCE.get(guideId);
        // Without a card, menu item id 0 is looked up.
        GuideMenuItem menuItem = menuItemsPersistence.getItem(card != null ? card.getId() : 0);
        if (menuItem != null) {
            // A missing parameter gives "" or null. Long.valueOf throws NumberFormatException for
            // both, which is caught, so tourId stays 0. A URL with "?id=42" gives 42.
            String id = getMenuItemParameter(menuItem, "id");
            try {
                tourId = Long.valueOf(id);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }

        return tourId;
    }

    private GuideTour getTour(long tourId) {
        GuideTour tour;

        // Only positive ids are looked up directly; 0 or below falls back to the first stored
        // tour. Both paths record the chosen id in the field.
        if (tourId > 0) {
            this.tourId = tourId;
            // Without tour persistence no tour can be resolved, as in the fallback below.
            tour = tourPersistence != null ? tourPersistence.getGuideTour(tourId) : null;
        } else {
            List<GuideTour> tours;

            if (tourPersistence != null) {
                tours = tourPersistence.getGuideTours();
            } else {
                tours = Collections.emptyList();
            }

            if (tours.isEmpty()) {
                tour = null;
            } else {
                // Uses the first tour in the order persistence returns, and stores its id so later
                // label checks use the same tour.
                this.tourId = tours.get(0).getId();
                tour = tours.get(0);
            }
        }

        return tour;
    }

    /**
     * Each callback calls super first and then forwards the same event to the map view.
     */
    private final ActivityDelegate activityObserver = new ActivityDelegate.Observer() {
        @Override
        public void onPostCreate(Bundle savedInstanceState) {
            super.onPostCreate(savedInstanceState);
            TourOverviewCardView.this.savedInstanceState = savedInstanceState;
            mapView.onCreate(savedInstanceState);
        }

        @Override
        public void onResume() {
            super.onResume();
            mapView.onResume();
            // The label is recomputed on resume, so tour progress made elsewhere shows when the
            // user returns.
            setActionButtonLabel();
        }

        @Override
        public void onPause() {
            super.onPause();
            mapView.onPause();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            mapView.onDestroy();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Saves the map's state into the activity's outState.
            mapView.onSaveInstanceState(outState);
        }

        @Override
        public void onLowMemory() {
            super.onLowMemory();
            mapView.onLowMemory();
        }
    };
}
