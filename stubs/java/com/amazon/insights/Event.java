// Stand-in for Amazon Insights (A/B testing and event service); not served here.
package com.amazon.insights;

public class Event {
    private final String eventType;

    Event(String eventType) {
        this.eventType = eventType;
    }

    public String getEventType() {
        return eventType;
    }
}
