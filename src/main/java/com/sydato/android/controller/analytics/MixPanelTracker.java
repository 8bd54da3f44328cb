/*
 * Implements AnalyticsTracker on top of the Mixpanel SDK. Events are sent with their properties as
 * a JSON object, persistent properties map to Mixpanel super properties, and a local map holds
 * queued events until a caller dequeues them. While tracking is disabled, every method does
 * nothing, dequeue returns null and the queued check returns false.
 */
package com.sydato.android.controller.analytics;

import android.content.Context;

import com.sydato.android.R;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MixPanelTracker implements AnalyticsTracker {
    
    private boolean isEnabled = false;

    /**
     * The project token and the enable flag come from app resources. The flag stays fixed for the
     * tracker's lifetime, since setEnableTracker is only called here.
     */
    public MixPanelTracker(Context context) {
        tracker = MixpanelAPI.getInstance(context,
                context.getResources().getString(R.string.mixpanel_project_token));
        setEnableTracker(context.getResources().getBoolean(R.bool.use_analytics));

        events = new HashMap<String, TrackerEvent>();
    }
    
    @Override
    public void trackEvent(TrackerEvent event) {
        if (isEnabled()) {
            tracker.track(event.getEventName(), new JSONObject(event.getProperties()));
        }
    }

    /**
     * One event per name: enqueuing again under the same name, or the same key below, replaces the
     * earlier event.
     */
    @Override
    public void enqueueTrackingEvent(TrackerEvent event) {
        if (isEnabled()) {
            events.put(event.getEventName(), event);
        }
    }

    @Override
    public void enqueueTrackingEvent(String key, TrackerEvent event) {
        if (isEnabled()) {
            events.put(key, event);
        }
    }

    /**
     * Removes as well as returns the event, so each queued event can be taken out only once; an
     * unknown key gives null.
     */
    @Override
    public TrackerEvent dequeueTrackingEvent(String key) {
        TrackerEvent event = null;
        if (isEnabled()) {
            event = events.get(key);
            events.remove(key);
        }
        return event;
    }

    @Override
    public boolean isTrackingEventQueued(String key) {
        boolean isQueued = false;
        if (isEnabled()) {
            isQueued = events.containsKey(key);
        }
        return isQueued;
    }

    @Override
    public void registerPersistentProperty(String key, String property) {
        if (isEnabled()) {
            tracker.registerSuperProperties(getPropertyFrom(key, property));
        }
    }

    @Override
    public void registerPersistentPropertyOnce(String key, String property) {
        if (isEnabled()) {
            tracker.registerSuperPropertiesOnce(getPropertyFrom(key, property));
        }
    }

    @Override
    public void unregisterPersistentProperty(String key) {
        if (isEnabled()) {
            tracker.unregisterSuperProperty(key);
        }
    }

    /**
     * Builds a one-entry JSON object; on a JSONException the error is printed and the empty object
     * is returned.
     */
    private JSONObject getPropertyFrom(String key, String property) {
        JSONObject props = new JSONObject();
        try {
            props.put(key, property);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return props;
    }
    
    private boolean isEnabled() {
        return isEnabled;
    }
    
    private void setEnableTracker(boolean enable) {
        isEnabled = enable;
    }


    private final MixpanelAPI tracker;

    // Queued events, keyed by event name or a caller-supplied key.
    private Map<String, TrackerEvent> events;
    
}
