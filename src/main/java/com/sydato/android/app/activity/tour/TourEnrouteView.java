/*
 * Drives one en-route page of a tour: it tells the user which stop to head for, shows it on a
 * TourEnrouteMapView, watches a circular geofence around the stop and plays the stop's audio. The
 * constructor reads the guide from the activity intent and registers for activity lifecycle
 * events, which are forwarded to the map; onFinishInflate() binds the child views, and refresh()
 * fills them for a stop and builds its geofence. onPageSelected() or setAsFirstStop() starts
 * geofence monitoring and the position sensors; onNextPage() and detaching stop them. A geofence
 * ENTER, or the reached-stop button in the progress popup, records the location and hands control
 * to a listener.
 */
package com.sydato.android.app.activity.tour;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.tour.audio.AudioPlayerService;
import com.sydato.android.app.activity.tour.audio.DevicePositionDetector;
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
import com.sydato.android.util.Guide;
import com.sydato.android.util.PermissionsUtil;

import java.util.List;

public class TourEnrouteView extends LinearLayout implements NavigationPageView {

    // Geofence radius in meters (100 feet).
    private static final float GEOFENCE_RADIUS = 30.48f;

    /**
     * The constructor's context must be an ObservableActivity, or the cast fails; it supplies the
     * intent, the lifecycle observable and the receiver registration.
     */
    private final ObservableActivity activity;

    private GuideTourStop tourStop;

    /**
     * Stays 0, and productIdentifier stays null, when the intent has no extras or parsing fails;
     * code using productIdentifier checks it with TextUtils.isEmpty, which accepts null.
     */
    private long guideId = 0;
    private String productIdentifier;
    /**
     * Changes the instruction text and delays auto-play until setAudioService() is called.
     */
    private boolean firstStop = false;

    private GoogleGeofenceManager geofenceHelper;
    private TourStopGeofenceReceiver geofenceReceiver;
    private GeofenceEventListener geofenceEventListener;
    private NavigationPageClickListener pageClickListener;
    private final TourPreferences tourPreferences;
    private final TourPersistence tourPersistence;
    private TourMetrics metrics;
    private DevicePositionDetector devicePositionDetector;

    private CircularMaskView circularMask;
    private TextView instructionLabel;
    private TextView stopName;
    private TourEnrouteMapView mapView;
    private TourProgressIndicatorView progressIndicator;
    /**
     * Both popups are created lazily on first use and then reused.
     */
    private TourProgressPopupView progressPopup;
    private StopImagePopupView imagePopup;
    private TourAudioPlayerView audioPlayerView;

