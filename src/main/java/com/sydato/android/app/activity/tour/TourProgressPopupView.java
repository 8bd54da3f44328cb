/*
 * Builds and fills a popup that shows progress through a guided tour: how many stops are visited
 * out of the total, the next or current destination stop, and the estimated minutes left. It also
 * holds buttons to mark a stop reached, open the map and leave the tour. The constructor binds the
 * views, attaches the listeners and tints the stat backgrounds. Content appears only when refresh
 * is given a stop. Every part of the refresh asks the tour preferences whether the user is en
 * route. That answer decides whether the given stop is the destination or one already reached. The
 * time and distance calculators are built lazily on the first refresh and then kept.
 */
package com.sydato.android.app.activity.tour;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.guide.GuideTourStop;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.ColorUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class TourProgressPopupView extends TourPopupView {

    private final Activity activity;
    private final String productIdentifier;
    private final long guideId;
    private final TourPersistence tourPersistence;
    private final TourPreferences tourPreferences;
    private TextView stopsVisited;
    private TextView nextStopHeader;
    private TextView nextStopName;
    private TextView timeRemaining;
    private TextView reachedStop;
    private View viewMap;
    private View exitTour;

    /**
     * Created together on the first refresh, from the stop list of the tour of the stop passed
     * then, and reused on every later refresh.
     */
    private TourTimeCalculator tourTimeCalculator;
    private TourDistanceCalculator tourDistanceCalculator;
    /**
     * Last stop passed to refresh. It stays null until then, so the map button does nothing before
     * the first refresh.
     */
    private GuideTourStop tourStop;

    //default onClick does nothing until setReachedStopClickListener is called
    private View.OnClickListener reachedStopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Leaving the tour ends the whole host activity, not just this popup.
     */
    private View.OnClickListener exitTourClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            activity.finish();
        }
    };

    private View.OnClickListener viewMapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The map needs a tour id, which comes only from a refreshed stop.
            if(tourStop != null) {
                TourFullscreenMapActivity.start(activity, guideId, tourStop.getTourId());
                dismiss();
            }
        }
    };

    public TourProgressPopupView(View anchor, Activity activity, String productIdentifier, long guideId) {
        super(anchor);

        this.activity = activity;
        this.productIdentifier = productIdentifier;
        this.guideId = guideId;
        // Stop data is scoped to this guide, so every stop lookup below searches only this guide's
        // tours.
        this.tourPersistence = Persistence.TOUR_PERSISTENCE.get(guideId);
        this.tourPreferences = Persistence.TOUR_PREFERENCES.get();

        View contentView = popup.getContentView();

        stopsVisited = (TextView) contentView.findViewById(R.id.stopsVisited);
        nextStopHeader = (TextView) contentView.findViewById(R.id.stopHeader);
        nextStopName = (TextView) contentView.findViewById(R.id.nextStop);
        timeRemaining = (TextView) contentView.findViewById(R.id.timeRemaining);
        reachedStop = (TextView) contentView.findViewById(R.id.reachedStop);
        // Attaches the no-op default now. A listener supplied later must be reattached to the
        // view, as setReachedStopClickListener does.
        reachedStop.setOnClickListener(reachedStopClickListener);
        viewMap = contentView.findViewById(R.id.viewMap);
        viewMap.setOnClickListener(viewMapClickListener);
        exitTour = contentView.findViewById(R.id.exitTour);
        exitTour.setOnClickListener(exitTourClickListener);

        // shade the stat backgrounds slightly away from the layer background
        int podBgd;
        // Moves the layer background by 0.08 in the direction that keeps contrast: darker on a
        // bright background, lighter on a dark one.
        if (ColorUtil.isBright(anchor.getResources().getColor(R.color.layer_bgd))) {
            podBgd = ColorUtil.darkenColorByAmount(anchor.getResources().getColor(R.color.layer_bgd), 0.08F, true);
        } else {
            podBgd = ColorUtil.lightenColorByAmount(anchor.getResources().getColor(R.color.layer_bgd), 0.08F, true);
        }

        stopsVisited.setBackgroundColor(podBgd);
        timeRemaining.setBackgroundColor(podBgd);
    }

    public void setReachedStopClickListener(View.OnClickListener reachedStopClickListener) {
        // Updating the field alone would not affect the view, which still holds the old listener
        // object.
        this.reachedStopClickListener = reachedStopClickListener;
        reachedStop.setOnClickListener(this.reachedStopClickListener);
    }

    /**
     * Each setter works on its own, but all read the same en-route flag, so they agree on whether
     * the stop is the destination.
     */
    public void refresh(GuideTourStop tourStop) {
        this.tourStop = tourStop;

        setNumStopsVisited(this.tourStop);
        setStopName(this.tourStop);
        setTimeRemaining(this.tourStop);
        setHeader(this.tourStop);
        setReachedStopAction(this.tourStop);
    }

    protected int getPopupResource() {
        return R.layout.view_tour_progress_popup;
    }

    /**
     * While en route, the given stop is the one being walked to, so its own name is shown.
     * Otherwise the stop one rank higher is shown, or ALL_DONE when no such stop exists. A null
     * stop leaves the old text in place.
     */
    private void setStopName (GuideTourStop tourStop) {
        if (tourStop != null) {
            boolean enroute = isEnrouteToNextStop(tourStop);
            if (enroute) {
                nextStopName.setText(tourStop.getName());
            } else {
                GuideTourStop nextStop = getNextStop(tourStop);
                if (nextStop != null) {
                    nextStopName.setText(nextStop.getName());
                } else {
                    nextStopName.setText(anchor.getContext().getString(R.string.ALL_DONE));
                }
            }
        }
    }

    private void setHeader (GuideTourStop tourStop) {
        int nextStopTextRes = R.string.NEXT_STOP;
        if (tourStop != null) {
            boolean enroute = isEnrouteToNextStop(tourStop);
            // Only the en-route case changes the wording. The else branch sets the same NEXT_STOP
            // text for a null stop.
            nextStopHeader.setText(enroute ? R.string.YOU_ARE_CURRENTLY_WALKING_TO : nextStopTextRes);
        } else {
            nextStopHeader.setText(R.string.NEXT_STOP);
        }
    }

    private void setReachedStopAction(GuideTourStop tourStop) {
        if (tourStop != null) {
            boolean enroute = isEnrouteToNextStop(tourStop);
            // The reached-stop button shows only while walking to a stop. For a null stop its
            // visibility stays as it was.
            reachedStop.setVisibility(enroute ? View.VISIBLE : View.GONE);
        }
    }

    private GuideTourStop getNextStop(GuideTourStop currentStop) {
        // A null rank counts as -1, so its next stop is rank 0. Example: rank 2 searches for 3.0.
        // The match is by exact double equality, the first match in list order wins, and null
        // comes back when none matches.
        double nextStopRank = ((currentStop.getRank() != null) ? currentStop.getRank().doubleValue() : -1) + 1;
        List<GuideTourStop> tourStops = tourPersistence.getTourStops(currentStop.getTourId());
        GuideTourStop nextStop = null;
        for (GuideTourStop stop : tourStops) {
            if (stop.getRank() != null && stop.getRank().doubleValue() == nextStopRank) {
                nextStop = stop;
                break;
            }
        }
        return nextStop;
    }

    private void setNumStopsVisited(GuideTourStop tourStop) {
        if (tourStop != null) {
            List<GuideTourStop> tourStops = tourPersistence.getTourStops(tourStop.getTourId());

            // Ranks start at 0, so the rank equals the count of stops before this one. Example:
            // rank 2 en route gives 2 visited, because stop 2 is not reached yet; rank 2 not en
            // route gives 3. A null rank gives -1 en route or 0 otherwise.
            int stopRank = (tourStop.getRank() != null) ? tourStop.getRank().intValue() : -1;
            boolean enroute = isEnrouteToNextStop(tourStop);
            int visitedCount = enroute ? stopRank : stopRank + 1;

            int mainColor = anchor.getResources().getColor(R.color.layer_text_main);
            int subColor = anchor.getResources().getColor(R.color.layer_text_sub);

            // num stops visited
            Spannable num = new SpannableString(String.valueOf(visitedCount));
            num.setSpan(new ForegroundColorSpan(mainColor), 0, num.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            num.setSpan(new StyleSpan(Typeface.BOLD), 0, num.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            stopsVisited.setText(num);

            // total num stops
            Spannable total = new SpannableString(" / " + tourStops.size());
            total.setSpan(new ForegroundColorSpan(subColor), 0, total.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Appending keeps the bold count's spans and adds the grey " / total" after it, where
            // total is the size of the whole tour's stop list.
            stopsVisited.append(total);
        }
    }

    private boolean isEnrouteToNextStop(GuideTourStop tourStop) {
        // The flag is stored per product and tour, not per stop, so it reflects only the user's
        // current state in that tour.
        return tourPreferences.isEnrouteToStop(productIdentifier, tourStop.getTourId());
    }

    private void setTimeRemaining(GuideTourStop tourStop) {

        if (tourTimeCalculator == null) {
            List<GuideTourStop> tourStops = tourPersistence.getTourStops(tourStop.getTourId());
            tourTimeCalculator = new TourTimeCalculator(tourPersistence, productIdentifier, tourStops);
            tourDistanceCalculator = new TourDistanceCalculator(tourPersistence, tourStops);
        }

        int stopRank = (tourStop.getRank() != null) ? tourStop.getRank().intValue() : -1;
        // After arriving at a stop, the remaining journey starts at the following rank. Example:
        // standing at rank 2 measures from 3, while walking to rank 2 measures from 2.
        if (!isEnrouteToNextStop(tourStop)) {
            stopRank++;
        }

        double distanceRemaing = tourDistanceCalculator.getDistanceRemaining(stopRank);
        // The remaining distance is fed into the time estimate, so the two calculators must use
        // the same start rank.
        long tourTime = tourTimeCalculator.getTimeRemaining(anchor.getContext(), stopRank, distanceRemaing);
        // toMinutes truncates. Example: 119999 ms shows as 1 minute.
        String timeLeft = String.valueOf(TimeUnit.MILLISECONDS.toMinutes(tourTime));

        int mainColor = anchor.getResources().getColor(R.color.row_text_main);
        int subColor = anchor.getResources().getColor(R.color.row_text_sub);

        // time left
        Spannable num = new SpannableString(timeLeft);
        num.setSpan(new ForegroundColorSpan(mainColor), 0, num.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        num.setSpan(new StyleSpan(Typeface.BOLD), 0, num.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        timeRemaining.setText(num);

        // mins
        String min = anchor.getContext().getString(R.string.MINS);
        Spannable total = new SpannableString(" " + min);
        total.setSpan(new ForegroundColorSpan(subColor), 0, total.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        timeRemaining.append(total);
    }


}
