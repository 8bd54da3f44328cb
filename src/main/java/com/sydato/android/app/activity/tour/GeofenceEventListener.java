/*
 * Single callback an en-route page uses to learn of arrival at its stop.
 */
package com.sydato.android.app.activity.tour;

/**
 * Told when the user has arrived at the stop an en-route page is walking to.
 */
public interface GeofenceEventListener {
    void onArrived();
}