    /**
     * Forwards the host activity's lifecycle calls to the MapView; registered in the constructor
     * and removed in onDetachedFromWindow().
     */
    private final ActivityDelegate activityObserver = new ActivityDelegate.Observer() {
        @Override
        public void onPostCreate(Bundle savedInstanceState) {
            super.onPostCreate(savedInstanceState);
            mapView.onCreate(savedInstanceState);
        }

        @Override
        public void onResume() {
            super.onResume();
            mapView.onResume();

            // If using sensors, make sure listener is registered.
            final boolean AUDIO_AVAILABLE = (audioPlayerView.isAudioAvailable());
            // Sensors are registered only when audio exists, while onPause() unregisters them
            // unconditionally.
            if (AUDIO_AVAILABLE) {
                devicePositionDetector.registerListener();
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            devicePositionDetector.unregisterListener();
            mapView.onPause();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            mapView.onDestroy();
        }

        @Override
        public void onSaveInstanceState(Bundle savedInstanceState) {
            super.onSaveInstanceState(savedInstanceState);
            mapView.onSaveInstanceState(savedInstanceState);
        }

        @Override
        public void onLowMemory() {
            super.onLowMemory();
            mapView.onLowMemory();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // REQUEST_CODE_LOCATION must match the code used wherever the location permission is
            // requested. Other codes go to the default handling.
            if (requestCode == PermissionsUtil.REQUEST_CODE_LOCATION) {
                boolean permissionGranted = PermissionsUtil.requestedPermissionGranted(grantResults);
                if (permissionGranted) {
                    // Register for Geofence events once location permission is granted.
                    geofenceHelper.registerGeofence();
                }
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    };


    public TourEnrouteView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.activity = (ObservableActivity) context;
        // Must run before the persistence lookup below, because it sets guideId.
        extractIntentExtras();
        activity.activityObservable.register(activityObserver);

        geofenceHelper = new GoogleGeofenceManager(getContext());
        geofenceReceiver = new TourStopGeofenceReceiver();
        tourPreferences = Persistence.TOUR_PREFERENCES.get();
        tourPersistence = Persistence.TOUR_PERSISTENCE.get(guideId);
        metrics = new TourMetrics();
        devicePositionDetector = new DevicePositionDetector(getContext());
        devicePositionDetector.setDevicePositionListener(devicePositionListener);
    }

    /**
     * Repeats most of onPageSelected()'s start-up work without the map location layer, the popup
     * refresh and auto-play; progressIndicator is used without a null check, so onFinishInflate()
     * must have run.
     */
    public void setAsFirstStop(boolean firstStop, boolean skipShowingPathForFirstStop) {
        this.firstStop = firstStop;
        if (firstStop && instructionLabel != null) {
            instructionLabel.setText(R.string.PLEASE_PROCEED_TO);
        } else if (instructionLabel != null) {
            instructionLabel.setText(R.string.FOLLOW_THE_PATH_TO);
        }

        // && binds tighter than ||, so the map is told only when the stop's rank is 0 or the skip
        // flag is set; with rank 2 and skip false the map keeps its earlier value even when
        // firstStop is true.
        if (mapView != null && tourStop != null && (tourStop.getRank() != null && tourStop.getRank() == 0 || skipShowingPathForFirstStop)) {
            mapView.setAsFirstStop(firstStop);
        }

        setEnroute(tourStop);
        progressIndicator.refresh(tourStop);
        // Registration and connect() also happen in onPageSelected(); they are undone in
        // onNextPage() and on detach.
        GeofenceReceiver.registerGeofenceReceiver(activity, geofenceReceiver);
        geofenceHelper.connect();

        // If setting up for the first time, the audio is not auto played until setAudioService is called,
        // but the sensors are registered here.
        final boolean AUDIO_AVAILABLE = (audioPlayerView != null && audioPlayerView.isAudioAvailable());
        if (firstStop && AUDIO_AVAILABLE) {
            devicePositionDetector.registerListener();
        }
    }

    public void setGeofenceEventListener(GeofenceEventListener geofenceEventListener) {
        this.geofenceEventListener = geofenceEventListener;
    }

    public void refresh(GuideTourStop tourStop) {
        // Stored before the steps below so later calls such as the popups and setEnroute() see the
        // same stop; each step ignores a null stop except setStopName(), which clears the label.
        this.tourStop = tourStop;

        setStopName(this.tourStop);
        setMapView(this.tourStop);
        setGeofence(this.tourStop);
        setAudioPlayer(this.tourStop);
    }

    /**
     * NavigationPageView interface methods.
     */
    @Override
    public void onPageSelected() {
        setEnroute(tourStop);
        // Has effect only while the map object exists; after the map's cleanup() it does nothing
        // until refresh() obtains a new map.
        mapView.enableMyLocation();
        progressIndicator.refresh(tourStop);
        if (progressPopup != null) {
            progressPopup.refresh(tourStop);
        }
        GeofenceReceiver.registerGeofenceReceiver(activity, geofenceReceiver);
        geofenceHelper.connect();

        final boolean AUDIO_AVAILABLE = (audioPlayerView.isAudioAvailable());
        if (AUDIO_AVAILABLE) {
            devicePositionDetector.registerListener();
        }

        // A first stop auto-plays from setAudioService() instead.
        if (!firstStop) {
            autoPlayAudio();
        }
    }

    @Override
    public void onNextPage() {
        // Undoes what onPageSelected() started: geofence removed and disconnected, receiver
        // unregistered, map, mask, sensors and audio released.
        disconnectLocationServices();
        GeofenceReceiver.unregisterGeofenceReceiver(activity, geofenceReceiver);
        mapView.cleanup();
        circularMask.cleanup();
        devicePositionDetector.unregisterListener();
        audioPlayerView.cleanup();
    }

    public void setAudioService(AudioPlayerService audioService) {
        if (audioPlayerView != null) {
            audioPlayerView.setAudioService(audioService);
        }

        // When the audio service becomes available, call autoplay since that is when the audio
        // becomes available to use.
        if (firstStop) {
            autoPlayAudio();
        }
    }

    @Override
    public void setNavigationPageClickListener(NavigationPageClickListener pageClickListener) {
        this.pageClickListener = pageClickListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        circularMask = (CircularMaskView) findViewById(R.id.circularMask);

        instructionLabel = (TextView) findViewById(R.id.instructionLabel);
        instructionLabel.setOnTouchListener(labelTouchListener);
        stopName = (TextView) findViewById(R.id.stopName);
        stopName.setOnTouchListener(labelTouchListener);
        mapView = (TourEnrouteMapView) findViewById(R.id.mapView);
        // Uses the bundle kept in the activity intent under "savedInstanceState"; the observer's
        // onPostCreate() also forwards the activity's own bundle to the map.
        mapView.onCreate(getSavedInstanceState());
        progressIndicator = (TourProgressIndicatorView) findViewById(R.id.progressIndicator);
        progressIndicator.setOnClickListener(progressButtonClickListener);
        audioPlayerView = (TourAudioPlayerView) findViewById(R.id.audioPlayer);
        audioPlayerView.setIconTintColor(R.color.navbar_text_main);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Resumes the map when the view attaches, apart from the activity onResume() forwarded by
        // the observer.
        mapView.onResume();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        devicePositionDetector.unregisterListener();
        GeofenceReceiver.unregisterGeofenceReceiver(activity, geofenceReceiver);
        disconnectLocationServices();
        circularMask.cleanup();
        mapView.cleanup();
        // Stops later lifecycle callbacks from reaching this detached view and its cleaned-up map.
        activity.activityObservable.unregister(activityObserver);
    }

    private void setStopName(GuideTourStop tourStop) {
        String stopName = (tourStop != null) ? tourStop.getName() : "";
        this.stopName.setText(stopName);
    }

    private void setMapView(GuideTourStop tourStop) {
        if (tourStop != null) {
            mapView.refresh(tourStop);
        }
    }

    private Bundle getSavedInstanceState() {
        Bundle savedInstanceState = null;
        final Intent INTENT = activity.getIntent();
        if (INTENT != null) {
            savedInstanceState = INTENT.getBundleExtra("savedInstanceState");
        }
        return savedInstanceState;
    }

    private void disconnectLocationServices() {
        // Removes the geofence before disconnecting, so no further ENTER events are produced by
        // it.
        if (geofenceHelper != null) {
            geofenceHelper.unregisterGeofence();
            geofenceHelper.disconnect();
        }
    }

    public class TourStopGeofenceReceiver extends GeofenceReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Null events, events with errors and any transition other than ENTER are ignored.
            GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
            if (geofencingEvent != null) {
                if (!geofencingEvent.hasError()) {
                    // If received ENTER event, then proceed to the next page.
                    final int GEOFENCE_TRANSITION = geofencingEvent.getGeofenceTransition();
                    final boolean GEOFENCE_ENTERED = (GEOFENCE_TRANSITION == Geofence.GEOFENCE_TRANSITION_ENTER);
                    if (GEOFENCE_ENTERED) {
                        Location triggeringLocation = geofencingEvent.getTriggeringLocation();
                        arriveAtStop(triggeringLocation);
                    }
                }
            }
        }
    }

