/*
 * Registers a receiver for the geofence broadcast action, so subclasses only handle onReceive. The
 * registered flag ties each receiver to one registration: a repeat register is skipped, and
 * unregister runs only after a register. This keeps unregisterReceiver from throwing for a
 * receiver that is not registered.
 */
package com.sydato.android.app.activity.tour;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.sydato.android.activity.ObservableActivity;

/**
 * Receives the geofence transitions that GoogleGeofenceManager asks Play services to broadcast.
 * Pages register and unregister it several times over their life, so both calls are idempotent.
 */
public abstract class GeofenceReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE_GEOFENCE_EVENT = "com.sydato.android.ACTION_RECEIVE_GEOFENCE_EVENT";

    private boolean registered = false;

    public static void registerGeofenceReceiver(ObservableActivity activity, GeofenceReceiver receiver) {
        if (activity != null && receiver != null && !receiver.registered) {
            IntentFilter filter = new IntentFilter(ACTION_RECEIVE_GEOFENCE_EVENT);
            // The broadcast comes from the Play services process, so the receiver must be exported.
            if (Build.VERSION.SDK_INT >= 33) {
                activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                activity.registerReceiver(receiver, filter);
            }
            receiver.registered = true;
        }
    }

    public static void unregisterGeofenceReceiver(ObservableActivity activity, GeofenceReceiver receiver) {
        if (activity != null && receiver != null && receiver.registered) {
            // Cleared before the call, so the flag is false even if unregisterReceiver throws.
            receiver.registered = false;
            activity.unregisterReceiver(receiver);
        }
    }
}
