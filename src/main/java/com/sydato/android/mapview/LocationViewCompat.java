/*
 * Frame layout that picks its content once, at construction. If Play services report SUCCESS it
 * shows a GoogleLocationView; otherwise it hides itself and holds an inert EmptyLocationView.
 * setLocation goes to whichever view was chosen, but the lifecycle calls reach only the Google
 * view. The host must pass onCreate, onResume, onPause and onDestroy through for the map to work.
 * Map clicks are turned into calls to this layout's own OnClickListener.
 */
package com.sydato.android.mapview;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * Hides the entire map experience if the device does not have Google Play services enabled.
 */
public class LocationViewCompat extends FrameLayout implements GoogleMap.OnMapClickListener {

    /**
     * Returns true only when the availability check returns SUCCESS; any other code or a thrown
     * exception gives false.
     */
    private static boolean isGooglePlayServicesEnabled(Context context) {
        boolean googlePlayServicesEnabled = false;

        try {
            int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

            if (ConnectionResult.SUCCESS == result) {
                googlePlayServicesEnabled = true;
            }
        }
        catch (Exception exception) {
            // Any failure is treated as Play services being unavailable.
        }

        return googlePlayServicesEnabled;
    }

    /**
     * Null exactly in the fallback case, which is why each lifecycle method checks it.
     */
    private final GoogleLocationView googleLocationView;
    private final LocationView locationView;
    private View.OnClickListener clickListener;

    public void setLocation(double lat, double lon) {
        locationView.setLocation(lat, lon);
    }

    public void onCreate(Bundle bundle) {
        if (googleLocationView != null) {
            googleLocationView.onCreate(bundle);
        }
    }

    public void onDestroy() {
        if (googleLocationView != null) {
            googleLocationView.onDestroy();
        }
    }

    public void onResume() {
        if (googleLocationView != null) {
            googleLocationView.onResume();
        }
    }

    public void onPause() {
        if (googleLocationView != null) {
            googleLocationView.onPause();
        }
    }

    public LocationViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isGooglePlayServicesEnabled(context)) {
            googleLocationView = new GoogleLocationView(context);
            addView(googleLocationView);
            locationView = googleLocationView;
            googleLocationView.setOnMapClickListener(this);
        }
        else {
            // In the fallback case the whole layout is GONE, so the empty child takes no space.
            setVisibility(View.GONE);
            EmptyLocationView emptyLocationView = new EmptyLocationView(context);
            addView(emptyLocationView);
            locationView = emptyLocationView;
            googleLocationView = null;
        }
    }

    /**
     * Removes only the map child; locationView still points at it, so setLocation keeps forwarding
     * to it.
     */
    public void hideLocationViewCompat(){
        removeView(googleLocationView);
    }

    public boolean isEmptyLocationView(){
        // True only when the fallback view was chosen at construction.
        return locationView != null && locationView instanceof EmptyLocationView;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (clickListener != null) {
            // Reports this layout, not the inner map, as the clicked view.
            clickListener.onClick(this);
        }
    }
}
