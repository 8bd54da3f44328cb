/*
 * Drives a one-way, step-by-step tour navigator inside its host activity. Pages come either from
 * state saved on the default EventBus or, failing that, from the tour's stops, starting after the
 * stored current stop. Advancing happens through a next-click or a geofence arrival, first fading
 * out any playing audio. A lifecycle observer on the activity connects location, binds the audio
 * service, and saves or clears navigation state. The audio service, once bound, is handed to
 * whichever stop or en-route page is current.
 */
package com.sydato.android.app.activity.tour;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.common.api.GoogleApiClient;
import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.tour.audio.AudioPlayerService;
import com.sydato.android.guide.GuideTour;
import com.sydato.android.guide.GuideTourStop;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.ui.view.DisableableViewPager;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays a ViewPager for navigating a Tour.
 */
public class TourNavigationView extends FrameLayout {

    /**
     * Scrolling is disabled in onFinishInflate, so the current page changes only through nextPage
     * in navigateToNextStop or through a replaced adapter.
     */
    private DisableableViewPager viewPager;
    private NavigationPagerAdapter pagerAdapter;

    /**
     * The same list is handed to the adapter and to the saved state, so restoring it gives back
     * exactly the pages that were showing.
     */
    private List<NavigationPage> pages;

    private TourPersistence tourPersistence;
    private TourPreferences tourPreferences;
    private GoogleMyLocationManager myLocationHelper;
    private TourMetrics metrics;

    /**
     * Stays null in edit mode, and so do the location helper and metrics.
     */
    private final ObservableActivity activity;
    private long guideId;
    private long tourId;
    private String productIdentifier;

    private AudioPlayerService audioPlayerService;

    /**
     * Guards unbindFromService so the connection is unbound at most once per bind.
     */
    private boolean isBound = false;

    /**
     * Set true after a successful map result and carried through saved state so the adapter gets
     * the same flag when the pages are restored.
     */
    private boolean skipShowingPathForFirstStop = false;

