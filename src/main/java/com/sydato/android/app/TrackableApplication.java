/*
 * Turns activity lifecycle callbacks into analytics sessions and events when the analytics tracker
 * is enabled at creation. Resume and pause calls feed two visibility helpers, which call back into
 * this class for app-level foreground and background changes and for activity-to-activity
 * transitions. App foreground starts a session keyed by the "AppSession" event name and app
 * background ends it. When the session manager reports a finished session, onSessionComplete
 * attaches a start time and duration to the matching event and tracks it. Each foreground also
 * bumps a launch count that can open the NPS survey.
 */
package com.sydato.android.app;

import android.app.Activity;
import android.support.multidex.MultiDexApplication;

import com.sydato.android.app.activity.nps.NpsSurveyActivity;
import com.sydato.android.controller.Build;
import com.sydato.android.controller.abtesting.ABTestUtil;
import com.sydato.android.controller.analytics.ActivityTrackingProcessor;
import com.sydato.android.controller.analytics.GuideTrackingProcessor;
import com.sydato.android.controller.analytics.MetricsListener;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.persistence.TrackedSession;
import com.sydato.android.persistence.TrackedSessionManager;
import com.sydato.android.util.ActivityVisibilityHelper;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.ScreenVisibilityHelper;

import java.util.concurrent.TimeUnit;

/**
 * An extension of {@link MultiDexApplication} class that sends sessions to specified
 * {@link com.sydato.android.controller.analytics.Tracker}.
 *
 * All applications of this product are recommended to extend this class for
 * sending analytics events.
 */
