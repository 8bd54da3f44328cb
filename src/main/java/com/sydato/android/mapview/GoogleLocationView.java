/*
 * Map view that shows one location as a pin with all gestures disabled. Coordinates may arrive
 * before or after the asynchronous map is ready or loaded, so setLocation stores them and acts
 * only once a map exists. onMapReady then drops the pin at zoom 14, and onMapLoaded animates the
 * camera to zoom 15. The view stays invisible until the first pin is placed.
 */
package com.sydato.android.mapview;

import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleLocationView extends MapView implements LocationView, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

    private Double lat;
    private Double lon;
    private GoogleMap map;
    private boolean loaded;
    private GoogleMap.OnMapClickListener mapClickListener;

    public GoogleLocationView(Context context) {
        super(context, new GoogleMapOptions().zOrderOnTop(true));
        MapsInitializer.initialize(context);
        getMapAsync(this);
        // Kept hidden until dropPin makes it visible, so no empty map is shown.
        setVisibility(View.INVISIBLE);
    }

    @Override
    public void setLocation(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
        // Before onMapReady the map is null; the stored coordinates are applied there instead.
        if (map != null) {
            dropPin();
            if (loaded) {
                // Handles an already loaded map.
                zoomIn();
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setAllGesturesEnabled(false);
        map.setOnMapLoadedCallback(this);
        if (mapClickListener != null) {
            map.setOnMapClickListener(mapClickListener);
        }

        // The Double fields stay null until setLocation has been called.
        if (lat != null && lon != null) {
            dropPin();
        }
    }

    @Override
    public void onMapLoaded() {
        // Flag read by setLocation so later locations also get the tighter zoom.
        loaded = true;
        if (lat != null && lon != null) {
            dropPin();
            zoomIn();
        }
    }

    public void setOnMapClickListener(GoogleMap.OnMapClickListener mapClickListener) {
        this.mapClickListener = mapClickListener;
    }

    private void dropPin() {
        setVisibility(View.VISIBLE);
        LatLng latLng = new LatLng(lat, lon);
        // Jumps straight to zoom 14; zoomIn later animates to 15 once tiles have loaded.
        float defaultZoom = 14.0f;
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, defaultZoom));
        map.addMarker(new MarkerOptions().position(latLng));
    }

    private void zoomIn() {
        LatLng latLng = new LatLng(lat, lon);
        float tightZoom = 15.0f;
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, tightZoom));
    }
}
