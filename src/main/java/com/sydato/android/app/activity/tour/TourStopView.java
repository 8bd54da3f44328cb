/*
 * Displays one tour stop page (its first image, name, description, photo count and audio player),
 * filled in by refresh with a GuideTourStop. The constructor reads the product identifier and
 * guide id from the hosting activity's intent extras before it opens the per-guide tour
 * persistence, so both values are fixed before any refresh. Inflation wires the child views and
 * click handlers. The paging host then calls onPageSelected and onNextPage, which start and stop
 * the device position detector, store progress in tour preferences, and auto-play or clean up
 * audio. The activity observer repeats the detector start and stop on resume and pause, and the
 * detector callback switches audio between the voice-call and music streams.
 */
package com.sydato.android.app.activity.tour;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.tour.audio.AudioPlayerService;
import com.sydato.android.app.activity.tour.audio.DevicePositionDetector;
import com.sydato.android.app.activity.tour.gallery.TourGalleryActivity;
import com.sydato.android.app.activity.tour.media.TourMediaFileManager;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.guide.GuideTour;
import com.sydato.android.guide.GuideTourMedia;
import com.sydato.android.guide.GuideTourStop;
import com.sydato.android.guide.GuideTourStopImage;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuideBundleFactory;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.DisplayUtil;
import com.sydato.android.util.DrawableUtil;
import com.sydato.android.util.Guide;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * A view representing one stop on the tour
 */
public class TourStopView extends LinearLayout implements NavigationPageView {
    private TextView nextButtonLabel;
    private ImageView nextButtonIcon;
    private TextView stopName;
    private ImageView stopImageView;
    private TourDescriptionView descriptionView;
    private TourAudioPlayerView audioPlayerView;
    private TourProgressIndicatorView progressIndicator;
    private TextView numPhotos;

    private DevicePositionDetector devicePositionDetector;
    private String productIdentifier;
    /**
     * Stays 0 when the intent carries no guide; it keys the tour persistence, the progress popup
     * and the gallery launch.
     */
    private long guideId = 0;

    private TourPreferences tourPreferences;
    private TourPersistence tourPersistence;
    private TourMetrics tourMetrics;

    private TourProgressPopupView progressPopup;
    private TourListenTutorialDialogFragment listenTutorialDialog;

    private final ObservableActivity activity;

    private NavigationPageClickListener pageClickListener;

    private GuideTourStop tourStop;

    /**
     * Registered with the activity's observable in the constructor and unregistered in
     * onDetachedFromWindow. On resume it restarts the detector only when the player reports audio,
     * matching the check in onPageSelected.
     */
    private final ActivityDelegate activityObserver = new ActivityDelegate.Observer() {
        @Override
        public void onResume() {
            if (audioPlayerView.isAudioAvailable()) {
                devicePositionDetector.registerListener();
            }

            super.onResume();
        }

        @Override
        public void onPause() {
            devicePositionDetector.unregisterListener();

            super.onPause();
        }
    };

    /**
     * Acts only while no wired headset is reported. Upright and near at once routes playback to
     * the voice-call stream and dismisses the tutorial dialog. Any other combination returns to
     * the music stream; for example, upright true and near false gives STREAM_MUSIC.
     */
    private DevicePositionDetector.Listener devicePositionListener = new DevicePositionDetector.Listener() {
        @Override
        public void onPositionUpdate(boolean isUpright, boolean isNear) {
            if (!audioPlayerView.isWiredHeadsetOn()) {
                boolean isPlayWithEarpiece = isUpright && isNear;
                if (isPlayWithEarpiece) {
                    dismissListenTutorialDialog();
                    audioPlayerView.setStreamType(AudioManager.STREAM_VOICE_CALL);
                } else {
                    audioPlayerView.setStreamType(AudioManager.STREAM_MUSIC);
                }
            }
        }
    };

    /**
     * The popup is built and refreshed on the first tap only. Later stop changes reach it through
     * refresh, which updates it once it exists.
     */
    private View.OnClickListener progressButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (progressPopup == null) {
                progressPopup = new TourProgressPopupView(progressIndicator, activity, productIdentifier,
                        guideId);
                progressPopup.refresh(tourStop);
            }

