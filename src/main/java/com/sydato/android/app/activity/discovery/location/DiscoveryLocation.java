package com.sydato.android.app.activity.discovery.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sydato.android.util.PermissionsUtil;

/**
 * Finds where the device is, once per start, for the guides recommended nearby. Without the
 * location permission it asks for it (the activity's permission result starts it again); a fix
 * younger than half an hour is used at once, otherwise one new fix is awaited for a few seconds.
 * The listener hears once per start, with null when no place could be had.
 */
public class DiscoveryLocation implements LocationListener {

    private static final long MAX_AGE_MS = 30 * 60 * 1000;
    private static final long TIMEOUT_MS = 5000;

    public interface DiscoveryLocationListener {
        void onLocation(Location location);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DiscoveryLocationListener listener;
    private Location lastKnown;
    private boolean waiting;

    private final Runnable timeout = new Runnable() {
        @Override public void run() {
            deliver(lastKnown);
        }
    };

    public DiscoveryLocation(Context context) {
        this.context = context;
    }

    public void setLocationListener(DiscoveryLocationListener listener) {
        this.listener = listener;
    }

    public void start() {
        stop();
        if (!PermissionsUtil.hasLocationPermission(context)) {
            if (context instanceof Activity) {
                PermissionsUtil.showLocationRequest((Activity) context);
            } else {
                deliver(null);
            }
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = null;
        lastKnown = null;
        try {
            for (String name : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(name);
                if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
                    lastKnown = location;
                }
                if (provider == null || LocationManager.NETWORK_PROVIDER.equals(name)) {
                    provider = name;
                }
            }
            if (lastKnown != null && System.currentTimeMillis() - lastKnown.getTime() < MAX_AGE_MS || provider == null) {
                deliver(lastKnown);
            } else {
                waiting = true;
                manager.requestSingleUpdate(provider, this, Looper.getMainLooper());
                handler.postDelayed(timeout, TIMEOUT_MS);
            }
        } catch (SecurityException e) {
            deliver(null);
        }
    }

    public void stop() {
        handler.removeCallbacks(timeout);
        if (waiting) {
            waiting = false;
            try {
                ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
            } catch (SecurityException e) {
                // the permission was taken back meanwhile: nothing is registered
            }
        }
    }

    private void deliver(Location location) {
        stop();
        if (listener != null) {
            listener.onLocation(location);
        }
    }

    @Override public void onLocationChanged(Location location) {
        deliver(location);
    }

    @Override public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override public void onProviderEnabled(String provider) {
    }

    @Override public void onProviderDisabled(String provider) {
    }
}