public abstract class TrackableApplication extends MultiDexApplication implements
        ActivityLifecycleCallbacksCompat,
        TrackedSessionManager.SessionCompleteCallback,
        ScreenVisibilityHelper.ScreenVisibilityCallback,
        ActivityVisibilityHelper.ActivityVisibilityCallback {

    private TrackedSessionManager sessionManager;
    private TrackerEvent appSessionEvent;
    private ScreenVisibilityHelper appVisibilityHelper;
    private ActivityVisibilityHelper activityVisibilityHelper;
    private ActivityTrackingProcessor activityTrackingProcessor;
    private GuideTrackingProcessor guideTrackingProcessor;
    /**
     * Zero until onCreate copies the helper's delay; it is subtracted from every session length
     * before a duration is reported.
     */
    private long checkingDelay = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        // Every tracking field is created only inside this branch.
        if (AnalyticsTrackerUtil.isAnalyticsTrackerEnabled(this)) {
            sessionManager = TrackedSessionManager.getInstance(this);
            appVisibilityHelper = new ScreenVisibilityHelper(this);
            activityVisibilityHelper = new ActivityVisibilityHelper(this);
            // Read only after the helper exists, since the delay comes from it.
            checkingDelay = appVisibilityHelper.getCheckingDelay();

            appSessionEvent = createAppSessionEvent();
            activityTrackingProcessor = new ActivityTrackingProcessor(sessionManager);
            guideTrackingProcessor = new GuideTrackingProcessor(sessionManager);

            MetricsListener.start();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Each pause or resume is passed to both helpers, the app-level one first.
        appVisibilityHelper.checkScreenResuming(activity);
        activityVisibilityHelper.checkActivityResuming(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        appVisibilityHelper.checkScreenPausing(activity);
        activityVisibilityHelper.checkActivityPausing(activity);
    }

    @Override
    public void onScreenForeground(Activity activity) {
        // The event name is the session key, so the same string must be used to end the session
        // and to match it on completion.
        sessionManager.startSession(appSessionEvent.getEventName());
        // The count is incremented before the survey check, so the check sees this launch.
        Persistence.NPS_SURVEY_PREFERENCES.get().incrementAppLaunchCount();
        showNpsSurveyIfNeeded();
    }

    @Override
    public void onScreenBackground(Activity activity){
        activityTrackingProcessor.processAppBackground(activity);
        // Ends the session opened in onScreenForeground, which later leads to onSessionComplete.
        sessionManager.endSession(appSessionEvent.getEventName());
        guideTrackingProcessor.processAppBackground(activity);

        // When going to background, submit events for dynamic values AB tests
        ABTestUtil.submitEvents();
    }

    @Override
    public void onActivityForeground(Activity activity, Activity fromActivity) {
        activityTrackingProcessor.processActivityForeground(activity, fromActivity);
        guideTrackingProcessor.processActivityForeground(activity);
    }

    @Override
    public void onActivityBackground(Activity activity, Activity toActivity) {
        activityTrackingProcessor.processActivityBackground(activity, toActivity);
        // The guide processor gets the activity being moved to, not the one going to the
        // background.
        guideTrackingProcessor.processActivityBackground(toActivity);
    }

    @Override
    public void onSessionComplete(TrackedSession session) {
        // There is no return here, so an app session also continues to the branch below;
        // trackEventWithDuration tracks nothing unless an event is queued under "AppSession".
        if (session.getUuid().equals(appSessionEvent.getEventName())) {
            AnalyticsTrackerUtil.trackEvent(appSessionEvent
                    .addProperty("start_time", session.getStartTime())
                    .addProperty("duration", getFormattedDuration(session.getSessionLength())));
        }

        // Sessions with the uuid "GuideSession" get whole-second durations; all other sessions get
        // fractional seconds.
        if (session.getUuid().equals("GuideSession")) {
            trackGuideSession(session);
        } else {
            trackEventWithDuration(session);
        }
    }

    private long getFormattedDuration(long duration) {
        // toSeconds truncates, so 5400 ms minus a 400 ms delay gives 5; 1200 minus 400 gives 800
        // ms, which becomes 0 and is then raised to 1.
        long formattedDuration = TimeUnit.MILLISECONDS.toSeconds(duration - checkingDelay);
        formattedDuration = formattedDuration == 0 ? 1 : formattedDuration; //0 duration sessions are aggregated as 1 sec sessions
        return formattedDuration;
    }
    private void trackEventWithDuration(TrackedSession session) {
        String sessionId = session.getUuid();
        TrackerEvent trackerEvent = AnalyticsTrackerUtil.dequeueTrackingEvent(sessionId);
        // Both events are fetched before the null check; the preview key is the session id plus
        // "_preview".
        TrackerEvent previewGuideDownLoadEvent = AnalyticsTrackerUtil.dequeueTrackingEvent(sessionId + "_preview");
        if (trackerEvent != null) {
            // Download events report "download_duration"; the preview event reuses the same
            // property name.
            String durationParam = trackerEvent.getEventName().equals("GuideDownload") ?
                    "download_duration" : "duration";
            // Fractional seconds with no minimum: 2500 ms minus a 500 ms delay gives 2.0.
            Double duration = new Double(session.getSessionLength() - checkingDelay) / 1000.0;
            trackerEvent.addProperty(durationParam, duration);
            AnalyticsTrackerUtil.trackEvent(trackerEvent);

            // A preview event is tracked only when the main event was found and the preview's name
            // is exactly "PreviewGuideDownload".
            if (previewGuideDownLoadEvent != null && previewGuideDownLoadEvent.getEventName().equals("PreviewGuideDownload")) {
                previewGuideDownLoadEvent.addProperty(durationParam, duration);
                AnalyticsTrackerUtil.trackEvent(previewGuideDownLoadEvent);
            }
        }
    }

    private void trackGuideSession(TrackedSession session) {
        String sessionId = session.getUuid();
        TrackerEvent trackerEvent = AnalyticsTrackerUtil.dequeueTrackingEvent(sessionId);

        // With no queued event, the finished guide session produces nothing.
        if (trackerEvent != null) {
            trackerEvent
                    .addProperty("start_time", session.getStartTime())
                    .addProperty("duration", getFormattedDuration(session.getSessionLength()));
            AnalyticsTrackerUtil.trackEvent(trackerEvent);
        }
    }

    /**
     * Assigns the field as well as returning it, and onCreate stores the same object again; this
     * one instance is reused for every app session.
     */
    private TrackerEvent createAppSessionEvent() {
        appSessionEvent = new TrackerEventBuilder()
                .setEvent("AppSession")
                .build();

        return appSessionEvent;
    }

    private void showNpsSurveyIfNeeded() {
        // Equality means the survey opens only on the foreground where the count is exactly 3, and
        // only in a normal build.
        if (Persistence.NPS_SURVEY_PREFERENCES.get().getAppLaunchCount() == 3
                && Build.isNormal(this)) {
            NpsSurveyActivity.start(TrackableApplication.this);
        }
    }
}
