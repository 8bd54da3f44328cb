/*
 * Stores per-tour progress in a private SharedPreferences file, keyed by product identifier and
 * tour id: the current stop position as a float and an en-route flag. reset removes both values
 * for a list of tours. The last known Location is not kept in preferences but as a sticky event on
 * the default EventBus, so it lives only in memory.
 */
package com.sydato.android.app.activity.tour;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import de.greenrobot.event.EventBus;

import java.util.List;

public class TourPreferences {

    private static final String KEY_TOUR_PREFERENCES = "KEY_TOUR_PREFERENCES";
    private final SharedPreferences preferences;

    public TourPreferences(Context context) {
        preferences = context.getSharedPreferences(KEY_TOUR_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * commit writes synchronously, so the value is on disk before this method returns.
     */
    public void setCurrentStopPosition(String productIdentifier, long tourId, float position) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(
                getCurrentStopPositionKey(productIdentifier, tourId),
                position
        );
        editor.commit();
    }

    public float getCurrentStopPosition(String productIdentifier, long tourId) {
        // Returns -1 when no position has been stored for this product and tour.
        return preferences.getFloat(getCurrentStopPositionKey(productIdentifier, tourId), -1f);
    }

    public void setEnrouteToStop(String productIdentifier, long tourId, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(
                getEnrouteToStopKey(productIdentifier, tourId),
                value
        );
        editor.commit();
    }

    public boolean isEnrouteToStop(String productIdentifier, long tourId) {
        // Defaults to true, so a tour with no stored flag counts as en route to its stop.
        return preferences.getBoolean(getEnrouteToStopKey(productIdentifier, tourId), true);
    }

    public void reset(String productIdentifier, List<Long> tourIds) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Long tourId : tourIds) {
            // Null and negative ids are skipped. commit runs once for each remaining id, so every
            // tour's keys are written away as soon as they are removed.
            if (tourId == null || tourId < 0) {
                continue;
            }
            editor.remove(getCurrentStopPositionKey(productIdentifier, tourId));
            editor.remove(getEnrouteToStopKey(productIdentifier, tourId));
            editor.commit();
        }
    }

    public void saveLocation(Location location) {
        if (location != null) {
            // postSticky replaces the previous sticky Location, so only the latest is kept. A null
            // location is ignored, which leaves the last stored one in place.
            EventBus.getDefault().postSticky(location);
        }
    }

    public Location getSavedLocation() {
        Location location = null;
        try {
            location = EventBus.getDefault().getStickyEvent(Location.class);
        } catch (ClassCastException e) {
            // Squelch
        }
        return location;
    }

    private String getCurrentStopPositionKey(String productIdentifier, long tourId) {
        // For example, product "abc" and tour 7 give "abc-7-current-stop-position". A null
        // productIdentifier becomes the text "null" in the key.
        return productIdentifier + "-" + tourId + "-current-stop-position";
    }

    private String getEnrouteToStopKey(String productIdentifier, long tourId) {
        return productIdentifier + "-" + tourId + "-enroute-to-stop";
    }
}
