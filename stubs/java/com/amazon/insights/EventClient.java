// Stand-in for Amazon Insights (A/B testing and event service); not served here.
package com.amazon.insights;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Records events and, on submitEvents, writes them to the log instead of sending them.
 */
public class EventClient {
    private static final String TAG = "AmazonInsights";
    private final boolean collect;
    private final List<Event> recorded = new ArrayList<Event>();

    EventClient(boolean collect) {
        this.collect = collect;
    }

    public Event createEvent(String eventType) {
        return new Event(eventType);
    }

    public synchronized void recordEvent(Event event) {
        if (collect) {
            recorded.add(event);
        }
    }

    public synchronized void submitEvents() {
        for (Event event : recorded) {
            Log.i(TAG, "event " + event.getEventType());
        }
        recorded.clear();
    }
}
