/*
 * Builds the tour overview screen for one guide tour and sends the user from it into tour
 * navigation. The constructor reads the guide id, product identifier and tour id from the hosting
 * activity's intent, and these choose the persistence store, media manager and tour used by every
 * later step. Once attached, the view fills the map, cover, name, description, stop list and
 * duration from that tour. The action button either downloads missing media through a progress
 * dialog, with a retry dialog on failure, or opens navigation or a resume popup depending on the
 * stored stop position. Download starts and outcomes are reported to the metrics tracker.
 */
package com.sydato.android.app.activity.tour;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.tour.media.DownloadMediaDialogFragment;
import com.sydato.android.app.activity.tour.media.RetryDownloadMediaDialogFragment;
import com.sydato.android.app.activity.tour.media.TourMediaFileManager;
import com.sydato.android.guide.GuideTour;
import com.sydato.android.guide.GuideTourMedia;
import com.sydato.android.guide.GuideTourStop;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuideBundleFactory;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.DrawableUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.Util;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TourOverviewContainerView extends FrameLayout {

    /**
     * The hosting context cast to ObservableActivity, so inflating this view in any other context
     * throws a ClassCastException in the constructor; it supplies the intent, the lifecycle
     * observable and the host for dialogs and navigation.
     */
    private final ObservableActivity activity;

    private final TourPreferences tourPreferences;
    /**
     * Null when the intent gave no positive guide id; getTour then returns null and the
     * tour-dependent views stay unfilled.
     */
    private final TourPersistence tourPersistence;
    private TourMediaFileManager tourMediaFileManager;
    private final TourMetrics tourMetrics;

    private DownloadMediaDialogFragment downloadMediaDialog;
    private RetryDownloadMediaDialogFragment retryDialog;

    /**
     * A guideId of 0 means no guide was found; a tourId of 0 or less means "first tour of the
     * guide", and getTour overwrites it with that tour's id on the first lookup.
     */
    private long guideId = 0;
    private long tourId;

    /**
     * Stays null when the intent carries no extras; the TextUtils.isEmpty checks treat null and an
     * empty string alike.
     */
    private String productIdentifier;

    private TourOverviewMapView mapView;
    private ImageView coverImageView;
    private TextView nameView;
    private TextView durationView;
    private TourDescriptionView descriptionView;

    private TourOverviewStopsView stopListView;
    private View actionButton;
    private TextView beginTourLabel;

    /**
     * Created on the first resume request and then reused, so later requests only rebind it.
     */
    private @Nullable TourResumePopupView resumePopupView;

    public TourOverviewContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        activity = (ObservableActivity) context;
        // The matching unregister happens in onDetachedFromWindow.
        activity.activityObservable.register(activityObserver);
        // Must run before the lines below, because the persistence lookup and the media manager
        // depend on guideId and productIdentifier read here.
        extractIntentExtras();

        tourPreferences = Persistence.TOUR_PREFERENCES.get();
        tourPersistence = guideId > 0 ? Persistence.TOUR_PERSISTENCE.get(guideId) : null;
        tourMediaFileManager = new TourMediaFileManager(productIdentifier, tourPersistence);

        downloadMediaDialog = DownloadMediaDialogFragment.newInstance();
        downloadMediaDialog.setDialogProgressListener(dialogProgressListener);

        retryDialog = RetryDownloadMediaDialogFragment.newInstance();
        retryDialog.setActionClickListener(dialogActionClickListener);

        tourMetrics = new TourMetrics();
    }

    @Override
    protected void onFinishInflate() {
        // Child views exist only after inflation; setActionButtonLabel can run here because the
        // constructor has already set tourPreferences.
        super.onFinishInflate();

        mapView = (TourOverviewMapView) findViewById(R.id.mapView);

        coverImageView = (ImageView) findViewById(R.id.coverImage);
        nameView = (TextView) findViewById(R.id.name);
        durationView = (TextView) findViewById(R.id.tourDuration);
        descriptionView = (TourDescriptionView) findViewById(R.id.description);
        stopListView = (TourOverviewStopsView) findViewById(R.id.stopList);

        actionButton = findViewById(R.id.actionButton);
        actionButton.setOnClickListener(actionClickListener);
        ImageView actionIcon = (ImageView) findViewById(R.id.actionIcon);
        // The map pointer icon is tinted in code with the primary button colour before being
        // shown.
        Drawable drawable = DrawableUtil.tint(getContext(), R.drawable.ic_map_pointer, R.color.button_primary_bgd);
        actionIcon.setImageDrawable(drawable);
        beginTourLabel = (TextView) findViewById(R.id.beginTourLabel);
        setActionButtonLabel();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Content is reloaded on every attach, so a view that is re-added shows current data.
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        activity.activityObservable.unregister(activityObserver);

        super.onDetachedFromWindow();
    }

    /**
     * Map visibility is set even when no tour resolves; the other fields are filled only for a
     * non-null tour.
     */
    private void refresh() {
        setMapView();

        GuideTour tour = getTour();

        if (tour != null) {
            setCoverImage(tour);
            setName(tour);
            setDescription(tour);
            setStopList(tour);
            setDuration(tour);
        }
    }

    private void setMapView() {
        boolean playServicesAvailable = Util.isGooglePlayServicesAvailable(getContext());

        // The map is hidden entirely when Google Play services are unavailable.
        mapView.setVisibility(playServicesAvailable ? View.VISIBLE : View.GONE);
    }

    private void setCoverImage(GuideTour tour) {
        @DrawableRes int coverPlaceHolder = R.drawable.cover_placeholder;
        // With a product identifier the cover file is loaded from the guide bundle, with the
        // placeholder shown until it arrives; without one the placeholder resource itself is
        // loaded, so the image view is never left empty.
        if (!TextUtils.isEmpty(productIdentifier)) {
            GuideBundle guideBundle = GuideBundleFactory.get(productIdentifier, getContext());
            Picasso.with(getContext())
                .load(guideBundle.getFileUri(tour.getCover()))
                .fit().centerCrop()
                .placeholder(coverPlaceHolder)
                .into(coverImageView);
        } else {
            // TODO is this will ever happen?
            Picasso.with(getContext())
                .load(coverPlaceHolder)
                .fit().centerCrop()
                .placeholder(coverPlaceHolder)
                .into(coverImageView);
        }
    }

    private void setName(GuideTour tour) {
        nameView.setText(tour.getName());
    }

    private void setDuration(GuideTour tour) {
        // Without persistence there are no stops to measure, so the duration text is left as
        // inflated.
        if (tourPersistence != null) {

            List<GuideTourStop> tourStops = tourPersistence.getTourStops(tour.getId());

            TourDistanceCalculator distanceCalculator = new TourDistanceCalculator(tourPersistence, tourStops);
            double distance = distanceCalculator.getTotalTourDistance();
            // The calculator's distance is converted to miles only for display; the unconverted
            // value is what goes to the time calculator below.
            double distMiles = distanceCalculator.convertToMiles(distance);

            String totalDistance = "";
            try {
                // The "#.#" pattern keeps at most one fraction digit, so 2.46 becomes "2.5" and
                // 3.0 becomes "3"; if formatting throws, the distance part of the text stays
                // empty.
                totalDistance = new DecimalFormat("#.#").format(distMiles);
            } catch (IllegalArgumentException ignored) {}

            TourTimeCalculator tourTimeCalculator = new TourTimeCalculator(tourPersistence, productIdentifier, tourStops);
            long time = tourTimeCalculator.getTimeRemaining(getContext(), 0, distance);
            String totalTime = tourTimeCalculator.intervalToHumanReadableTime(getContext(), time);

            // TOUR_DURATION receives the distance string first and the time string second as
            // format arguments.
            String durationText = getResources().getString(R.string.TOUR_DURATION, totalDistance, totalTime);

            durationView.setText(durationText);
        }
    }

    private void setDescription(GuideTour tour) {
        // Called from refresh only with a non-null tour, so the empty-string branch does not arise
        // on that path.
        String description = tour != null ? tour.getDescription() : "";

        descriptionView.setColorForBackground(R.color.app_bgd);
        descriptionView.setDescription(description);
    }

    private void setStopList(GuideTour tour) {
        if (tourPersistence != null) {
            // Stop names are shown in the order persistence returns them.
            List<GuideTourStop> tourStops = tourPersistence.getTourStops(tour.getId());

            List<String> names = new ArrayList<>();
            for (GuideTourStop tourStop : tourStops) {
                names.add(tourStop.getName());
            }

            stopListView.setStops(names);
        }
    }

    private void setActionButtonLabel() {
        GuideTour tour = getTour();

        if (tour != null) {
            float position = tourPreferences.getCurrentStopPosition(productIdentifier, tour.getId());

            // A negative stored position means no stop has been reached yet; zero or more means
            // progress exists and the button offers to resume.
            beginTourLabel.setText(position < 0 ? R.string.BEGIN_TOUR : R.string.RESUME_TOUR);
        }
    }

    /**
     * Refreshes the button label on each activity resume so progress saved while the navigation
     * screen was open is reflected.
     */
    private final ActivityDelegate activityObserver = new ActivityDelegate.Observer() {
        @Override
        public void onResume() {
            super.onResume();
            setActionButtonLabel();
        }
    };

    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getTour runs first so that a tourId that started at 0 is replaced by the resolved
            // tour's id, because the branches below read the field directly.
            GuideTour tour = getTour();

            List<String> mediaUrls = getRequiredMedia(tour);
            // The list is also empty when no tour resolves, which leads into the stored-position
            // check.
            if (mediaUrls.isEmpty()) {
                // Check for last known stop in position
                float position = tourPreferences.getCurrentStopPosition(productIdentifier, tourId);
                if (position >= 0) {
                    // A stored position of zero or more opens the resume popup instead of starting
                    // navigation directly.
                    showStartOptions(position);
                } else {
                    TourNavigationActivity.start(activity, guideId, tourId);
                }
            } else {
                // Media is still missing, so the download is logged and the progress dialog
                // fetches the listed files.
                tourMetrics.enqueueAudioDownload(guideId, getTourId(tour), getTrackId(tour));
                downloadMediaDialog.show(activity, mediaUrls);
            }

        }
    };

    private DownloadMediaDialogFragment.DialogProgressListener dialogProgressListener = new DownloadMediaDialogFragment.DialogProgressListener() {
        @Override
        public void onError(float percentage, long amountDownloaded) {
            // The three outcomes differ only in the flags: error passes (false, progress, false),
            // completion passes (true, 1, false) and cancel passes (false, progress, true).
            tourMetrics.trackAudioDownload(false, percentage, amountDownloaded, false);

            retryDialog.show(activity);
        }

        @Override
        public void onComplete(long totalDownloaded) {
            tourMetrics.trackAudioDownload(true, 1, totalDownloaded, false);

            // Navigation starts only after a complete download, not on error or cancel.
            TourNavigationActivity.start(activity, guideId, tourId);
        }

        @Override
        public void onCancelled(float percentage, long amountDownloaded) {
            // A cancel leaves the user on the overview with no retry prompt.
            tourMetrics.trackAudioDownload(false, percentage, amountDownloaded, true);
        }
    };

    /**
     * Retry Dialog Fragment Click Listener
     */
    private RetryDownloadMediaDialogFragment.ActionClickListener dialogActionClickListener = new RetryDownloadMediaDialogFragment.ActionClickListener() {
        @Override
        public void onPositive() {
            GuideTour tour = getTour();
            tourMetrics.enqueueAudioDownload(guideId, getTourId(tour), getTrackId(tour));
            // The required media list is recomputed for the retry rather than reused, and a new
            // enqueue is logged before the dialog opens.
            downloadMediaDialog.show(activity, getRequiredMedia(tour));
            retryDialog.dismiss();
        }

        @Override
        public void onNegative() {
            retryDialog.dismiss();
        }
    };

    /**
     * Looks up the stop ranked one after the stored position and shows its one-based number; a
     * stored position of 2 asks for rank 3, and a stop with rank 3 gives "4", while a missing stop
     * or missing rank gives "1".
     */
    private void showStartOptions(float stopRank) {
        float nextStopRank = stopRank + 1;
        GuideTourStop tourStop = tourPersistence.getTourStopByRank(tourId, nextStopRank);
        int stopNumber = tourStop != null && tourStop.getRank() != null? tourStop.getRank(): -1;
        String stopNumText = String.valueOf(stopNumber >= 0? stopNumber + 1: 1);

        if (resumePopupView == null) {
            resumePopupView = new TourResumePopupView(actionButton, activity, tourPreferences, productIdentifier, guideId);
        }
        resumePopupView.bind(tourId, stopNumText);

        // bind updates the popup each time, but show is called only when it is not already
        // visible.
        if (!resumePopupView.isShowing()) {
            resumePopupView.show();
        }
    }

    private List<String> getRequiredMedia(GuideTour tour) {
        // No tour means no media to fetch, so an empty list is returned.
        return tour != null ? tourMediaFileManager.getRequiredMedia(getContext(), tour.getId()) : Collections.<String>emptyList();
    }

    private long getTrackId(GuideTour tour) {
        // -1 stands for "no track", used when there is no tour or the tour has no media; otherwise
        // the first media entry's track id is reported.
        long trackId = -1;
        if (tour != null) {
            List<GuideTourMedia> tourMedias = tourPersistence.getTourMedia(tour.getId());
            if (!tourMedias.isEmpty()) {
                trackId = tourMedias.get(0).getTrackId();
            }
        }
        return trackId;
    }

    private long getTourId(GuideTour tour) {
        return tour != null ? tour.getId() : -1;
    }

    /**
     * Uses tourId when positive; otherwise falls back to the guide's first tour, returning null if
     * the guide has none.
     */
    private GuideTour getTour() {
        GuideTour guideTour;

        if (tourPersistence != null) {
            if (tourId > 0) {
                guideTour = tourPersistence.getGuideTour(tourId);
            } else {
                List<GuideTour> tours = tourPersistence.getGuideTours();

                if (!tours.isEmpty()) {
                    // Side effect: the resolved id is stored, so later reads of tourId, such as in
                    // the click listener, use this tour.
                    tourId = tours.get(0).getId();
                }

                guideTour = tours.isEmpty() ? null : tours.get(0);
            }
        } else {
            guideTour = null;
        }

        return guideTour;
    }

    private void extractIntentExtras() {
        if (activity.getIntent() != null) {
            // process extras
            final Bundle extras = activity.getIntent().getExtras();
            if (extras != null) {
                try {
                    GuideParams params = new GuideParams(extras);
                    Guide guide = params.getGuide();

                    guideId = guide != null ? guide.getGuideId() : 0;
                    productIdentifier = guide != null ? guide.getProductIdentifier() : "";
                    String tourIdStr = extras.getString("id", "");
                    // A non-numeric "id" extra makes Long.valueOf throw NumberFormatException,
                    // caught below; guideId and productIdentifier keep the values already set and
                    // tourId keeps its previous value.
                    tourId = !TextUtils.isEmpty(tourIdStr) ? Long.valueOf(tourIdStr) : 0;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
