package com.sydato.android.app.activity.tour;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.sydato.android.R;
import com.sydato.android.app.activity.tour.media.TourMediaFileManager;
import com.sydato.android.guide.GuideTourMedia;
import com.sydato.android.guide.GuideTourStop;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Calculates the remaining time left for a tour stop including walking and audio duration time.
 */
public class TourTimeCalculator {

    /**
     * 0.0014 m/ms is 1.4 m/s; for example 840 m of walking adds 600000 ms, i.e. 10 minutes.
     */
    private static final double WALKING_SPEED = .0014; // meters/ms, aka 5.04 km/h which is ~140cm/s
    /**
     * Used whenever a stop has no media record or its real duration cannot be read.
     */
    private static final long APPROXIMATE_MEDIA_DURATION = 2 * 60 * 1000; // 2 minutes

    private final TourPersistence tourPersistence;
    private final List<GuideTourStop> tourStops;
    private final TourMediaFileManager mediaFileManager;

    public TourTimeCalculator(TourPersistence tourPersistence, String productId, List<GuideTourStop> tourStops) {
        this.tourStops = tourStops;
        this.tourPersistence = tourPersistence;
        this.mediaFileManager = new TourMediaFileManager(productId, tourPersistence);
    }

    /**
     * Given the current tour stop position, calculate the remaining time left for the tour
     *
     * @param currentStopPosition current tour stop position
     * @param distanceRemaining distance left to the remaining tour stop be considered
     * @return time in milliseconds
     */
    public long getTimeRemaining(Context context, int currentStopPosition, double distanceRemaining) {
        long audioTimeRemaining = 0;

        // Only stops from the current one onwards are considered,
        // e.g. do not calculate time for media associated with preceding stops.
        int startingStopPosition = currentStopPosition >= 0 && currentStopPosition < tourStops.size() ? currentStopPosition : -1;
        for (int i = startingStopPosition; i >= 0 && i < tourStops.size(); i++) {
            GuideTourStop tourStop = tourStops.get(i);
            GuideTourMedia tourStopMedia = tourPersistence.getTourMedia(tourStop.getTourId(), tourStop.getId(), false);

            audioTimeRemaining += calculateAudioDuration(context, tourStopMedia);
        }

        // The sum is truncated to whole milliseconds.
        return (long)(audioTimeRemaining + distanceRemaining / WALKING_SPEED);
    }

    /**
     * Returns the given duration in a more friendly representation, e.g. 3 days, 2 hours, 15 mins or 24 mins
     *
     */
    public String intervalToHumanReadableTime(final Context context, long milliseconds) {
        final String result;

        // Zero or negative durations are shown as "0" with no unit.
        if (milliseconds <= 0) {
            return "0";
        }

        long days = TimeUnit.MILLISECONDS.toDays(milliseconds);
        milliseconds -= TimeUnit.DAYS.toMillis(days);

        long hours = TimeUnit.MILLISECONDS.toHours(milliseconds);
        milliseconds -= TimeUnit.HOURS.toMillis(hours);

        // Seconds left after whole minutes are dropped, so 59 s yields an empty string.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds);

        StringBuilder sb = new StringBuilder();

        if (days >= 1) {
            sb.append(shouldPluralize(days) ? context.getString(R.string.DAYS_SPAN_OTHER, days) : context.getString(R.string.DAYS_SPAN_ONE, days));
            sb.append(", ");
        }

        if (hours >= 1) {
            sb.append(shouldPluralize(hours) ?
                    context.getString(R.string.EVENT_REMINDER_HOURS_OTHER, hours).toLowerCase() :
                    context.getString(R.string.EVENT_REMINDER_HOURS_ONE, hours).toLowerCase());
            sb.append(", ");
        }

        if (minutes >= 1) {
            // With hours present the shorter minute form is used, e.g. 2 h 15 min gives "2 hours,
            // 15 mins".
            if (hours >= 1) {
                sb.append(shouldPluralize(minutes) ? context.getString(R.string.TIME_MINS, minutes) : context.getString(R.string.TIME_MIN, minutes));
            } else {
                sb.append(shouldPluralize(minutes) ?
                        context.getString(R.string.EVENT_REMINDER_MINUTES_OTHER, minutes).toLowerCase() :
                        context.getString(R.string.EVENT_REMINDER_MINUTES_ONE, minutes).toLowerCase());
            }
        } else if (sb.length() >= "  ".length()) {
            sb.delete(sb.length() - "  ".length(), sb.length() - " ".length());
        }

        result = sb.toString();

        return result;
    }

    private boolean shouldPluralize(long val) {
        // The values are already whole numbers, so this is just val > 1; 0 and 1 use the singular
        // form.
        return Math.round(val) > 1;
    }


    private long calculateAudioDuration(Context context, GuideTourMedia media) {
        long duration = 0;

        if (media != null) {
            // Media tied to a point, or set to play en route, adds no time. A stop with no media
            // record still gets the two-minute estimate.
            boolean isAudioMedia = media.getTourStopPointId() == null &&
                    (media.getPlaysEnroute() == null || !media.getPlaysEnroute());

            if (isAudioMedia) {
                Uri audioUri = mediaFileManager.getMediaFileUri(context, media);
                duration = calculateDurationFromUri(context, audioUri);
                duration = duration > 0 ? duration : APPROXIMATE_MEDIA_DURATION;
            }

        } else {
            duration = APPROXIMATE_MEDIA_DURATION;
        }

        return duration;
    }

    private long calculateDurationFromUri(Context context, Uri audioUri) {
        long duration = 0;
        if (audioUri != null) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                // A failed read or a missing duration leaves 0, and the caller replaces 0 with the
                // estimate. release() runs either way so the retriever is always freed.
                mmr.setDataSource(context, audioUri);
                String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                duration = Long.parseLong(durationStr);

            } catch (IllegalArgumentException ex) {
                // also covers NumberFormatException from an unparsable duration
                duration = 0;

            } finally {
                // release() declares IOException on the SDK this builds against (35)
                try { mmr.release(); } catch (java.io.IOException ignored) { }
            }
        }
        return duration;
    }
}
