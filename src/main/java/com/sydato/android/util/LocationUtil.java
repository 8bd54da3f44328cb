/*
 * Turns a coordinate pair into a display string by reverse geocoding the single nearest address.
 * The raw coordinates are the fallback whenever the geocoder is missing, fails or finds nothing.
 */
package com.sydato.android.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationUtil {

    /**
     * The first address line the geocoder finds for the point, its locality, or when neither is
     * known the coordinates as "lat,lon".
     */
    public static String getAddressFromLocation(Context context, double latitude, double longitude) {
        if (Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    if (address.getMaxAddressLineIndex() >= 0 && address.getAddressLine(0) != null) {
                        return address.getAddressLine(0);
                    }
                    if (address.getLocality() != null) {
                        return address.getLocality();
                    }
                }
            } catch (IOException | IllegalArgumentException e) {
                // no geocoder service or bad coordinates: fall back to the coordinates
            }
        }
        // Locale.US keeps a dot as the decimal separator; for example, 52.5 and 13.4 give
        // "52.500000,13.400000".
        return String.format(Locale.US, "%f,%f", latitude, longitude);
    }
}
