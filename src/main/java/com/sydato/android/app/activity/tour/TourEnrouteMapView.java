/*
 * Shows the map for one leg of a tour: a pin on the target stop and, for later stops, a line from
 * the previous stop through its stored path points to this stop. refresh() stores the stop and
 * either requests the map asynchronously or, if a map already exists, sets it up at once.
 * onMapReady() adds the pin and a close zoom, and onMapLoaded() then fits the camera to the route.
 * For a first stop no line is drawn; the location helper connects instead, and once connected the
 * camera frames the route plus the device position.
 */
package com.sydato.android.app.activity.tour;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.sydato.android.R;
import com.sydato.android.guide.GuideTourStop;
import com.sydato.android.guide.GuideTourStopPoint;
import com.sydato.android.persistence.Persistence;

import java.util.ArrayList;
import java.util.List;

public class TourEnrouteMapView extends TourMapView {

    /**
     * Stop being shown; null until refresh(), and while null the marker and camera steps do
     * nothing and the path coordinates are empty.
     */
    private GuideTourStop tourStop;
    /**
     * Read when the map is set up and when the path is laid out, so it must be set before
     * refresh() to take effect.
     */
    private boolean firstStop = false;
    private final TourPersistence tourPersistence;
    /**
     * Set to null by cleanup() and never recreated, so after cleanup a first stop falls back to
     * drawing the path without the device position.
     */
    private GoogleMyLocationManager myLocationHelper;

    /**
     * Runs only after setupMapPath() connects for a first stop; the device position, when known,
     * is appended so the camera frames both the user and the route to the stop.
     */
    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            if (firstStop) {
                List<LatLng> coordinates = getPathCoordinates();
                Location myLocation = null;
                if (myLocationHelper != null) {
                    myLocation = myLocationHelper.getMyLocation();
                }
                if (myLocation != null) {
                    coordinates.add(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
                }
                LatLngBounds positionBounds = createBounds(coordinates);
                positionCamera(positionBounds);
            }
        }

        @Override
        public void onConnectionSuspended(int i) {

        }
    };

    public TourEnrouteMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // guideId is not declared in this class; its value at this point picks the persistence
        // store used for stops and path points.
        tourPersistence = Persistence.TOUR_PERSISTENCE.get(guideId);
        myLocationHelper = new GoogleMyLocationManager(getContext(), connectionCallbacks);
    }

    public void refresh(GuideTourStop tourStop) {
        this.tourStop = tourStop;
        // Without a map, setup is deferred to onMapReady() and onMapLoaded(); with one, both steps
        // run immediately.
        if (map == null) {
            getMapAsync(this);
        } else {
            setupMap();
            setupMapPath();
        }
    }

    public void setAsFirstStop(boolean firstStop) {
        this.firstStop = firstStop;
    }

    public void enableMyLocation() {
        if (map != null) {
            map.setMyLocationEnabled(true);
        }
    }

    public void disableMyLocation() {
        if (map != null) {
            map.setMyLocationEnabled(false);
        }
    }

    /**
     * Nulling the map turns later location, camera and drawing calls into no-ops and makes
     * refresh() request the map again.
     */
    public void cleanup() {
        disableMyLocation();
        if (myLocationHelper != null) {
            myLocationHelper.disconnect();
        }
        myLocationHelper = null;
        if (map != null) {
            map.clear();
        }
        map = null;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        setupMap();
    }

    @Override
    public void onMapLoaded() {
        super.onMapLoaded();
        setupMapPath();
    }

    @Override
    protected void onDetachedFromWindow() {
        cleanup();
        super.onDetachedFromWindow();
    }

    private void setupMap() {
        if (map != null) {
            // Only a first stop turns on the device location layer.
            if (firstStop) {
                enableMyLocation();
            }
            addTourStopMarker();
            setInitialCameraPosition();
        }
    }

    private void addTourStopMarker() {
        if (tourStop != null && map != null) {
            LatLng position = new LatLng(tourStop.getLatitude(), tourStop.getLongitude());
            MarkerOptions markerOptions = new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin));
            map.addMarker(markerOptions);
        }
    }

    private void setInitialCameraPosition() {
        if (tourStop != null && map != null) {
            LatLng position = new LatLng(tourStop.getLatitude(), tourStop.getLongitude());
            // Zoom 14 centred on the stop gives a starting view until onMapLoaded() fits the whole
            // route.
            final float ZOOM_LEVEL = 14.0f;
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, ZOOM_LEVEL));
        }
    }

    private void setupMapPath() {
        // With firstStop set but the helper already cleaned up, the else branch runs and the path
        // is drawn instead.
        if (firstStop && myLocationHelper != null) {
            myLocationHelper.connect();
        } else {
            List<LatLng> coordinates = getPathCoordinates();
            LatLngBounds positionBounds = createBounds(coordinates);
            positionCamera(positionBounds);
            drawPath(coordinates);
        }
    }

    /**
     * Order is previous stop, then the path points stored under the previous stop's id, then this
     * stop; for stops A,B with points p1,p2 stored for A, showing B gives A,p1,p2,B, and a stop
     * with no predecessor gives just itself.
     */
    private List<LatLng> getPathCoordinates() {
        List<LatLng> coordinates = new ArrayList<>();
        if (tourStop != null) {
            GuideTourStop prevTourStop = getPrevTourStop();
            if (prevTourStop != null) {
                LatLng prevPosition = new LatLng(prevTourStop.getLatitude(), prevTourStop.getLongitude());
                coordinates.add(prevPosition);
                List<GuideTourStopPoint> stopPoints = tourPersistence.getTourStopPoints(prevTourStop.getId());
                for (GuideTourStopPoint stopPoint : stopPoints) {
                    LatLng position = new LatLng(stopPoint.getLatitude(), stopPoint.getLongitude());
                    coordinates.add(position);
                }
            }
            LatLng position = new LatLng(tourStop.getLatitude(), tourStop.getLongitude());
            coordinates.add(position);
        }
        return coordinates;
    }

    /**
     * Scans the tour's stops in the order persistence returns them and keeps the last one seen
     * before the matching id; for A,B,C and current B it returns A. Returns null for the first
     * stop, for a stop missing from the list, or when tourStop is null.
     */
    private GuideTourStop getPrevTourStop() {
        if (tourStop != null) {
            List<GuideTourStop> stops = tourPersistence.getTourStops(tourStop.getTourId());
            GuideTourStop prevStop = null;
            for (GuideTourStop stop : stops) {
                if (stop.getId().equals(tourStop.getId())) {
                    return prevStop;
                } else {
                    prevStop = stop;
                }
            }
        }
        return null;
    }

    private void positionCamera(LatLngBounds positionBounds) {
        if (map != null) {
            // Padding in pixels kept between the route bounds and the map edges.
            final int EDGE_PADDING = 50;
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(positionBounds, EDGE_PADDING));
        }
    }

    private void drawPath(List<LatLng> coordinates) {
        if (map != null) {
            // Line colour comes from the highlight background colour resource.
            int color = getResources().getColor(R.color.highlight_bgd);
            PolylineOptions pathOptions = new PolylineOptions();
            pathOptions.addAll(coordinates);
            pathOptions.color(color);
            map.addPolyline(pathOptions);
        }
    }

}