            if (!progressPopup.isShowing()) {
                progressPopup.show();
            }
        }
    };

    /**
     * Opens the gallery for the currently shown stop. Taps before the first refresh do nothing
     * because tourStop is still null.
     */
    private OnClickListener stopImageClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (tourStop != null) {
                TourGalleryActivity.start(activity, guideId, tourStop.getId());
            }
        }
    };


    public TourStopView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor there is no activity, so persistence, metrics and the detector are
        // left unset.
        if (isInEditMode()) {
            activity = null;
        } else {
            // The cast requires the hosting context to be an ObservableActivity.
            // extractIntentExtras must run before TOUR_PERSISTENCE.get(guideId) so that the real
            // guide id is used.
            this.activity = (ObservableActivity)context;
            extractIntentExtras();
            this.activity.activityObservable.register(activityObserver);

            tourPreferences = Persistence.TOUR_PREFERENCES.get();
            tourPersistence = Persistence.TOUR_PERSISTENCE.get(guideId);
            tourMetrics = new TourMetrics();

            devicePositionDetector = new DevicePositionDetector(getContext());
            devicePositionDetector.setDevicePositionListener(devicePositionListener);
        }
    }

    /**
     * Switches the next button between the "finish tour" and "next destination" appearance
     */
    public void setAsLastStop(boolean isLast) {
        // Both branches need the button views found in onFinishInflate; before that the call
        // changes nothing. The last stop gets a tinted checkmark with 4dp right padding and the
        // finish label. Otherwise the padding is reset to zero and the map pointer icon with the
        // next-destination label returns.
        if (isLast && nextButtonLabel != null && nextButtonIcon != null) {
            int paddingRight = DisplayUtil.dpToPx(getContext(), 4);
            nextButtonIcon.setPadding(0, 0, paddingRight, 0);

            Drawable updatedDrawable = DrawableUtil.tint(getContext(), R.drawable.ic_checkmark, R.color.button_primary_bgd);
            nextButtonIcon.setImageDrawable(updatedDrawable);
            nextButtonLabel.setText(R.string.FINISH_TOUR);

        } else if (nextButtonLabel != null && nextButtonIcon != null) {
            nextButtonIcon.setPadding(0, 0, 0, 0);

            Drawable updatedDrawable = DrawableUtil.tint(getContext(), R.drawable.ic_map_pointer, R.color.button_primary_bgd);

            nextButtonIcon.setImageDrawable(updatedDrawable);
            nextButtonLabel.setText(R.string.NEXT_DESTINATION);
        }
    }

    /**
     * Keeps the stop for the click handlers and page callbacks, then fills every child view from
     * it.
     */
    public void refresh(GuideTourStop tourStop) {
        this.tourStop = tourStop;

        setStopImage(tourStop);
        setName(tourStop);
        setDescription(tourStop);
        setAudioPlayer(tourStop);
        setNumPhotos(tourStop);

        // Only an already created popup is refreshed, so it follows the stop now shown.
        if (progressPopup != null) {
            progressPopup.refresh(tourStop);
        }
    }

    @Override
    public void onPageSelected() {
        // Nothing happens until both a product identifier and a stop are present. The stop's tour
        // is marked as no longer en route, the detector starts if audio exists, and audio may
        // auto-play.
        if (!TextUtils.isEmpty(productIdentifier) && tourStop != null) {
            tourPreferences.setEnrouteToStop(productIdentifier, tourStop.getTourId(), false);

            if (audioPlayerView.isAudioAvailable()) {
                devicePositionDetector.registerListener();
            }

            autoPlayAudio();
            progressIndicator.refresh(tourStop);
        }
    }

    @Override
    public void onNextPage() {
        if (!TextUtils.isEmpty(productIdentifier) && tourStop != null) {
            // The position is stored as a float rank; a stop without a rank is saved as -1.
            float position = tourStop.getRank() == null ? -1 : tourStop.getRank().floatValue();
            Persistence.TOUR_PREFERENCES.get().setCurrentStopPosition(productIdentifier, tourStop.getTourId(), position);
        }

        // The detector and the audio player are stopped even when no stop was loaded.
        devicePositionDetector.unregisterListener();
        audioPlayerView.cleanup();
    }

    @Override
    public void setNavigationPageClickListener(NavigationPageClickListener listener) {
        pageClickListener = listener;
    }

    public void setAudioService(AudioPlayerService audioService) {
        if (audioPlayerView != null) {
            audioPlayerView.setAudioService(audioService);
        }
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();

        // The next button gets the tinted map pointer here so it looks right before setAsLastStop
        // is first called.
        nextButtonLabel = (TextView) findViewById(R.id.nextButtonLabel);
        nextButtonIcon = (ImageView) findViewById(R.id.nextButtonIcon);

        Drawable updatedDrawable = DrawableUtil.tint(getContext(), R.drawable.ic_map_pointer, R.color.button_primary_bgd);
        nextButtonIcon.setImageDrawable(updatedDrawable);

        stopImageView = (ImageView) findViewById(R.id.stopImage);
        stopImageView.setOnClickListener(stopImageClickListener);

        stopName = (TextView) findViewById(R.id.name);
        descriptionView = (TourDescriptionView) findViewById(R.id.description);
        audioPlayerView = (TourAudioPlayerView) findViewById(R.id.audioPlayer);
        progressIndicator = (TourProgressIndicatorView) findViewById(R.id.progressIndicator);
        progressIndicator.setOnClickListener(progressButtonClickListener);
        numPhotos = (TextView) findViewById(R.id.numPhotos);

        View nextButton = findViewById(R.id.nextScreenButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageClickListener != null) {
                    pageClickListener.onNextClicked();
                }
            }
        });
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Balances the registration made in the constructor so the activity stops calling back
        // into a detached view.
        activity.activityObservable.unregister(activityObserver);
        devicePositionDetector.unregisterListener();
    }

    private void showListenTutorialDialog() {
        // The dialog fragment is created once and reused for every later show.
        if (listenTutorialDialog == null) {
            listenTutorialDialog = TourListenTutorialDialogFragment.newInstance();
        }
        listenTutorialDialog.show(activity);
    }

    private void dismissListenTutorialDialog() {
        if (listenTutorialDialog != null) {
            listenTutorialDialog.dismiss();
        }
    }

    private void autoPlayAudio() {
        // Audio starts by itself only with a wired headset plugged in, and that flag is also
        // recorded in the metrics. Without a headset, the listen tutorial appears only on the stop
        // whose rank is 0.
        boolean isHeadsetPluggedIn = audioPlayerView.isWiredHeadsetOn();
        tourMetrics.setAutoPlayAudio(isHeadsetPluggedIn);
        if (isHeadsetPluggedIn) {
            audioPlayerView.play();
        } else if (isOverallFirstStop()){
            showListenTutorialDialog();
        }
    }

    private void setStopImage(GuideTourStop tourStop) {
        // Loads the stop's first stored image from the guide bundle through Picasso, showing the
        // cover placeholder while it loads. An empty path leaves the image view as it was.
        if (stopImageView != null && tourStop != null && !TextUtils.isEmpty(productIdentifier)) {
            String imagePath = getStopImage(tourStop.getId());
            if (!TextUtils.isEmpty(imagePath)) {
                GuideBundle guideBundle = GuideBundleFactory.get(productIdentifier, getContext());
                Picasso.with(getContext()).load(guideBundle.getFileUri(imagePath))
                        .placeholder(R.drawable.cover_placeholder)
                        .into(stopImageView);
            }
        }
    }

    private void setNumPhotos(GuideTourStop stop) {
        // The count comes from tour persistence rather than from the stop object.
        long numTourPhotos = tourPersistence.getTourStopImagesCount(stop.getId());

        // The label shows only for two or more images, so one image gives GONE. The text is set
        // even while the label is hidden.
        boolean isMultiplePhotos = numTourPhotos > 1;
        numPhotos.setVisibility(isMultiplePhotos ? VISIBLE : GONE);
        numPhotos.setText(getResources().getString(R.string.NUM_PHOTOS, numTourPhotos));
    }

    private void setName(GuideTourStop tourStop) {
        // A null stop clears the name to an empty string; setDescription below does the same for
        // the description.
        String name = tourStop != null ? tourStop.getName() : "";
        stopName.setText(name);
    }

    private void setDescription(GuideTourStop tourStop) {
        String description = tourStop != null ? tourStop.getDescription() : "";
        descriptionView.setDescription(description);
    }

    private void setAudioPlayer(GuideTourStop tourStop) {
        // Builds the audio source, the playback notification metadata and the analytics event for
        // the stop. It is skipped before inflation, without a stop or without a product
        // identifier.
        if (audioPlayerView != null && tourStop != null && !TextUtils.isEmpty(productIdentifier)) {
            GuideBundle guideBundle = GuideBundleFactory.get(productIdentifier, getContext());
            GuideTour tour = tourPersistence.getGuideTour(tourStop.getTourId());
            // The tour name becomes the notification subtitle, or an empty string when the tour is
            // not found.
            String contentText = tour != null ? tour.getName() : "";

            TourMediaFileManager mediaFileManager = new TourMediaFileManager(productIdentifier, tourPersistence);

            // Audio content
            long tourId = tourStop.getTourId();
            GuideTourMedia media = tourPersistence.getTourMedia(tourId, tourStop.getId(), false);
            Uri audioUri= mediaFileManager.getMediaFileUri(getContext(), media);
            audioPlayerView.setAudioUri(audioUri);

            // Notification metadata
            Uri imageUri = guideBundle.getFileUri(getStopImage(tourStop.getId()));
            MediaMetadataCompat.Builder notificationMetadata = new MediaMetadataCompat.Builder();
            notificationMetadata.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, tourStop.getName());
            notificationMetadata.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, contentText);
            notificationMetadata.putString(MediaMetadataCompat.METADATA_KEY_ART_URI, imageUri != null ? imageUri.toString() : "");
            audioPlayerView.setAudioMetadata(notificationMetadata.build());

            // Metrics data
            TrackerEvent audioPlayedTrackerEvent = tourMetrics.createAudioPlayedTrackerEvent(guideId, tourId, media);
            audioPlayerView.setTrackerEvent(audioPlayedTrackerEvent);
        }
    }

    /**
     * Returns the path of the first image that persistence lists for the stop, or an empty string
     * when the list is empty.
     */
    private String getStopImage(long tourStopId) {
        String imagePath = "";
        List<GuideTourStopImage> images = tourPersistence.getTourStopImages(tourStopId);
        if (!images.isEmpty()) {
            GuideTourStopImage tourStopImage = images.get(0);
            imagePath = tourStopImage.getImage();
        }
        return imagePath;
    }

    private boolean isOverallFirstStop() {
        boolean isFirstStopInList = false;
        if (tourStop != null) {
            // A missing rank becomes -1, so only a stop with rank exactly 0 counts as first.
            int position = tourStop.getRank() != null ? tourStop.getRank().intValue() : -1;
            isFirstStopInList = position == 0;
        }
        return isFirstStopInList;
    }

    private void extractIntentExtras() {
        // Reads the guide through GuideParams and takes its product identifier and id, or empty
        // and 0 when it has no guide. A RuntimeException from parsing is printed and leaves
        // productIdentifier unset, which the isEmpty checks treat like an empty value.
        if (activity.getIntent() != null) {
            Bundle extras = activity.getIntent().getExtras();
            if (extras != null) {
                try {
                    GuideParams params = new GuideParams(extras);
                    Guide guide = params.getGuide();
                    productIdentifier = guide != null ? params.getGuide().getProductIdentifier() : "";
                    guideId = guide != null ? guide.getGuideId() : 0;

                } catch (RuntimeException ex) {
                    // No guide object extra found.
                    ex.printStackTrace();
                }
            }
        }
    }
}
