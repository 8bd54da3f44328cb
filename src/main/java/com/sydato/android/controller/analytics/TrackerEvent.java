/*
 * Carries one analytics event: a name and a property map that callers fill in, often by chaining
 * addProperty, before it is sent.
 */
package com.sydato.android.controller.analytics;

import java.util.Map;

/**
 * A named analytics event with its properties.
 */
public class TrackerEvent {

    private final String eventName;
    /**
     * Kept as passed, not copied, so addProperty writes into the caller's map, and a null map
     * makes getProperty and addProperty throw.
     */
    private final Map<String, Object> properties;

    public TrackerEvent(String eventName, Map<String, Object> properties) {
        this.eventName = eventName;
        this.properties = properties;
    }

    public String getEventName() {
        return eventName;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    /**
     * Returns the property as text (numbers too, so a guide id of 42 reads "42"), or null.
     */
    public String getProperty(String key) {
        Object value = properties.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Replaces any earlier value under the same key and returns this, so calls can be chained.
     */
    public TrackerEvent addProperty(String key, Object value) {
        properties.put(key, value);
        return this;
    }
}
