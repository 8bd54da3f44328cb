/*
 * Keeps the most recent device location from the GPS and network providers, and callers read it
 * through getLastKnownLocation. The listener hands each fix to a Handler created on the
 * constructing thread, so the field is only written on that thread. startLocationTracking seeds
 * the field from a cached fix no older than a minute and then registers for updates.
 * stopLocationTracking unregisters the same listener. Both methods do nothing without location
 * permission.
 */
package com.sydato.android.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

public class LocationTracker {

    /**
     * Minimum interval in milliseconds between updates, passed as minTime to
     * requestLocationUpdates.
     */
    private static final int REQUEST_LOCATION_TIMEOUT = 1000;
    /**
     * Minimum movement in meters before a new update is delivered.
     */
    private static final int DISTANCE = 100;
    /**
     * A cached fix older than this many milliseconds (60000) is not used to seed the location.
     */
    private static final int LOCATION_EXPIRATION_TIME = 1 * 60 * 1000;

    private Context context;

    private LocationManager locationManager;
    private LocationListener locationListener;

    private Location lastKnownLocation;

    private Handler uiHandler;

    public LocationTracker(Context context) {

        this.context = context;
        // The no-argument Handler binds to the current thread's Looper, so the constructor must
        // run on a thread that has one, such as the main thread.
        this.uiHandler = new Handler();
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.locationListener = new LocationListener() {

            @Override
            public void onLocationChanged(final Location location) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        lastKnownLocation = location;
                    }
                });
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };
    }

    public void startLocationTracking() {

        if (PermissionsUtil.hasLocationPermission(this.context)) {

            Location lastKnownLocation = null;

            if (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
                lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            // GPS is tried first; the network provider's cached fix is used only when GPS has
            // none.
            if (lastKnownLocation == null && locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
                lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            // Only use a cached location that has not expired yet
            if (lastKnownLocation != null && lastKnownLocation.getTime() > System.currentTimeMillis() - LOCATION_EXPIRATION_TIME) {
                // With a fix 30 seconds old the check passes, and with one 90 seconds old it
                // fails. The fix goes through the listener, so the field is set only when the
                // posted runnable runs, not before this method returns.
                locationListener.onLocationChanged(lastKnownLocation);
            }

            if (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, REQUEST_LOCATION_TIMEOUT, DISTANCE, locationListener);
            }

            if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, REQUEST_LOCATION_TIMEOUT, DISTANCE, locationListener);
            }
        }
    }

    public void stopLocationTracking() {

        if (PermissionsUtil.hasLocationPermission(this.context)) {
            locationManager.removeUpdates(locationListener);
        }
    }

    public Location getLastKnownLocation() {
        return lastKnownLocation;
    }
}