    /**
     * The context must be an ObservableActivity, or the cast throws ClassCastException.
     */
    public TourNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            this.activity = null;
            this.tourPersistence = null;
            this.tourPreferences = null;
        } else {
            this.activity = (ObservableActivity) context;
            this.activity.activityObservable.register(activityObserver);

            // Must run before the persistence lookup, because tour persistence is keyed by
            // guideId. If the extras are missing, guideId stays 0.
            extractExtras();

            // configure persistence
            this.tourPersistence = Persistence.TOUR_PERSISTENCE.get(guideId);
            this.tourPreferences = Persistence.TOUR_PREFERENCES.get();

            this.myLocationHelper = new GoogleMyLocationManager(getContext(), connectionCallbacks);
            this.metrics = new TourMetrics();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        viewPager = (DisableableViewPager) findViewById(R.id.viewPager);
        viewPager.setScrollEnabled(false);
        viewPager.addOnPageChangeListener(pageChangeListener);

        // set the adapter
        pagerAdapter = new NavigationPagerAdapter(getContext(), navPageChangeListener, geofenceEventListener);
        viewPager.setAdapter(pagerAdapter);

        // Runs after the adapter is attached so restored or freshly built pages go straight to the
        // pager.
        setNavAdapter();
    }

    @Override
    protected void onDetachedFromWindow() {
        activity.activityObservable.unregister(activityObserver);
        super.onDetachedFromWindow();
    }

    /**
     * Restoring consumes the sticky state, for example after a configuration change. Only when
     * nothing was saved are the pages rebuilt from persistence.
     */
    private void setNavAdapter() {
        NavStateMarshaller navStateMarshaller = restoreNavState();
        if (navStateMarshaller != null && navStateMarshaller.savePages != null) {
            pages = navStateMarshaller.savePages;
            skipShowingPathForFirstStop = navStateMarshaller.skipShowingPathForFirstStop;
            pagerAdapter.setSkipShowingPathForFirstStop(navStateMarshaller.skipShowingPathForFirstStop);
            pagerAdapter.setPages(pages);
        } else {
            setAdapterContent();
        }
    }

    /**
     * Does nothing when no tour is found, which leaves pages and the adapter untouched.
     */
    private void setAdapterContent() {
        GuideTour guideTour = getTour();

        if (guideTour != null) {
            List<GuideTourStop> stops = tourPersistence.getTourStops(guideTour.getId());
            pages = new ArrayList<>();

            // The stored position is the last stop reached, so pages start at the stop after it.
            int position = Math.round(tourPreferences.getCurrentStopPosition(productIdentifier, guideTour.getId()));
            // With 5 stops, a stored 2 is valid and gives index 3, so pages are built for stops 3
            // and 4: four pages plus the final one. A stored 4 (the last stop) or -1 fails the
            // check, so the tour restarts at index 0.
            boolean isValidPosition = position >= 0 && position < stops.size() - 1;
            int index = isValidPosition ? position + 1 : 0;
            for (int i = index; i < stops.size(); i++) {
                GuideTourStop stop = stops.get(i);
                // add the travel to and stop pages to each page.
                pages.add(new NavigationPage<>(stop, 0));
                pages.add(new NavigationPage<>(stop, 1));
            }

            // add the final page.
            pages.add(new NavigationPage<>(guideTour, 2));

            pagerAdapter.setPages(pages);
        }
    }

    /**
     * With no id from the extras, the first stored tour is chosen and its id is cached in tourId,
     * so later calls look it up directly. Returns null when there are no tours.
     */
    private GuideTour getTour() {
        GuideTour guideTour;
        if (tourId > 0) {
            guideTour = tourPersistence.getGuideTour(tourId);
        } else {
            List<GuideTour> guideTours = tourPersistence.getGuideTours();

            if (!guideTours.isEmpty()) {
                tourId = guideTours.get(0).getId();
            }

            guideTour = guideTours.isEmpty() ? null : guideTours.get(0);
        }

        return guideTour;
    }

    /**
     * On the last page the activity finishes instead of advancing. Otherwise the current page
     * view, if found, is told before the pager moves on.
     */
    private void navigateToNextStop() {
        int currentItem = viewPager.getCurrentItem();

        if(isLastPage()) {
            activity.finish();
        } else {
            NavigationPageView navigationPageView = getPageView(currentItem);

            if (navigationPageView != null) {
                navigationPageView.onNextPage();
            }
            viewPager.nextPage();
        }
    }

    /**
     * Compares against the adapter's count, so it depends on the pages currently set.
     */
    private boolean isLastPage() {
        int currentItem = viewPager.getCurrentItem();
        return currentItem == pagerAdapter.getCount() - 1;
    }

    /**
     * Storing -1 fails the range check in setAdapterContent, so the next visit to this tour starts
     * at the first stop. Nothing is stored if the guide is not among the downloaded guides or no
     * tour is found.
     */
    private void resetCurrentStop() {
        Guide guide = GuideSet.get().getDownloadedWithId((int) guideId);
        GuideTour guideTour = getTour();
        if (guideTour != null && guide != null) {
            TourPreferences tourPreferences = Persistence.TOUR_PREFERENCES.get();
            tourPreferences.setCurrentStopPosition(guide.getProductIdentifier(), guideTour.getId(), -1);
            tourPreferences.setEnrouteToStop(guide.getProductIdentifier(), guideTour.getId(), true);
        }
    }

    /**
     * If audio is playing, it is faded out first, and navigation waits for fadeCallback. Otherwise
     * the pager advances at once.
     */
    private NavigationPageClickListener navPageChangeListener = new NavigationPageClickListener() {
        @Override
        public void onNextClicked() {
            if (audioPlayerService != null && audioPlayerService.isPlaying()) {
                audioPlayerService.fadeOut(1000, fadeCallback);
            } else {
                navigateToNextStop();
            }
        }
    };

    /**
     * Arriving at a geofence advances exactly as a next-click does.
     */
    private GeofenceEventListener geofenceEventListener = new GeofenceEventListener() {
        @Override
        public void onArrived() {
            if (audioPlayerService != null && audioPlayerService.isPlaying()) {
                audioPlayerService.fadeOut(1000, fadeCallback);
            } else {
                navigateToNextStop();
            }
        }
    };

    private AudioPlayerService.AudioFadeCallback fadeCallback = new AudioPlayerService.AudioFadeCallback() {
        @Override
        public void onFadeFinished() {
            navigateToNextStop();
        }
    };

    /**
     * Finds the pager child whose tag equals the position. Returns null when there is no such
     * child or it is not a NavigationPageView.
     */
    private NavigationPageView getPageView(int position) {
        NavigationPageView pageView = null;

        try {
            pageView = (NavigationPageView) viewPager.findViewWithTag(position);
        } catch (ClassCastException exception) {
            // We shouldn't get here.
        }

        return pageView;
    }

    /**
     * A missing guide gives guideId 0 and an empty productIdentifier. A missing "id" gives tourId
     * 0, which makes getTour fall back to the first tour.
     */
    private void extractExtras() {
        if (activity.getIntent() != null) {
            Bundle extras = activity.getIntent().getExtras();

            if (extras != null) {
                try {
                    GuideParams guideParams = new GuideParams(extras);
                    Guide guide = guideParams.getGuide();
                    this.guideId = guide == null ? 0 : guide.getGuideId();
                    this.productIdentifier = guide == null ? "" : guide.getProductIdentifier();
                    this.tourId = extras.getLong("id", 0);
                } catch (RuntimeException exception) {
                    // Any runtime failure is only printed, and fields not yet assigned keep their
                    // defaults.
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Bridges activity lifecycle callbacks to this view. It is registered in the constructor and
     * unregistered on detach.
     */
    private final ActivityDelegate activityObserver = new ActivityDelegate.Observer() {
        @Override
        public void onPostCreate(Bundle savedInstanceState) {
            super.onPostCreate(savedInstanceState);

            // The tour start is queued only on a fresh creation, not when the activity is
            // recreated from saved state. The service is bound either way.
            if (savedInstanceState == null) {
                metrics.enqueueTourStarted();
            }
            bindToService();
        }

        @Override
        public void onDestroy() {

            // only called if we get to the last page.
            if (isLastPage()) {
                resetCurrentStop();
            }

            // When the activity is destroyed without finishing, as on a configuration change, the
            // sticky state posted in onSaveInstanceState survives for the recreated view. Only a
            // real exit clears it and unbinds.
            if (activity.isFinishing()) {
                // clear state since user has left the tour
                clearNavState();
                unbindFromService();
            }

            super.onDestroy();
        }

        // Connecting here and disconnecting in onStop keeps the location client active only while
        // the activity is started.
        @Override
        public void onStart() {
            super.onStart();
            myLocationHelper.connect();
        }

        @Override
        public void onStop() {
            super.onStop();
            myLocationHelper.disconnect();
        }

        // Posts the pages as a sticky event instead of writing them into the bundle.
        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            saveNavState();
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only TourFullscreenMapActivity.REQUEST_CODE with RESULT_OK rebuilds the pages; any
            // other result is passed to the default handling, whose false return is reported as
            // unhandled.
            if (requestCode == TourFullscreenMapActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                // update the pages, and set the results flag
                skipShowingPathForFirstStop = true;
                pagerAdapter.setSkipShowingPathForFirstStop(true);
                // The pages are rebuilt from the stored stop position, and the adapter is set
                // again so the pager drops its old page views and creates new ones.
                setAdapterContent();
                viewPager.setAdapter(pagerAdapter);
            } else if (!super.onActivityResult(requestCode, resultCode, data)) {
                return false;
            }

            return true;
        }
    };

    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            // Runs on each connection, so every start of the activity saves a location and tracks
            // a tour start for the current tour.
            Location location = myLocationHelper.getMyLocation();
            // save the location
            tourPreferences.saveLocation(location);
            metrics.trackTourStarted(guideId, getTour(), location);
        }

        @Override
        public void onConnectionSuspended(int i) {
            // pass
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The audio service is passed before onPageSelected, so the page can already use it.
            // It may still be null if the bind has not completed.
            NavigationPageView pageView = getPageView(position);

            if (pageView != null) {
                setAudioPlayerService(pageView);
                pageView.onPageSelected();
            }

            // Reaching the last page records the end location and metrics, and resets the stored
            // stop so the next visit starts over.
            if (isLastPage()) {
                // save the current location when ending the tour
                Location location = myLocationHelper.getMyLocation();
                // save the location
                tourPreferences.saveLocation(location);
                metrics.trackTourEnded(guideId, getTour(), location);
                resetCurrentStop();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            AudioPlayerService.LocalBinder binder = (AudioPlayerService.LocalBinder) service;
            audioPlayerService = binder.getService();

            // Pages selected before the bind completed were given a null service, so the current
            // page gets the service now.
            NavigationPageView navigationPageView = getPageView(viewPager.getCurrentItem());

            if (navigationPageView != null) {
                if (navigationPageView instanceof TourStopView) {
                    ((TourStopView) navigationPageView).setAudioService(audioPlayerService);
                } else if (navigationPageView instanceof TourEnrouteView) {
                    ((TourEnrouteView) navigationPageView).setAudioService(audioPlayerService);
                }
            }
        }

        // Stops playback before dropping the reference, so no page keeps using a disconnected
        // service.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (audioPlayerService != null) {
                audioPlayerService.stop();
            }

            audioPlayerService = null;
        }
    };

    /**
     * Only stop and en-route pages take the audio service. Other page types are ignored.
     */
    private void setAudioPlayerService(NavigationPageView pageView) {
        if (pageView instanceof TourStopView) {
            ((TourStopView) pageView).setAudioService(audioPlayerService);
        } else if (pageView instanceof TourEnrouteView) {
            ((TourEnrouteView) pageView).setAudioService(audioPlayerService);
        }
    }

    private void bindToService() {
        Intent intent = new Intent(getContext(), AudioPlayerService.class);
        activity.bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        // The flag is set right after bindService, with no check of its result.
        isBound = true;
    }

    private void unbindFromService() {
        if (isBound) {
            activity.unbindService(audioConnection);
            isBound = false;
        }
    }

    // saves / restores the view state
    private class NavStateMarshaller {
        /**
         * Holds a reference to the live page list and the skip flag for posting as one sticky
         * event.
         */
        private NavStateMarshaller(List<NavigationPage> pages, boolean skipShowingPathForFirstStop) {
            this.savePages = pages;
            this.skipShowingPathForFirstStop = skipShowingPathForFirstStop;
        }

        private List<NavigationPage> savePages;
        private boolean skipShowingPathForFirstStop;
    }

    private void saveNavState() {
        EventBus.getDefault().postSticky(new NavStateMarshaller(pages, skipShowingPathForFirstStop));
    }

    /**
     * Removes the saved state so the next launch of the tour builds its pages afresh.
     */
    private void clearNavState() {
        EventBus.getDefault().removeStickyEvent(NavStateMarshaller.class);
    }

    /**
     * The event is removed as it is read, so saved state is restored at most once. A
     * ClassCastException is printed and yields null, which makes the caller rebuild the pages.
     */
    private NavStateMarshaller restoreNavState() {
        NavStateMarshaller marshaller = null;
        try {
            marshaller = EventBus.getDefault().removeStickyEvent(NavStateMarshaller.class);
        } catch (ClassCastException ignored) {
            ignored.printStackTrace();
        }

        return marshaller;
    }
}
