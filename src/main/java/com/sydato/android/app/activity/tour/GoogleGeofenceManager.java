/*
 * Registers one geofence with Google Play location services and logs failed requests to
 * Crashlytics. The caller sets the geofence and then calls connect; when the client connects,
 * onConnected registers the geofence with a broadcast PendingIntent aimed at this app's geofence
 * action. The same PendingIntent is cached and reused by unregisterGeofence, and both add and
 * remove results come back through onResult. When location permission is missing, registration
 * asks for it instead, which requires the context to be an Activity.
 */
package com.sydato.android.app.activity.tour;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.sydato.android.util.PermissionsUtil;

public class GoogleGeofenceManager
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<Status> {

    private final Context context;
    private GoogleApiClient googleApiClient;
    private Geofence geofence;
    private PendingIntent pendingIntent;

    public GoogleGeofenceManager(Context context) {
        this.context = context;
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    public void connect() {
        googleApiClient.connect();
    }

    public void disconnect() {
        googleApiClient.disconnect();
    }

    /**
     * Must be set before the client connects for onConnected to register it.
     */
    public void setGeofence(Geofence geofence) {
        this.geofence = geofence;
    }

    public void registerGeofence() {
        // Calls made before the connection completes do nothing; onConnected runs the registration
        // once connected.
        if (googleApiClient.isConnected()) {
            if (PermissionsUtil.hasLocationPermission(context)) {
                GeofencingRequest geofencingRequest = createGeofencingRequest();
                // Also stores the intent in the field, which is what later lets unregisterGeofence
                // remove the geofence.
                PendingIntent pendingIntent = createPendingIntent();
                LocationServices.GeofencingApi.addGeofences(
                        googleApiClient,
                        geofencingRequest,
                        pendingIntent).setResultCallback(this);
            } else {
                PermissionsUtil.showLocationRequest((Activity) context);
            }
        }
    }

    public void unregisterGeofence() {
        if (googleApiClient.isConnected()) {
            // Until pendingIntent exists, nothing has been registered through this manager, so
            // removal is skipped.
            if (pendingIntent != null && PermissionsUtil.hasLocationPermission(context)) {
                LocationServices.GeofencingApi.removeGeofences(
                        googleApiClient,
                        pendingIntent).setResultCallback(this);
            }
        }
    }

    public Location getMyLocation() {
        if (googleApiClient.isConnected() && PermissionsUtil.hasLocationPermission(context)) {
            // Returns the fused provider's last known fix, which may itself be null.
            return LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        }
        return null;
    }

    @Override public void onConnected(Bundle bundle) {
        registerGeofence();
    }

    @Override public void onConnectionSuspended(int i) {}

    @Override public void onConnectionFailed(ConnectionResult connectionResult) {}

    /**
     * Receives the results of both addGeofences and removeGeofences; only failures are logged.
     */
    @Override public void onResult(Status status) {
        if (!status.isSuccess()) {
            Crashlytics.log("Registering geofence failed: " + status.getStatusMessage() + " : " + status.getStatusCode());
        }
    }

    private GeofencingRequest createGeofencingRequest() {
        if (geofence != null) {
            GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
            // INITIAL_TRIGGER_ENTER fires an enter event right away if the device is already
            // inside the fence when it is added.
            builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
            builder.addGeofence(geofence);
            return builder.build();
        } else {
            return null;
        }
    }

    private PendingIntent createPendingIntent() {
        if (pendingIntent == null) {
            Intent intent = new Intent("com.sydato.android.ACTION_RECEIVE_GEOFENCE_EVENT");
            // setPackage limits the broadcast to receivers in this app.
            intent.setPackage(context.getPackageName());
            // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent for this
            // action on each call; FLAG_MUTABLE lets location services add the transition details
            // to the delivered intent.
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        }

        return pendingIntent;
    }
}
