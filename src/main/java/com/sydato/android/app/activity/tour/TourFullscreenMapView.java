/*
 * Draws a tour's stops and the paths between them on a Google map, shades the stops and segments
 * up to the user's current progress in a darker color, and lets the user tap a stop's info window
 * to skip to it. The parent constructor reads guideId and the tour id, which this constructor then
 * uses to fetch the tour's persistence. When the map is ready, it is configured and centred on the
 * first stop. When it has finished loading, the markers and polylines are added and the camera
 * animates to fit all stop and path points. Each marker id is recorded against its stop id so that
 * an info-window click can find the stop. Confirming the dialog saves that stop as the current
 * position and finishes the activity with RESULT_OK.
 */
package com.sydato.android.app.activity.tour;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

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
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.guide.GuideTour;
import com.sydato.android.guide.GuideTourStop;
import com.sydato.android.guide.GuideTourStopPoint;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.ColorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TourFullscreenMapView extends TourMapView {

    /**
     * The hosting context cast to ObservableActivity; it is used to set the result and finish once
     * the user skips to a stop.
     */
    private final ObservableActivity activity;

    private final TourPersistence tourPersistence;
    private final TourPreferences tourPreferences;
    private AlertDialog dialog;

    /**
     * Maps marker id to tour stop id. It is filled when the start, finish and dot markers are
     * created, and read by infoWindowClickListener to find the tapped stop.
     */
    private Map<String, Long> markerMap = new HashMap<>();

    public TourFullscreenMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (ObservableActivity) context;
        // guideId has already been filled by TourMapView's constructor, through extractExtras,
        // before this line runs.
        tourPersistence = Persistence.TOUR_PERSISTENCE.get(guideId);
        tourPreferences = Persistence.TOUR_PREFERENCES.get();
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

    private void setupMap() {
        if (map != null)  {
            map.getUiSettings().setMapToolbarEnabled(false);
            map.setMyLocationEnabled(true);
        }
        // Centres on the first stop straight away, so something is visible while the full route is
        // drawn later in onMapLoaded.
        setInitialCameraPosition();
    }

    /**
     * Runs once the map has loaded. It draws the route, then frames the whole path. With no
     * coordinates it returns early and keeps the first-stop camera.
     */
    private void setupMapPath() {
        drawMapRoute();
        List<LatLng> pathCoordinates = getPathCoordinates();
        if (pathCoordinates.isEmpty()) {
            return;
        }
        // With two or more coordinates, createBounds also pads the first and last points by 70 m
        // in each compass direction.
        LatLngBounds tourBounds = createBounds(pathCoordinates);
        positionCamera(tourBounds);
    }

    private void drawMapRoute() {
        GuideTour tour = getTour();
        if (tour == null) {
            return;
        }
        List<GuideTourStop> tourStops = tourPersistence.getTourStops(tour.getId());
        // The stored position is cast to int, so any fraction is dropped. When the user is en
        // route, the stop at that position is the current one. Otherwise the next one is. For
        // example, position 2 not en route gives currentStop 3.
        boolean isEnrouteToStop = tourPreferences.isEnrouteToStop(productIdentifier, tour.getId());
        int currentStopPosition = (int) tourPreferences.getCurrentStopPosition(productIdentifier, tour.getId());
        int currentStop;
        if (isEnrouteToStop) {
            currentStop = currentStopPosition;
        } else {
            currentStop = currentStopPosition + 1;
        }

        // One generator, one dot drawable and one inflated label view serve every intermediate
        // stop. Their text and colors are reset per stop before makeIcon renders, so each bitmap
        // captures that stop's own label and color.
        IconGenerator dotIconGenerator = new IconGenerator(getContext());
        Drawable dotDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.map_dot_bgd, null);
        dotIconGenerator.setBackground(dotDrawable);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.view_map_dot, null);
        TextView labelView = (TextView) view.findViewById(R.id.labelText);
        dotIconGenerator.setContentView(view);

        // The info window adapter and click listener are installed here, alongside the markers
        // they serve.
        TourInfoWindow infoWindow = new TourInfoWindow(inflater);
        map.setInfoWindowAdapter(infoWindow);
        map.setOnInfoWindowClickListener(infoWindowClickListener);

        int normalColor = getResources().getColor(R.color.button_primary_bgd);
        // The highlight is derived from the primary button color through ColorUtil.darken with
        // 0.25.
        int highlightColor = ColorUtil.darken(normalColor, 0.25f);

        String startLabel = getResources().getString(R.string.START);
        String finishLabel = getResources().getString(R.string.FINISH);

        for (int i = 0; i < tourStops.size(); i++) {
            GuideTourStop tourStop = tourStops.get(i);
            // The first and last stops get text markers. With a single stop, i == 0 is checked
            // first, so it is labelled START.
            if ((i == 0) || (i == tourStops.size() - 1)) {
                String label;
                if (i == 0) {
                    label = startLabel;
                } else {
                    label = finishLabel;
                }
                createInitialMarker(tourStop, label,
                    (i <= currentStop) ? highlightColor : normalColor);
            } else {
                // Labels are numbered from 1 with START as stop 1, so index 1 shows "2".
                String label = String.valueOf(i + 1);
                labelView.setText(label);
                // setColor only recolors GradientDrawable instances; other drawable types are left
                // as they are.
                setColor(labelView.getBackground(),
                    (i <= currentStop) ? highlightColor : normalColor);
                setColor(dotDrawable,
                    (i <= currentStop) ? highlightColor : normalColor);

                Bitmap dotBitmap = dotIconGenerator.makeIcon();
                createMarker(tourStop, dotBitmap);
            }

            // The last stop has no next stop, so its polyline covers only its own point and its
            // stored path points.
            GuideTourStop nextStop = (i + 1 < tourStops.size()) ? tourStops.get(i + 1) : null;
            // Segments use a strict < where stops use <=. With currentStop 3, stops 0 to 3 are
            // highlighted but only the segments leaving stops 0, 1 and 2.
            createStopPath(tourStop, nextStop, (i < currentStop) ? highlightColor : normalColor);
        }
    }

    /**
     * A fresh generator is used here because these markers need a text style and a button
     * background, unlike the shared dot generator.
     */
    private void createInitialMarker(GuideTourStop tourStop, String label, int color) {
        IconGenerator iconGenerator = new IconGenerator(getContext());
        Drawable markerBackground = ResourcesCompat.getDrawable(getResources(), R.drawable.button_primary_bgd, null);
        setColor(markerBackground, color);
        iconGenerator.setBackground(markerBackground);
        iconGenerator.setTextAppearance(R.style.tour_marker_text);
        // Only the icon text is upper-cased, using the default locale; the marker title keeps the
        // label as given.
        Bitmap bitmap = iconGenerator.makeIcon(label.toUpperCase());

        if (tourStop != null) {
            LatLng startLocation = new LatLng(tourStop.getLatitude(), tourStop.getLongitude());
            // An anchor of 0.5, 0.5 centres the icon on the stop's coordinate instead of pinning
            // it by its bottom edge.
            Marker marker = map.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .position(startLocation)
                    .title(label)
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
            markerMap.put(marker.getId(), tourStop.getId());
        }
    }

    private void createMarker(GuideTourStop tourStop, Bitmap dotBitmap) {
        LatLng coordinate = new LatLng(tourStop.getLatitude(), tourStop.getLongitude());
        Marker marker = map.addMarker(new MarkerOptions()
            .position(coordinate)
            .title(tourStop.getName())
            .anchor(0.5f, 0.5f)
            .icon(BitmapDescriptorFactory.fromBitmap(dotBitmap)));
        markerMap.put(marker.getId(), tourStop.getId());
    }

    /**
     * Builds one polyline per stop: the stop, then its stored path points, then the next stop.
     * Separate polylines let each segment take its own color.
     */
    private void createStopPath(GuideTourStop tourStop, GuideTourStop nextStop, int lineColor) {
        List<LatLng> coordinates = new ArrayList<>();
        LatLng coordinate = new LatLng(tourStop.getLatitude(), tourStop.getLongitude());
        coordinates.add(coordinate);
        List<GuideTourStopPoint> pathPoints = tourPersistence.getTourStopPoints(tourStop.getId());
        for (GuideTourStopPoint stopPoint : pathPoints) {
            LatLng pointCoordinate = new LatLng(stopPoint.getLatitude(), stopPoint.getLongitude());
            coordinates.add(pointCoordinate);
        }
        if (nextStop != null) {
            coordinates.add(new LatLng(nextStop.getLatitude(), nextStop.getLongitude()));
        }
        drawPath(coordinates, lineColor);
    }

    private void drawPath(List<LatLng> points, int lineColor) {
        PolylineOptions pathOptions = new PolylineOptions();
        pathOptions.addAll(points);
        pathOptions.color(lineColor);
        map.addPolyline(pathOptions);
    }

    /**
     * Flattens every stop followed by its path points, in tour order. It is used only to compute
     * camera bounds, and returns an empty list when there is no tour.
     */
    private List<LatLng> getPathCoordinates() {
        GuideTour tour = getTour();
        List<LatLng> coordinates = new ArrayList<>();
        if (tour != null) {
            List<GuideTourStop> tourStops = tourPersistence.getTourStops(tour.getId());
            for (GuideTourStop tourStop : tourStops) {
                LatLng coordinate = new LatLng(tourStop.getLatitude(), tourStop.getLongitude());
                coordinates.add(coordinate);
                List<GuideTourStopPoint> pathPoints = tourPersistence.getTourStopPoints(tourStop.getId());
                for (GuideTourStopPoint stopPoint : pathPoints) {
                    LatLng pointCoordinate =
                        new LatLng(stopPoint.getLatitude(), stopPoint.getLongitude());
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
            // Zoom level 14 is applied around the first stop.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 14));
        }
    }

    private void positionCamera(LatLngBounds bounds) {
        // The padding is 50 pixels. newLatLngBounds without a size needs the map to have been laid
        // out, which holds here because this is reached from onMapLoaded.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
    }

    private GuideTourStop getFirstStop() {
        GuideTour tour = getTour();
        GuideTourStop firstStop;
        if (tour != null) {
            List<GuideTourStop> tourStops = tourPersistence.getTourStops(tour.getId());
            if (tourStops.isEmpty()) {
                firstStop = null;
            } else {
                firstStop = tourStops.get(0);
            }
        } else {
            firstStop = null;
        }
        return firstStop;
    }

    /**
     * Returns the tour given by tourId. When tourId is not positive, it falls back to the first
     * tour of the guide and stores that tour's id in tourId, so later calls and the skip
     * preference use the same tour. It returns null when the guide has no tours.
     */
    private GuideTour getTour() {
        GuideTour guideTour;

        if (tourId > 0) {
            guideTour = tourPersistence.getGuideTour(tourId);
        } else {
            List<GuideTour> tours = tourPersistence.getGuideTours();
            if (!tours.isEmpty()) {
                tourId = tours.get(0).getId();
            }
            guideTour = tours.isEmpty() ? null : tours.get(0);
        }

        return guideTour;
    }

    /**
     * Drawables that are not a GradientDrawable are left unchanged without any error.
     */
    private void setColor(Drawable drawable, int color) {
        if (drawable instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) drawable;
            gradientDrawable.setColor(color);
        }
    }

    /**
     * Resolves the tapped marker to its stop id, re-reads the stop from persistence, and shows the
     * skip dialog only if the stop still exists.
     */
    private GoogleMap.OnInfoWindowClickListener infoWindowClickListener = new GoogleMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            long tourStopId = markerMap.get(marker.getId());
            GuideTourStop tourStop = tourPersistence.getTourStop(tourStopId);
            if (tourStop != null) {
                showDialog(tourStop);
            }
        }
    };

    /**
     * The positive-button handler, bound to the stop the dialog was last shown for.
     */
    private class ParameterOnClickListener implements AlertDialog.OnClickListener {

        private GuideTourStop tourStop;

        private ParameterOnClickListener(GuideTourStop tourStop) {
            this.tourStop = tourStop;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // A null rank is stored as -1; otherwise rank minus one is stored, so rank 3 becomes
            // position 2.0.
            float stopPosition = tourStop.getRank() == null ? -1 : tourStop.getRank().floatValue() - 1;
            tourPreferences.setCurrentStopPosition(productIdentifier, tourId, stopPosition);
            // RESULT_OK tells the launching screen that the current stop changed before this
            // activity closes.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }

    }

    /**
     * The dialog is built once and reused. Its message and positive button are replaced on every
     * call so they refer to the latest stop. If it is already showing, only the text and listener
     * change.
     */
    private void showDialog(GuideTourStop tourStop) {
        if (dialog == null) {
            AlertDialog.Builder builder =
                new AlertDialog.Builder(getContext(), R.style.dialog);
            builder.setTitle(R.string.SKIP_TO_THIS_STOP);
            builder.setNegativeButton(R.string.NO, null);
            dialog = builder.create();
        }
        dialog.setMessage(tourStop.getName());
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.YES_SKIP),
            new ParameterOnClickListener(tourStop));
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

}
