/*
 * Measures a tour's path length from a chosen stop to the end by building an ordered list of
 * coordinates and summing great-circle distances between neighbours. Each stop adds its own
 * location, then the stop points TourPersistence holds for it. SphericalUtil returns meters, so
 * both distance methods yield meters, which convertToMiles can turn into miles.
 */
package com.sydato.android.app.activity.tour;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.sydato.android.guide.GuideTourStop;
import com.sydato.android.guide.GuideTourStopPoint;

import java.util.ArrayList;
import java.util.List;

public class TourDistanceCalculator {
    private final List<GuideTourStop> tourStops;
    private final TourPersistence tourPersistence;

    public TourDistanceCalculator(TourPersistence tourPersistence, List<GuideTourStop> tourStops) {
        this.tourPersistence = tourPersistence;
        this.tourStops = tourStops;

    }

    /**
     * Index 0 includes every stop; an empty stop list yields 0.
     */
    public double getTotalTourDistance() {
        final List<LatLng> pathPoints = getPathCoordinates(0);
        return calculateDistance(pathPoints);
    }

    /**
     * An index below 0 or past the last stop gives an empty path and so 0 meters.
     */
    public double getDistanceRemaining(int currentPosition) {
        final List<LatLng> pathPoints = getPathCoordinates(currentPosition);
        return calculateDistance(pathPoints);
    }

    /**
     * Converts given meters to miles.
     * 1 mile    = 1609.34 meters
     * 1 meter   = 0.000621371192 miles
     */
    public double convertToMiles(double meters) {
        return 0.000621371192 * meters;
    }

    /**
     * The first loop pass measures the first point against itself and adds 0. For points A, B and
     * C the sum is d(A,B) + d(B,C); zero or one point yields 0.
     */
    private double calculateDistance(List<LatLng> pathPoints) {
        double summedDistance = 0;
        LatLng previousPoint = pathPoints.isEmpty() ? null : pathPoints.get(0);
        if (previousPoint != null && !pathPoints.isEmpty()) {
            for (LatLng nextPoint : pathPoints) {
                double distanceFromPreviousPoint = SphericalUtil.computeDistanceBetween(previousPoint, nextPoint);
                summedDistance += distanceFromPreviousPoint;
                previousPoint = nextPoint;
            }
        }
        return summedDistance;
    }

    private List<LatLng> getPathCoordinates(int start) {
        List<LatLng> pathPoints = new ArrayList<>();

        int currentPosition = start;

        if (start < 0 || start >= tourStops.size()) {
            // Setting -1 makes the loop condition fail at once, so the path stays empty.
            currentPosition = -1;
        }

        for (int i = currentPosition; i >= 0 && i < tourStops.size(); i++) {
            final GuideTourStop tourStop = tourStops.get(i);
            // Latitude and longitude are narrowed to float before being widened again into LatLng
            // doubles.
            final LatLng tourStopCoordinates = new LatLng(tourStop.getLatitude().floatValue(), tourStop.getLongitude().floatValue());

            pathPoints.add(tourStopCoordinates);

            // A stop's points follow its own location, in the order persistence returns them,
            // before the next stop is added.
            final List<GuideTourStopPoint> tourStopPoints = tourPersistence.getTourStopPoints(tourStop.getId());
            for (GuideTourStopPoint stopPoint : tourStopPoints) {
                final LatLng stopPointCoordinates = new LatLng(stopPoint.getLatitude().floatValue(),
                        stopPoint.getLongitude().floatValue());
                pathPoints.add(stopPointCoordinates);
            }
        }
        return pathPoints;
    }
}
