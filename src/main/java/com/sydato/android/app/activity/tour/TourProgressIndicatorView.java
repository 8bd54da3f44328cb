/*
 * Shows tour progress on a ProgressBar found after inflation. The bar's maximum is the number of
 * stops in the tour, and its progress is the given stop's rank, plus one unless the user is still
 * en route to that stop. The guide id and product identifier are read from the hosting activity's
 * intent extras at construction. They select which TourPersistence is used and which
 * TourPreferences keys are read. refresh needs inflation to have finished, because the ProgressBar
 * is looked up in onFinishInflate.
 */
package com.sydato.android.app.activity.tour;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.guide.GuideTourStop;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.Guide;

import java.util.List;

public class TourProgressIndicatorView extends FrameLayout {

    private ProgressBar progressRing;
    private long guideId = 0;
    private String productIdentifier;
    private final ObservableActivity activity;
    private final TourPersistence tourPersistence;
    private final TourPreferences tourPreferences;

    public TourProgressIndicatorView(Context context) {
        this(context, null);
    }

    public TourProgressIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TourProgressIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // In the layout editor there is no activity or data, so the dependencies stay null and
        // refresh must not be called there.
        if (isInEditMode()) {
            activity = null;
            tourPersistence = null;
            tourPreferences = null;
            return;
        }

        if (context instanceof ObservableActivity) {
            activity = (ObservableActivity) context;
        } else {
            // A wrapped context is unwrapped one level to reach the activity; any other kind of
            // context makes a cast throw ClassCastException.
            activity = (ObservableActivity) ((ContextWrapper) context).getBaseContext();
        }

        // This must run before the persistence lookup below, which is keyed by guideId; without
        // usable extras guideId stays 0.
        extractIntentExtras();

        tourPersistence = Persistence.TOUR_PERSISTENCE.get(guideId);
        tourPreferences = Persistence.TOUR_PREFERENCES.get();
    }


    public void refresh(GuideTourStop tourStop) {
        setTourProgress(tourStop);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressRing = (ProgressBar) findViewById(R.id.progressRing);
    }

    private void setTourProgress(GuideTourStop tourStop) {
        int currentStop = -1;

        if (tourStop != null) {
            List<GuideTourStop> tourStops = tourPersistence.getTourStops(tourStop.getTourId());
            // Float ranks are truncated, so 2.7 becomes 2. A stop with a null rank yields -1, and
            // the en-route check below may add one to it.
            currentStop = tourStop.getRank() != null ? tourStop.getRank().intValue() : -1;
            boolean isEnrouteToTourStop = isEnrouteToNextStop(tourStop);
            // Example with four stops and a stop of rank 2: en route shows 2 of 4, while arrived
            // shows 3 of 4.
            currentStop = isEnrouteToTourStop ? currentStop : currentStop + 1;

            // The stop count is queried again on every refresh. An empty list after a query error
            // sets the maximum to 0.
            progressRing.setMax(tourStops.size());
            progressRing.setProgress(currentStop);
        }
    }

    private boolean isEnrouteToNextStop(GuideTourStop tourStop) {
        return tourPreferences.isEnrouteToStop(productIdentifier, tourStop.getTourId());
    }

    private void extractIntentExtras() {
        if (activity.getIntent() != null) {
            Bundle intentExtras = activity.getIntent().getExtras();
            if (intentExtras != null) {
                try {
                    GuideParams guideParams = new GuideParams(intentExtras);
                    Guide guide = guideParams.getGuide();
                    // A missing guide gives an empty product identifier and guideId 0. A
                    // RuntimeException while reading the extras leaves both at their defaults,
                    // null and 0.
                    productIdentifier =  guide != null ? guideParams.getGuide().getProductIdentifier() : "";
                    guideId = guide != null ? guide.getGuideId() : 0;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
