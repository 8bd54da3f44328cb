/*
 * Activity observer that forwards onResume and onPause to the application. It looks up the
 * receiver on every call instead of keeping it, so the analytics setting is read fresh each time.
 */
package com.sydato.android.app;

import android.app.Application;

import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.util.AnalyticsTrackerUtil;

/**
 * Passes a screen's resume and pause on to the application's lifecycle callbacks, when the
 * application takes them and analytics (which they serve) is on.
 */
public class TrackableActivityObserver extends ActivityDelegate.Observer {

    private final ObservableActivity activity;

    public TrackableActivityObserver(ObservableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResume() {
        ActivityLifecycleCallbacksCompat callbacks = getCallbacks();
        if (callbacks != null) {
            callbacks.onActivityResumed(activity);
        }
    }

    @Override
    public void onPause() {
        ActivityLifecycleCallbacksCompat callbacks = getCallbacks();
        if (callbacks != null) {
            callbacks.onActivityPaused(activity);
        }
    }

    /**
     * Returns null, and the event is dropped, when the application does not implement the
     * callbacks or analytics is off; the instanceof check also rejects a null application.
     */
    private ActivityLifecycleCallbacksCompat getCallbacks() {
        Application application = activity.getApplication();
        if (application instanceof ActivityLifecycleCallbacksCompat
                && AnalyticsTrackerUtil.isAnalyticsTrackerEnabled(application)) {
            return (ActivityLifecycleCallbacksCompat) application;
        }
        return null;
    }
}
