/*
 * Picks the factory for the googleMaps module at runtime by checking whether the maps class is
 * present.
 */
package com.sydato.android.controller.urilauncher;

import com.sydato.android.app.activity.GoogleMapsActivity;

/**
 * googleMaps module: GoogleMapsActivity when the Google Maps library is present, otherwise the
 * app's own map screen.
 */
public final class GmapsFactory {

    private GmapsFactory() {
    }

    public static ModuleIntentFactory get() {
        try {
            // Class.forName throws when the library is absent, which selects the fallback without
            // touching any maps API.
            Class.forName("com.google.android.gms.maps.GoogleMap");
            return new NewIntentFactory(GoogleMapsActivity.class);
        } catch (ClassNotFoundException e) {
            return new MapIntentFactory();
        }
    }
}
