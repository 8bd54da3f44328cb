/*
 * Draws a non-interactive map preview of one tour: labelled start and finish markers on the first
 * and last stops, plain dots on the stops between, and a line through each stop and its
 * intermediate path points. The work is split across two map callbacks. When the map is ready,
 * gestures are turned off, the start and finish markers are added and the camera jumps to the
 * first stop. When the map has loaded, the dots and path are drawn and the camera animates to fit
 * the whole path. Each helper queries persistence again for the tour and its stops.
 */
package com.sydato.android.app.activity.tour;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;
import com.sydato.android.R;
import com.sydato.android.guide.GuideTour;
import com.sydato.android.guide.GuideTourStop;
import com.sydato.android.guide.GuideTourStopPoint;
import com.sydato.android.persistence.Persistence;

import java.util.ArrayList;
import java.util.List;

public class TourOverviewMapView extends TourMapView {

    private final TourPersistence tourPersistence;

    public TourOverviewMapView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Fetched with the inherited guideId without a positive-id check; getTour returns null
        // when this is null, and the drawing helpers then add nothing.
        tourPersistence = Persistence.TOUR_PERSISTENCE.get(guideId);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);

        // Start and finish markers and the first camera position need only a ready map, so they
        // are set up here, before tiles load.
        setupMap();
    }

    @Override
    public void onMapLoaded() {
        super.onMapLoaded();

        // The path, dots and fitted camera wait for the loaded callback, after the map has
        // finished loading.
        setupMapPath();
    }

    private void setupMap() {
        disableInteractions();
        createMarkers();
        setInitialCameraPosition();
    }

    private void setupMapPath() {
        List<LatLng> pathCoordinates = getPathCoordinates();
        // Dots are added before the empty check; an empty coordinate list means the tour has no
        // stops, because each stop contributes its own coordinate, so there are no dots either.
        createStopMarkers();
        if (pathCoordinates.isEmpty()) {
            return;
        }
        LatLngBounds tourBounds = createBounds(pathCoordinates);

        positionCamera(tourBounds);
        drawPath(pathCoordinates);
    }

    private void disableInteractions() {
        map.getUiSettings().setAllGesturesEnabled(false);
        // Returning true consumes marker taps, so the map skips its default info window and camera
        // move.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return true;
            }
        });
    }

    private void createMarkers() {
        IconGenerator iconGenerator = new IconGenerator(getContext());
        Drawable markerBackground = ResourcesCompat.getDrawable(getResources(), R.drawable.button_primary_bgd, null);
        iconGenerator.setBackground(markerBackground);
        iconGenerator.setTextAppearance(R.style.tour_marker_text);

        String startLabel = getResources().getString(R.string.START);
        String finishLabel = getResources().getString(R.string.FINISH);
        // Only the icon text is upper-cased; the marker titles keep the original case.
        Bitmap startBitmap = iconGenerator.makeIcon(startLabel.toUpperCase());
        Bitmap finishBitmap = iconGenerator.makeIcon(finishLabel.toUpperCase());

        GuideTourStop firstStop = getFirstStop();
        // A single-stop tour gets both the start and the finish marker at the same spot.
        if (firstStop != null) {
            LatLng startLocation = new LatLng(firstStop.getLatitude(), firstStop.getLongitude());
            map.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .position(startLocation)
                .title(startLabel)
                .icon(BitmapDescriptorFactory.fromBitmap(startBitmap))
            );


        }

        GuideTourStop lastStop = getLastStop();
        if (lastStop != null) {
            LatLng endLocation = new LatLng(lastStop.getLatitude(), lastStop.getLongitude());
            map.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .position(endLocation)
                .title(finishLabel)
                .icon(BitmapDescriptorFactory.fromBitmap(finishBitmap))
            );
        }
    }

    /**
     * Intermediate stops get a plain dot marker; the first and last stops are skipped because they
     * already carry the start and finish markers.
     */
    private void createStopMarkers() {
        GuideTour tour = getTour();

        if (tour != null) {
            List<GuideTourStop> tourStops = tourPersistence.getTourStops(tour.getId());

            IconGenerator dotIconGenerator = new IconGenerator(getContext());
            int dotSize = getResources().getDimensionPixelSize(R.dimen.map_dot_size);
            Drawable dotDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.map_dot_bgd, null);
            dotIconGenerator.setBackground(dotDrawable);

            View view = new View(getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(dotSize, dotSize));
            dotIconGenerator.setContentView(view);
            // The dot bitmap is an empty view of map_dot_size square over the dot background,
            // rendered once and reused for every marker.
            Bitmap dotBitmap = dotIconGenerator.makeIcon();

            // Runs from the second stop up to the one before the last: five stops give dots at
            // indexes 1, 2 and 3, and tours of one or two stops get no dots.
            for (int i = 1; i < tourStops.size() - 1; i++) {
                GuideTourStop tourStop = tourStops.get(i);

                LatLng coordinate = new LatLng(tourStop.getLatitude(), tourStop.getLongitude());
                map.addMarker(new MarkerOptions().position(coordinate)
                                .anchor(0.5f, 0.5f)
                                .icon(BitmapDescriptorFactory.fromBitmap(dotBitmap))
                );
            }
        }
    }

    @SuppressWarnings("Duplicates")
    private List<LatLng> getPathCoordinates() {
        GuideTour tour = getTour();
        List<LatLng> coordinates = new ArrayList<>();

        if (tour != null) {
            List<GuideTourStop> tourStops = tourPersistence.getTourStops(tour.getId());

            // Each stop is followed by its own intermediate points, so stops A (points p1, p2) and
            // B give the line A, p1, p2, B.
            for (GuideTourStop tourStop : tourStops) {
                LatLng coordinate = new LatLng(tourStop.getLatitude(), tourStop.getLongitude());
                coordinates.add(coordinate);

                List<GuideTourStopPoint> pathPoints = tourPersistence.getTourStopPoints(tourStop.getId());
                for (GuideTourStopPoint stopPoint : pathPoints) {
                    LatLng pointCoordinate = new LatLng(stopPoint.getLatitude(), stopPoint.getLongitude());
                    coordinates.add(pointCoordinate);
                }
            }
        }

        return coordinates;
    }

    private void setInitialCameraPosition() {
        GuideTourStop firstStop = getFirstStop();

        if (firstStop != null) {
            LatLng coordinate = new LatLng(firstStop.getLatitude(), firstStop.getLongitude());
            // This zoom of 14 is only a starting view; onMapLoaded later animates to bounds
            // fitting the whole path.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 14f));
        }
    }

    private void positionCamera(LatLngBounds bounds) {
        // Fits the bounds with 50 pixels of padding so markers at the edge are not clipped.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
    }

    private void drawPath(List<LatLng> points) {
        int lineColor = getResources().getColor(R.color.base);

        PolylineOptions pathOptions = new PolylineOptions();
        pathOptions.addAll(points);
        pathOptions.color(lineColor);

        map.addPolyline(pathOptions);
    }

    @Nullable
    private GuideTourStop getFirstStop() {
        GuideTour tour = getTour();
        GuideTourStop firstStop = null;

        if (tour != null) {
            List<GuideTourStop> tourStops = tourPersistence.getTourStops(tour.getId());
            firstStop = tourStops.isEmpty() ? null : tourStops.get(0);
        }
        return firstStop;
    }

    @Nullable
    private GuideTourStop getLastStop() {
        GuideTour tour = getTour();
        GuideTourStop lastStop = null;

        if (tour != null) {
            List<GuideTourStop> tourStops = tourPersistence.getTourStops(tour.getId());
            int indexLastStop = tourStops.size() - 1;
            // An empty stop list would make the index -1, so the empty check must guard the get
            // call.
            lastStop = tourStops.isEmpty() ? null : tourStops.get(indexLastStop);
        }
        return lastStop;
    }

    /**
     * Same lookup as in the container view: a non-positive tourId falls back to the first tour and
     * stores its id in the inherited field.
     */
    private GuideTour getTour() {
        GuideTour guideTour;

        if (tourPersistence == null) {
            return null;
        }
        if (tourId > 0) {
            guideTour = tourPersistence.getGuideTour(tourId);
        } else {
            List<GuideTour> tours = tourPersistence.getGuideTours();

            if (!tours.isEmpty()) {
                tourId = tours.get(0).getId();
            }

            guideTour = tours.isEmpty()? null: tours.get(0);
        }

        return guideTour;
    }
}
