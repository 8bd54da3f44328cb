/*
 * Collects an event name and properties into a TrackerEvent. Each setter returns the builder so
 * calls chain, and addProperty replaces any earlier value under the same key.
 */
package com.sydato.android.controller.analytics;

import java.util.HashMap;
import java.util.Map;

public class TrackerEventBuilder {

    public TrackerEventBuilder() {
        properties = new HashMap<String, Object>();
    }

    /**
     * Copies the given map, so later addProperty calls leave the caller's map unchanged.
     */
    public TrackerEventBuilder(Map<String, Object> properties) {
        this.properties = new HashMap<String, Object>(properties);
    }

    public TrackerEventBuilder setEvent(String event) {
        this.event = event;
        return this;
    }
    
    public TrackerEventBuilder addProperty(String key, Object property) {
        properties.put(key, property);
        return this;
    }

    public TrackerEvent build() {
        return new TrackerEvent(event, properties);
    }
    
    private String event;
    private Map<String, Object> properties;
}