    private View.OnClickListener progressButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Built once with the guide identifiers; later stop changes reach it through
            // onPageSelected().
            if (progressPopup == null) {
                progressPopup = new TourProgressPopupView(progressIndicator, activity, productIdentifier, guideId);
                progressPopup.setReachedStopClickListener(reachedStopClickListener);
                progressPopup.refresh(tourStop);
            }
            if (!progressPopup.isShowing()) {
                progressPopup.show();
            }
        }
    };

    private View.OnClickListener reachedStopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Manual arrival: saves and tracks the location like arriveAtStop(), also logs a
            // declaration event, and advances through the page click listener; location services
            // are not disconnected here.
            Location location = geofenceHelper.getMyLocation();
            tourPreferences.saveLocation(location);
            metrics.trackTourStopReached(guideId, tourStop, location);
            metrics.trackTourStopDeclaration(guideId, tourStop, location);

            if (progressPopup != null && progressPopup.isShowing()) {
                progressPopup.dismiss();
            }
            if (pageClickListener != null) {
                pageClickListener.onNextClicked();
            }
        }
    };

    private View.OnTouchListener labelTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Press-and-hold on a label shows the stop image and release hides it. The event first
            // goes to the view's own handler so its normal touch handling still runs; only DOWN,
            // and UP while the popup is showing, are reported as consumed.
            boolean consumed = true;
            v.onTouchEvent(event);
            if (imagePopup != null && imagePopup.isShowing() && event.getAction() == MotionEvent.ACTION_UP) {
                dismissImagePopup();
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                showImagePopup();
            } else {
                consumed = false;
            }
            return consumed;
        }
    };

    private void showImagePopup() {
        // The image is set only when the popup is created, so it keeps showing the stop that was
        // current at the first press.
        if (imagePopup == null) {
            imagePopup = new StopImagePopupView(this);
            setPopupImage();
        }
        imagePopup.show();
    }

    private void dismissImagePopup() {
        if (imagePopup != null) {
            imagePopup.dismiss();
        }
    }

    private void setPopupImage() {
        // Needs a product identifier to open the guide bundle and a stop with at least one image;
        // otherwise the popup shows without an image being set.
        if (imagePopup != null && !TextUtils.isEmpty(productIdentifier) && tourStop != null) {
            String stopImageName = getStopImage(tourStop.getId());
            if (!TextUtils.isEmpty(stopImageName)) {
                // TODO: Move this bundle and create call out of the view.
                GuideBundle guideBundle = GuideBundleFactory.get(productIdentifier, getContext());
                Uri stopImageUri = guideBundle.getFileUri(stopImageName);
                imagePopup.setImage(stopImageUri);
            }
        }
    }

    /**
     * Returns the first image listed for the stop, or an empty string when it has none.
     */
    private String getStopImage(long stopId) {
        String tourImage = "";
        List<GuideTourStopImage> stopImages = tourPersistence.getTourStopImages(stopId);
        if (!stopImages.isEmpty()) {
            tourImage = stopImages.get(0).getImage();
        }
        return tourImage;
    }

    private void setGeofence(GuideTourStop tourStop) {
        if (tourStop != null) {
            // Request id is the stop id as text; only entering the circle triggers, and the fence
            // never expires, so it lasts until disconnectLocationServices() unregisters it.
            Geofence geofence = new Geofence.Builder()
                    .setRequestId(String.valueOf(tourStop.getId()))
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                    .setCircularRegion(tourStop.getLatitude(), tourStop.getLongitude(),
                            GEOFENCE_RADIUS)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .build();
            // Only stored in the helper; it is registered through the helper, for example after
            // location permission is granted.
            geofenceHelper.setGeofence(geofence);
        }
    }

    private void setEnroute(GuideTourStop tourStop) {
        // Marks the stop's tour as en route for this product in preferences; skipped without a
        // product identifier or stop.
        final boolean PRODUCT_ID_AVAILABLE = !TextUtils.isEmpty(productIdentifier);
        if (PRODUCT_ID_AVAILABLE && tourStop != null) {
            tourPreferences.setEnrouteToStop(productIdentifier, tourStop.getTourId(), true);
        }
    }

    private void setAudioPlayer(GuideTourStop tourStop) {
        // Without the player view, a stop or a product identifier nothing is set, so any earlier
        // audio settings stay in place.
        if (audioPlayerView == null || tourStop == null || TextUtils.isEmpty(productIdentifier)) {
            return;
        }

        GuideBundle guideBundle = GuideBundleFactory.get(productIdentifier, getContext());
        // Looked up again for guideId; this local hides the field of the same name.
        TourPersistence tourPersistence = Persistence.TOUR_PERSISTENCE.get(guideId);
        GuideTour tour = tourPersistence.getGuideTour(tourStop.getTourId());

        String tourName = tour != null ? tour.getName() : "";

        TourMediaFileManager fileManager = new TourMediaFileManager(productIdentifier, tourPersistence);
        long tourId = tourStop.getTourId();
        final boolean isAudio = true;
        // isAudio selects the stop's audio media.
        GuideTourMedia tourMedia = tourPersistence.getTourMedia(tourId, tourStop.getId(), isAudio);
        Uri audioUri = fileManager.getMediaFileUri(getContext(), tourMedia);
        audioPlayerView.setAudioUri(audioUri);

        String stopImage = getStopImage(tourStop.getId());
        Uri stopImageUri = guideBundle.getFileUri(stopImage);
        MediaMetadataCompat.Builder metaBuilder = new MediaMetadataCompat.Builder();
        metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, tourStop.getName());
        metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, tourName);
        // Missing artwork is stored as an empty string, so the art key is always present.
        metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_ART_URI, stopImageUri != null ? stopImageUri.toString() : "");
        audioPlayerView.setAudioMetadata(metaBuilder.build());

        final TrackerEvent TRACKER_EVENT = metrics.createAudioPlayedTrackerEvent(guideId, tourId, tourMedia);
        audioPlayerView.setTrackerEvent(TRACKER_EVENT);

        final boolean AUDIO_EXISTS = (audioUri != null);
        // INVISIBLE keeps the player's space in the layout when the stop has no audio.
        audioPlayerView.setVisibility(AUDIO_EXISTS ? View.VISIBLE : View.INVISIBLE);
    }

    private void autoPlayAudio() {
        // Plays only with a wired headset plugged in; the decision is recorded in metrics either
        // way.
        final boolean AUTO_PLAY_AUDIO = audioPlayerView.isWiredHeadsetOn();
        metrics.setAutoPlayAudio(AUTO_PLAY_AUDIO);
        if (AUTO_PLAY_AUDIO) {
            audioPlayerView.play();
        }
    }

    /**
     * Arrival is reported once, at once. Location services stop at this point to avoid a second
     * ENTER event.
     */
    private void arriveAtStop(Location location) {
        tourPreferences.saveLocation(location);
        // Only the reached event is tracked here; the declaration event is logged by the manual
        // reached-stop button.
        metrics.trackTourStopReached(guideId, tourStop, location);
        disconnectLocationServices();

        // Finished tracking arrival.  Proceed to next page.
        if (geofenceEventListener != null) {
            geofenceEventListener.onArrived();
        }
    }

    private DevicePositionDetector.Listener devicePositionListener = new DevicePositionDetector.Listener() {
        @Override
        public void onPositionUpdate(boolean isUpright, boolean isNear) {
            // With a wired headset the stream is left as is. Otherwise a phone held upright with
            // something close, as at the ear, switches to the voice-call stream, and any other
            // position returns to the music stream.
            if (!audioPlayerView.isWiredHeadsetOn()) {
                final boolean IN_CALL_POSITION = isUpright && isNear;
                if (IN_CALL_POSITION) {
                    audioPlayerView.setStreamType(AudioManager.STREAM_VOICE_CALL);
                } else {
                    audioPlayerView.setStreamType(AudioManager.STREAM_MUSIC);
                }
            }
        }
    };

    private void extractIntentExtras() {
        final Intent INTENT = activity.getIntent();
        if (INTENT != null) {
            Bundle extras = INTENT.getExtras();
            if (extras != null) {
                try {
                    // A RuntimeException while parsing is printed and swallowed, leaving the field
                    // defaults.
                    GuideParams guideParams = new GuideParams(extras);
                    Guide guide = guideParams.getGuide();
                    // Without a guide, productIdentifier becomes empty and guideId 0.
                    productIdentifier = guide != null ? guideParams.getGuide().getProductIdentifier() : "";
                    guideId = guide != null ? guide.getGuideId() : 0;
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

}
