/*
 * Wraps a Play services client for reading the device's last known location. Connection callbacks
 * go to the object passed in, so callers learn when a retry of getMyLocation can succeed. The
 * client is built on the application context, while the given context is kept for permission
 * checks and prompts.
 */
package com.sydato.android.app.activity.tour;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.sydato.android.util.PermissionsUtil;

public class GoogleMyLocationManager implements GoogleApiClient.OnConnectionFailedListener {

    private final Context context;
    private GoogleApiClient googleApiClient;

    public GoogleMyLocationManager(Context context, GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
        this.context = context;
        googleApiClient = new GoogleApiClient.Builder(context.getApplicationContext())
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    public void connect() {
        googleApiClient.connect();
    }

    public void disconnect() {
        googleApiClient.disconnect();
    }

    /**
     * Returns null in three cases: not connected (a connection is started), permission missing
     * (the request is shown, which needs an Activity context), or no last fix available.
     */
    public Location getMyLocation() {
        if (googleApiClient.isConnected()) {
            if (PermissionsUtil.hasLocationPermission(context)) {
                return LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            } else {
                PermissionsUtil.showLocationRequest((Activity) context);
            }
        } else {
            googleApiClient.connect();
        }

        return null;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
