/*
 * Builds analytics events for a guided tour and passes them to AnalyticsTrackerUtil for sending.
 * Tour start, audio download and audio playback use two steps: an enqueue method creates and parks
 * an event under its name, and a later track method dequeues it, adds the results and sends it. If
 * nothing was parked, the track method sends nothing. Static fields are shared by every instance
 * and hold the tour start time, the download start time and a one-shot autoplay flag, so elapsed
 * times count from the most recent enqueue call on any instance.
 */
package com.sydato.android.app.activity.tour;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.guide.GuideTour;
import com.sydato.android.guide.GuideTourMedia;
import com.sydato.android.guide.GuideTourStop;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.GlobalsUtil;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

public class TourMetrics {

    /**
     * One-shot flag that trackAudioPlayed reads and clears, so it marks only the next played
     * report.
     */
    private static boolean autoPlayAudio = false;
    /**
     * Epoch milliseconds, written only by enqueueTourStarted and read by getDurationInMinutes for
     * every time_since_start value.
     */
    private static long startTimestamp;
    /**
     * Epoch milliseconds, written only by enqueueAudioDownload and read by
     * getDownloadDurationInSeconds.
     */
    private static long mediaDownloadStartTimestamp;

    /**
     * Starts the tour clock and parks an empty TourStarted event, which trackTourStarted fills in
     * later, so this call must come first.
     */
    public void enqueueTourStarted() {
        startTimestamp = System.currentTimeMillis();
        TrackerEvent event = new TrackerEventBuilder().setEvent("TourStarted")
                .build();
        AnalyticsTrackerUtil.enqueueTrackingEvent(event);
    }

    public void trackTourStarted(long guideId, GuideTour tour, Location position) {
        // Null when no TourStarted event is parked, and then nothing is sent.
        TrackerEvent event = AnalyticsTrackerUtil.dequeueTrackingEvent("TourStarted");
        if (event != null) {
            event.addProperty("guide_id", guideId);
            if (tour != null) {
                event.addProperty("tour_id", tour.getId());
            }
            if (position != null) {
                // Sent as one "lat,lon" string, for example "48.137,11.575", with the accuracy as
                // a separate property.
                event.addProperty("position", position.getLatitude() + "," + position.getLongitude());
                event.addProperty("position_accuracy", position.getAccuracy());
            }
            event.addProperty("hour_of_day", getHourOfDay());
            AnalyticsTrackerUtil.trackEvent(event, GlobalsUtil.GUIDE_OWNER_ID);
        }
    }

    public void trackTourStopReached(long guideId, GuideTourStop tourStop, Location position) {
        trackReachedStop("TourStopReached", guideId, tourStop, position);
    }

    public void trackTourStopDeclaration(long guideId, GuideTourStop tourStop, Location position) {
        trackReachedStop("TourStopDeclaration", guideId, tourStop, position);
    }

    /**
     * Unlike the start event, this one is built and sent at once; time_since_start counts whole
     * minutes from the last enqueueTourStarted.
     */
    public void trackTourEnded(long guideId, GuideTour tour, Location position) {
        TrackerEvent event = new TrackerEventBuilder().setEvent("TourEnded")
                .addProperty("guide_id", guideId)
                .build();
        if (tour != null) {
            event.addProperty("tour_id", tour.getId());
        }
        if (position != null) {
            event.addProperty("position", position.getLatitude() + "," + position.getLongitude());
            event.addProperty("position_accuracy", position.getAccuracy());
        }
        event.addProperty("hour_of_day", getHourOfDay());
        event.addProperty("time_since_start", getDurationInMinutes());
        AnalyticsTrackerUtil.trackEvent(event, GlobalsUtil.GUIDE_OWNER_ID);
    }

    /**
     * Starts the download clock and parks the identifying properties until trackAudioDownload adds
     * the outcome.
     */
    public void enqueueAudioDownload(long guideId, long tourId, long tourTrackId) {
        mediaDownloadStartTimestamp = System.currentTimeMillis();
        TrackerEvent event = new TrackerEventBuilder().setEvent("AudioDownload")
                .addProperty("guide_id", guideId)
                .addProperty("tour_id", tourId)
                .addProperty("tour_track_id", tourTrackId)
                .build();
        AnalyticsTrackerUtil.enqueueTrackingEvent(event, GlobalsUtil.GUIDE_OWNER_ID);
    }

