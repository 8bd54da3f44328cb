/*
 * Opens a map location in an external app, starting from either a map marker or a guide or venue
 * address. Both startNativeMap overloads build a geo: URI, by coordinates or by address query, and
 * pass it to startNativeMapFromGeoUri. That method targets Google Maps explicitly when the build
 * enables it and the package is installed and enabled; otherwise it uses any app that handles
 * ACTION_VIEW. An ActivityNotFoundException reaches the public caller, which shows a centred
 * toast.
 */
package com.sydato.android.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.location.LocationManager;
import android.net.Uri;

import com.google.android.gms.maps.model.Marker;
import com.sydato.android.R;
import com.sydato.android.controller.Build;
import com.sydato.android.model.GuideDetails;
import com.sydato.android.model.Venue;

/**
 * Util for launching native Google Maps app from a URI
 */
public class GoogleMapsUtil {

    /**
     * With a marker, the URI centres on and pins its exact position, e.g. geo:52.1,4.3?q=52.1,4.3.
     * Without one, it falls back to a 0,0 geo URI queried by the guide's formatted address, so the
     * guide and its summary location must then be non-null.
     */
    public static void startNativeMap(Context context, Guide guide, Marker marker) {
        if (marker != null) {
            try {
                Uri geoUri = Uri.parse("geo:" + marker.getPosition().latitude + "," + marker.getPosition().longitude + "?q=" + marker.getPosition().latitude + "," + marker.getPosition().longitude);
                startNativeMapFromGeoUri(context, geoUri);
            } catch (ActivityNotFoundException e) {
                ToastUtil.showToastCenter(context.getApplicationContext(), R.string.NO_MAP_APP_FOUND);
            }
        } else {
            try {
                Uri geoUri = Uri.parse("geo:0,0?q=" + guide.getSummary().location.formattedAddress());
                startNativeMapFromGeoUri(context, geoUri);
            } catch (ActivityNotFoundException e) {
                ToastUtil.showToastCenter(context.getApplicationContext(), R.string.NO_MAP_APP_FOUND);
            }
        }
    }

    public static void startNativeMap(Context context, GuideDetails guideDetails) {
        Venue venue = guideDetails.getVenue();

        // Coordinates are used only when both are non-zero; a venue with either value exactly 0 is
        // searched by its display string instead. A null venue gets the no-map-app toast directly.
        if (venue != null && venue.longitude != 0 && venue.latitude != 0) {
            try {
                Uri geoUri = Uri.parse("geo:" + venue.latitude + "," + venue.longitude + "?q=" + venue.latitude + "," + venue.longitude);
                startNativeMapFromGeoUri(context, geoUri);
            } catch (ActivityNotFoundException e) {
                ToastUtil.showToastCenter(context.getApplicationContext(), R.string.NO_MAP_APP_FOUND);
            }
        } else if (venue != null) {
            try {
                Uri geoUri = Uri.parse("geo:0,0?q=" + venue.getDisplayString());
                startNativeMapFromGeoUri(context, geoUri);
            } catch (ActivityNotFoundException e) {
                ToastUtil.showToastCenter(context.getApplicationContext(), R.string.NO_MAP_APP_FOUND);
            }
        } else {
            ToastUtil.showToastCenter(context.getApplicationContext(), R.string.NO_MAP_APP_FOUND);
        }
    }

    /**
     * Start the native app for a map. Failover to other map apps if necessary
     */
    private static void startNativeMapFromGeoUri(Context context, Uri geoUri) {
        // Any exception from the explicit Google Maps launch, not only a missing activity,
        // triggers the generic fallback; an ActivityNotFoundException from openMaps itself
        // propagates to the caller.
        if (!Build.isUseGoogleMaps(context) || !isGoogleMapsInstalled(context)) {
            //Open an app other than Google Maps
            openMaps(context, geoUri);
        } else {
            //Try opening Google Maps. If there is an error, failover to other options
            try {
                openGoogleMaps(context, geoUri);
            } catch (Exception e) {
                openMaps(context, geoUri);
            }
        }
    }

    public static boolean isGoogleMapsInstalled(Context context) {
        boolean enabled = false;

        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            // Gives false both when the package is absent, because getApplicationInfo throws and
            // is swallowed, and when it is installed but disabled.
            enabled = info.enabled;
        } catch (Exception e) {
            //Catch silently
        }

        return enabled;
    }

    /**
     * Use whatever map app is installed to do the work
     */
    private static void openMaps(Context context, Uri geoUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, geoUri);
        context.startActivity(intent);
    }

    private static void openGoogleMaps(Context context, Uri geoUri) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, geoUri);
        // Names the Maps activity as an explicit component, so no chooser appears; if that
        // component is missing, startActivity throws and the caller falls back.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        context.startActivity(intent);
    }

    public static boolean isLocationServiceEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Checks only the GPS provider; network-based location being on does not make this true.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void launchGoogleMapsInPlayStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.google.android.apps.maps"));
        // Nothing is caught here, so a device with no handler for market: URIs throws to the
        // caller.
        context.startActivity(intent);
    }

}
