/*
 * Base map view for tour screens. It reads the product identifier, guide id and tour id from the
 * hosting activity's intent extras. When Play Services is available, it initializes the maps
 * library and requests the map asynchronously. onMapReady stores the map and registers for the
 * loaded callback, and subclasses extend both hooks. createBounds builds camera bounds that pad
 * the ends of a path.
 */
package com.sydato.android.app.activity.tour;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.model.GuideParams;
import com.sydato.android.util.Guide;
import com.sydato.android.util.Util;

import java.util.List;

public abstract class TourMapView extends MapView implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

    /**
     * The context must be an ObservableActivity; any other context fails the cast in the
     * constructor.
     */
    private final ObservableActivity activity;

    protected long guideId;
    protected String productIdentifier;
    protected long tourId;

    protected GoogleMap map;

    public TourMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (ObservableActivity) context;
        // Runs before any subclass constructor body, so subclasses can already use guideId,
        // productIdentifier and tourId there.
        extractExtras();
        // Without Play Services no map is requested, so onMapReady never runs and map stays null.
        if (Util.isGooglePlayServicesAvailable(getContext())) {
            MapsInitializer.initialize(context);
            getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        if (map != null) {
            map.setOnMapLoadedCallback(this);
        }
    }

    @Override
    public void onMapLoaded() {

    }

    /**
     * With two or more points, it also includes points 70 m north, south, west and east of the
     * first and last points, so the end markers do not sit on the screen edge. With one point,
     * only that point is included. The caller must not pass an empty list, because build throws
     * when nothing has been included.
     */
    protected LatLngBounds createBounds(List<LatLng> pathPoints) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        if (pathPoints.size() > 1) {
            // computeOffset takes headings in degrees clockwise from north and distances in
            // metres.
            double northDirection = 0f;
            double southDirection = 180f;
            double westDirection = 270f;
            double eastDirection = 90f;
            double distance = 70d;

            LatLng firstPoint = pathPoints.get(0);
            LatLng lastPoint = pathPoints.get(pathPoints.size() - 1);

            // first point
            builder.include(SphericalUtil.computeOffset(firstPoint, distance, northDirection));
            builder.include(SphericalUtil.computeOffset(firstPoint, distance, southDirection));
            builder.include(SphericalUtil.computeOffset(firstPoint, distance, westDirection));
            builder.include(SphericalUtil.computeOffset(firstPoint, distance, eastDirection));
            // last point
            builder.include(SphericalUtil.computeOffset(lastPoint, distance, northDirection));
            builder.include(SphericalUtil.computeOffset(lastPoint, distance, southDirection));
            builder.include(SphericalUtil.computeOffset(lastPoint, distance, westDirection));
            builder.include(SphericalUtil.computeOffset(lastPoint, distance, eastDirection));
        }

        for (LatLng point : pathPoints) {
            builder.include(point);
        }

        return builder.build();
    }

    private void extractExtras() {
        if (activity.getIntent() != null) {
            Bundle extras = activity.getIntent().getExtras();
            if (extras != null) {
                try {
                    GuideParams params = new GuideParams(extras);
                    Guide guide = params.getGuide();

                    // A missing guide leaves productIdentifier empty and guideId 0.
                    productIdentifier = (guide != null) ? params.getGuide().getProductIdentifier() : "";
                    guideId = (guide != null) ? guide.getGuideId() : 0;
                    // A tourId of 0 means no tour was given. The tour overview's link gives it as a
                    // String, the tour's other screens as a long.
                    Object id = extras.get("id");
                    tourId = id instanceof String ? Long.valueOf((String) id) : extras.getLong("id", 0L);

                } catch (RuntimeException ex) {
                    // Any RuntimeException, such as a non-numeric String id, leaves the fields set
                    // so far in place. Fields not yet reached keep their defaults: null
                    // productIdentifier, and 0 for guideId and tourId.
                    ex.printStackTrace();
                }
            }
        }
    }
}