    public void trackAudioDownload(boolean completed, float percentDownloaded, long payloadSize, boolean cancelled) {
        TrackerEvent event = AnalyticsTrackerUtil.dequeueTrackingEvent("AudioDownload");
        if (event != null) {
            event.addProperty("download_duration", getDownloadDurationInSeconds());
            event.addProperty("did_complete", completed);
            // A scaled number without a unit; see readableFileSize.
            event.addProperty("payload_downloaded", readableFileSize(payloadSize));
            // One decimal place, for example 42.37f becomes "42.4".
            event.addProperty("percent_downloaded", new DecimalFormat("0.0").format(percentDownloaded));
            event.addProperty("download_cancelled", cancelled);
            AnalyticsTrackerUtil.trackEvent(event, GlobalsUtil.GUIDE_OWNER_ID);
        }
    }

    /**
     * Only builds the event and does not queue it; the caller hands it to enqueueAudioPlayed or
     * trackAudioPaused, and a null tourMedia gives null, which both of those ignore.
     */
    public TrackerEvent createAudioPlayedTrackerEvent(long guideId, long tourId, GuideTourMedia tourMedia) {
        TrackerEvent event = null;
        if (tourMedia != null) {
            event = new TrackerEventBuilder().setEvent("AudioPlayed")
                    .addProperty("guide_id", guideId)
                    .addProperty("tour_id", tourId)
                    .addProperty("tour_stop_id", tourMedia.getTourStopId())
                    .addProperty("tour_media_id", tourMedia.getId())
                    .addProperty("tour_track_id", tourMedia.getTrackId())
                    .addProperty("enroute", tourMedia.getPlaysEnroute())
                    .build();
            // organization_id is added only for a positive owner id.
            if (GlobalsUtil.GUIDE_OWNER_ID > 0) {
                event.addProperty("organization_id", GlobalsUtil.GUIDE_OWNER_ID);
            }
        }
        return event;
    }

    /**
     * Static, so it applies to the next trackAudioPlayed on any instance.
     */
    public void setAutoPlayAudio(boolean autoPlayAudio) {
        TourMetrics.autoPlayAudio = autoPlayAudio;
    }

    public void enqueueAudioPlayed(TrackerEvent event) {
        if (event != null) {
            // Rebuilds the event from the given properties under the AudioPlayed name, so the
            // dequeue in trackAudioPlayed finds it.
            event = new TrackerEventBuilder(event.getProperties()).setEvent("AudioPlayed")
                    .build();
            AnalyticsTrackerUtil.enqueueTrackingEvent(event);
        }
    }

    public void trackAudioPlayed(String playbackMethod, boolean completed, boolean resumed, long duration) {
        // Read and cleared before the dequeue, so the flag resets even when no AudioPlayed event
        // is parked.
        final boolean autoPlayed = autoPlayAudio;
        autoPlayAudio = false;
        TrackerEvent event = AnalyticsTrackerUtil.dequeueTrackingEvent("AudioPlayed");
        if (event != null) {
            event.addProperty("playback_method", playbackMethod);
            event.addProperty("guide_id", GlobalsUtil.GUIDE_ID);
            event.addProperty("completed", completed);
            event.addProperty("resumed", resumed);
            // Milliseconds are truncated to whole seconds, for example 90500 gives 90.
            event.addProperty("duration_played", TimeUnit.MILLISECONDS.toSeconds(duration));
            event.addProperty("auto_played", autoPlayed);
            event.addProperty("time_since_start", getDurationInMinutes());
            event.addProperty("hour_of_day", getHourOfDay());
            // The position comes from the saved tour preferences, not from a parameter.
            Location lastPosition = getLastSavedLocation();
            if (lastPosition != null) {
                event.addProperty("position", lastPosition.getLatitude() + "," + lastPosition.getLongitude());
                event.addProperty("position_accuracy", lastPosition.getAccuracy());
            }

            AnalyticsTrackerUtil.trackEvent(event, GlobalsUtil.GUIDE_OWNER_ID);
        }
    }

