/*
 * Lets a caller place a single latitude and longitude pair on a view.
 */
package com.sydato.android.mapview;

/**
 * A view that shows one place given by its coordinates.
 */
public interface LocationView {
    void setLocation(double lat, double lon);
}
