/*
 * Supplies a marker's info window content: each call inflates a fresh view and fills it with the
 * marker's title and a fixed instruction string.
 */
package com.sydato.android.app.activity.tour;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.sydato.android.R;

/**
 * Info window of a stop marker on the full-screen map: the stop's name over a hint that tapping
 * skips to it. The default window frame is kept.
 */
public class TourInfoWindow implements GoogleMap.InfoWindowAdapter {

    private final LayoutInflater inflater;

    public TourInfoWindow(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null makes the map call getInfoContents and draw that view inside its standard
        // window.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View view = inflater.inflate(R.layout.view_tour_info_window, null);
        ((TextView) view.findViewById(R.id.stopName)).setText(marker.getTitle());
        ((TextView) view.findViewById(R.id.instructionLabel)).setText(R.string.SKIP_TO_THIS_STOP);
        return view;
    }
}