    /**
     * Sent at once and never queued; it dequeues nothing, so a parked AudioPlayed event stays
     * parked.
     */
    public void trackAudioPaused(TrackerEvent initialEvent, String playbackMethod, long duration) {
        if (initialEvent != null) {
            TrackerEvent event = new TrackerEventBuilder(initialEvent.getProperties()).setEvent("AudioPaused")
                    .addProperty("guide_id", GlobalsUtil.GUIDE_ID)
                    .build();
            event.addProperty("playback_method", playbackMethod);
            event.addProperty("duration_played", TimeUnit.MILLISECONDS.toSeconds(duration));
            event.addProperty("time_since_start", getDurationInMinutes());
            event.addProperty("hour_of_day", getHourOfDay());
            Location lastPosition = getLastSavedLocation();
            if (lastPosition != null) {
                event.addProperty("position", lastPosition.getLatitude() + "," + lastPosition.getLongitude());
                event.addProperty("position_accuracy", lastPosition.getAccuracy());
            }
            AnalyticsTrackerUtil.trackEvent(event, GlobalsUtil.GUIDE_OWNER_ID);
        }
    }

    /**
     * Shared by the reached and declaration events; distance_from_point is added only when both
     * position and stop are present.
     */
    private void trackReachedStop(String eventName, long guideId, GuideTourStop tourStop, Location position) {
        TrackerEvent event = new TrackerEventBuilder().setEvent(eventName)
                .addProperty("guide_id", guideId)
                .build();
        if (tourStop != null) {
            event.addProperty("tour_id", tourStop.getTourId());
            event.addProperty("tour_stop_id", tourStop.getId());
        }
        if (position != null) {
            event.addProperty("position", position.getLatitude() + "," + position.getLongitude());
            event.addProperty("position_accuracy", position.getAccuracy());
            if (tourStop != null) {
                event.addProperty("distance_from_point", getDistanceBetween(position, tourStop));
            }
        }
        event.addProperty("hour_of_day", getHourOfDay());
        event.addProperty("time_since_start", getDurationInMinutes());
        AnalyticsTrackerUtil.trackEvent(event, GlobalsUtil.GUIDE_OWNER_ID);
    }

    // Scales the size down by powers of 1024 and formats the number without a unit
    private String readableFileSize(long size) {
        // Zero or a negative size gives "0".
        String fileSize = "0";
        if(size > 0){
            // The exponent is the floor of log base 1024; for example 5,000,000 gives 2, and
            // 5,000,000 / 1024² ≈ 4.77 is formatted as "4.8".
            final int digitMagnitude = (int) (Math.log10(size)/Math.log10(1024));
            final DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");
            fileSize = decimalFormat.format(size/Math.pow(1024, digitMagnitude));
        }
        return fileSize;
    }

    private double getDistanceBetween(Location position, GuideTourStop tourStop) {
        LatLng fromPosition = new LatLng(position.getLatitude(), position.getLongitude());
        // The stop coordinates are narrowed to float before the distance is computed.
        LatLng toPosition = new LatLng(tourStop.getLatitude().floatValue(),
                tourStop.getLongitude().floatValue());
        // Great-circle distance in metres.
        return SphericalUtil.computeDistanceBetween(fromPosition, toPosition);
    }

    private long getDurationInMinutes() {
        // Truncated to whole minutes, for example 119,999 ms gives 1.
        long timeSinceStart = System.currentTimeMillis() - startTimestamp;
        return TimeUnit.MILLISECONDS.toMinutes(timeSinceStart);
    }

    private long getDownloadDurationInSeconds() {
        long downloadDuration = System.currentTimeMillis() - mediaDownloadStartTimestamp;
        return TimeUnit.MILLISECONDS.toSeconds(downloadDuration);
    }

    private int getHourOfDay() {
        // Hour 0–23 in the default time zone.
        DateTime dt = new DateTime();
        return dt.getHourOfDay();
    }

    private Location getLastSavedLocation() {
        // Null when no tour preferences are stored, and then callers add no position properties.
        TourPreferences tourPreferences = Persistence.TOUR_PREFERENCES.get();
        Location position = null;
        if (tourPreferences != null) {
            position = tourPreferences.getSavedLocation();
        }
        return position;
    }

}
