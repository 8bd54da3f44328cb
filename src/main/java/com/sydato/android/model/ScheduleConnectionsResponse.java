/*
 * Immutable holder of the EventLimitedSync list. The list is kept as given, not copied, so callers
 * share it.
 */
package com.sydato.android.model;

import com.sydato.android.app.activity.guide.details.session.EventLimitedSync;

import java.util.List;

/**
 * The user's scheduled sessions with their registration state and attending connections.
 */
public class ScheduleConnectionsResponse {
    private final List<EventLimitedSync> events;

    public ScheduleConnectionsResponse(List<EventLimitedSync> events) {
        this.events = events;
    }

    public List<EventLimitedSync> getEvents() {
        return events;
    }
}
