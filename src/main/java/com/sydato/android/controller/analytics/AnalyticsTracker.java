/*
 * The contract the app's analytics go through: events are sent at once, or parked in a keyed queue
 * and sent later, and persistent properties are attached to every event that follows.
 */
package com.sydato.android.controller.analytics;

/**
 * Destination of analytics events; events can also be queued under a key and sent later.
 */
public interface AnalyticsTracker {

    void trackEvent(TrackerEvent event);

    /**
     * Queues the event under its own name.
     */
    void enqueueTrackingEvent(TrackerEvent event);

    /**
     * The one-argument overload is this call with the event's name as the key, so
     * dequeueTrackingEvent(event.getEventName()) finds it.
     */
    void enqueueTrackingEvent(String key, TrackerEvent event);

    /**
     * Removes and returns the event queued under the key, or null.
     */
    TrackerEvent dequeueTrackingEvent(String key);

    /**
     * Lets a caller check for a queued event without removing it.
     */
    boolean isTrackingEventQueued(String key);

    /**
     * Adds a property sent with every later event.
     */
    void registerPersistentProperty(String key, String property);

    /**
     * Like registerPersistentProperty, but keeps an already registered value.
     */
    void registerPersistentPropertyOnce(String key, String property);

    /**
     * Stops a property registered by either register method from being sent with later events.
     */
    void unregisterPersistentProperty(String key);
}
