/*
 * Turns activity lifecycle transitions into analytics for a fixed set of screens. It records
 * onboarding entry and exit, and carries a registration context from the previous screen into
 * queued login and sign-up events. It also sends a pending download-view-cancel event and brackets
 * banner web views with a tracked session. Callers pass foreground notifications with the previous
 * activity, background notifications, and whole-app background notifications. Queued events are
 * read and written through AnalyticsTrackerUtil, and sessions through the TrackedSessionManager
 * given to the constructor, keyed by event name.
 */
package com.sydato.android.controller.analytics;

import android.app.Activity;
import android.text.TextUtils;

import com.sydato.android.app.activity.WebActivity;
import com.sydato.android.app.activity.discovery.DiscoveryActivity;
import com.sydato.android.app.activity.discovery.download.DownloadDetailsActivity;
import com.sydato.android.app.activity.guide.details.session.EventActivity;
import com.sydato.android.app.activity.onboarding.OnboardingActivity;
import com.sydato.android.app.activity.registration.LoginActivity;
import com.sydato.android.app.activity.registration.SignUpActivity;
import com.sydato.android.controller.abtesting.ABTestUtil;
import com.sydato.android.persistence.TrackedSessionManager;
import com.sydato.android.util.AnalyticsTrackerUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks a selected group of activities (user-facing flow activities)
 */
public class ActivityTrackingProcessor {

    /**
     * Lookups use activity.getClass(), so only these exact classes match: subclasses of these
     * activities, like every other screen, get a null event type.
     */
    private static final Map<Class<? extends Activity>, String> ACTIVITY_EVENT_TRACKING =
            new HashMap<Class<? extends Activity>, String>() {{
        put(WebActivity.class,       "BannerTapped");
        put(DownloadDetailsActivity.class, "GuideDownloadViewCancel");
        put(LoginActivity.class, "GuideUserLogin");
        put(SignUpActivity.class, "GuideUserSignup");
    }};

    private final TrackedSessionManager sessionManager;

    public ActivityTrackingProcessor(TrackedSessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    /**
     * Runs for each activity coming to the foreground, with transitionFrom as the screen it
     * replaced, which may be null. The steps run in a fixed order: onboarding entrance, flow-exit
     * check, registration enqueueing, and finally the banner session start.
     */
    public void processActivityForeground(Activity activity, Activity transitionFrom) {
        trackGuidebookOnboardingEntrance(activity);
        trackOnboardingFlowExitControlVariation(activity, transitionFrom);
        enqueueTrackingActivity(activity, transitionFrom);
        startSessionTracking(activity);
    }

    public void processActivityBackground(Activity activity, Activity transitionTo) {
        finishSessionTracking(activity);
        trackDownloadViewCancel(activity);
    }

    /**
     * Only a whole-app background counts as quitting the onboarding flow; a single screen going to
     * background does not.
     */
    public void processAppBackground(Activity activity) {
        trackOnboardingFlowExit(activity);
    }

    /**
     * Login and sign-up screens only enqueue their event here, tagged with where the user came
     * from; the next move between those two screens takes it back out in
     * getGuideUserRegistrationContext.
     */
    private void enqueueTrackingActivity(Activity activity, Activity transitionFrom) {
        String eventType = getEventType(activity);
        if ("GuideUserLogin".equals(eventType)) {
            createGuideUserLoginEvent(activity, transitionFrom);
        } else if ("GuideUserSignup".equals(eventType)) {
            createGuideUserSignUpEvent(activity, transitionFrom);
        }
    }
    
    /**
     * The session key is the event name, so startSession here and endSession in
     * finishSessionTracking pair up on "BannerTapped". A web view opened without a queued banner
     * event starts no session.
     */
    private void startSessionTracking(Activity activity) {
        String eventType = getEventType(activity);
        if (isBannerTappedEvent(activity)) {
            sessionManager.startSession(eventType);
        }
    }

    private void finishSessionTracking(Activity activity) {
        String eventType = getEventType(activity);
        if (isBannerTappedEvent(activity)) {
            sessionManager.endSession(eventType);
        }
    }
    
    /**
     * Sends the cancel event only if one is still queued under that name when the download details
     * screen goes to background.
     */
    private void trackDownloadViewCancel(Activity activity) {
        String eventType = getEventType(activity);
        if ("GuideDownloadViewCancel".equals(eventType)) {
            TrackerEvent trackerEvent = AnalyticsTrackerUtil.dequeueTrackingEvent("GuideDownloadViewCancel");
            if (trackerEvent != null) {
                AnalyticsTrackerUtil.trackEvent(trackerEvent);
            }
        }
    }
    
    private String getEventType(Activity activity) {
        return ACTIVITY_EVENT_TRACKING.get(activity.getClass());
    }
    
    private boolean isBannerTappedEvent(Activity activity) {
        String eventType = getEventType(activity);
        // Only counts when a banner tap event has been queued beforehand.
        return "BannerTapped".equals(eventType)
                && AnalyticsTrackerUtil.isTrackingEventQueued("BannerTapped");
    }

    /**
     * Uses instanceof, so subclasses of OnboardingActivity also count. Each foreground of such a
     * screen sends an entrance event tagged with the saved experience and then records entry into
     * the test.
     */
    private void trackGuidebookOnboardingEntrance(Activity activity) {
        if (activity != null && activity instanceof OnboardingActivity) {
            String experience =
                    ABTestUtil.getExperienceFromSavedVariation("ExperienceChosen",
                            "OnboardingWithExplore");

            AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder()
                    .setEvent("GuidebookOnboardFlowEntrance")
                    .addProperty("experiment", "onboarding_experiment_2")
                    .addProperty("experience", experience)
                    .build());

            ABTestUtil.trackEnterTestEvent("GuidebookOnboardFlowEntrance");
        }
    }

    /**
     * On app background from onboarding or discovery, any queued flow-exit event is sent with mode
     * "quit". Only the onboarding case adds the experience property, so a discovery quit carries
     * none.
     */
    private void trackOnboardingFlowExit(Activity activity) {
        if (activity != null &&
                (activity instanceof OnboardingActivity || activity instanceof DiscoveryActivity)) {
            TrackerEvent event = AnalyticsTrackerUtil
                    .dequeueTrackingEvent("GuidebookOnboardFlowExit");
            if (event != null) {
                event.addProperty("mode", "quit")
                        .addProperty("experiment", "onboarding_experiment_2");

                if (activity instanceof OnboardingActivity) {
                    String experience =
                            ABTestUtil.getExperienceFromSavedVariation("ExperienceChosen",
                                    "OnboardingWithExplore");
                    event.addProperty("experience", experience);
                }
                AnalyticsTrackerUtil.trackEvent(event);
            }
        }
    }

    /**
     * Leaving DiscoveryActivity for any other screen sends the queued flow-exit event with mode
     * "progress". It does not get the experiment or experience properties that the quit path adds.
     */
    private void trackOnboardingFlowExitControlVariation(Activity activity, 
            Activity transitionFrom) {
        if (transitionFrom != null
                && transitionFrom instanceof DiscoveryActivity
                && activity != null
                && !(activity instanceof DiscoveryActivity)) {
            TrackerEvent event = AnalyticsTrackerUtil
                    .dequeueTrackingEvent("GuidebookOnboardFlowExit");
            if (event != null) {
                event.addProperty("mode", "progress");
                AnalyticsTrackerUtil.trackEvent(event);
            }
        }
    }
    
    /**
     * enqueueTrackingActivity calls this only for the exact SignUpActivity class, so the condition
     * reduces to transitionFrom not being a sign-up screen. Re-entering sign-up from itself
     * therefore enqueues nothing, and neither does an empty context from an unlisted source
     * screen.
     */
    private void createGuideUserSignUpEvent(Activity activity, Activity transitionFrom) {
        if (activity != null && transitionFrom != null
                && (!(activity instanceof SignUpActivity) 
                || !(transitionFrom instanceof SignUpActivity))) {
            String context = getGuideUserRegistrationContext(transitionFrom);
            if (!TextUtils.isEmpty(context)) {
                AnalyticsTrackerUtil.enqueueTrackingEvent(new TrackerEventBuilder()
                        .setEvent("GuideUserSignup")
                        .addProperty("context", context)
                        .build());
            }
        }
    }

    /**
     * Works like the sign-up method: nothing is enqueued when moving from a login screen to a
     * login screen, or when no context is found.
     */
    private void createGuideUserLoginEvent(Activity activity, Activity transitionFrom) {
        if (activity != null && transitionFrom != null
                && (!(activity instanceof LoginActivity)
                || !(transitionFrom instanceof LoginActivity))) {
            String context = getGuideUserRegistrationContext(transitionFrom);
            if (!TextUtils.isEmpty(context)) {
                AnalyticsTrackerUtil.enqueueTrackingEvent(new TrackerEventBuilder()
                        .setEvent("GuideUserLogin")
                        .addProperty("context", context)
                        .build());
            }
        }
    }

    /**
     * Maps the previous screen to a context string, or "" when it matches none. Coming from login
     * or sign-up, the other screen's queued event is dequeued and its context reused. Example:
     * onboarding to LoginActivity enqueues GuideUserLogin with "onboarding"; then LoginActivity to
     * SignUpActivity dequeues it, and the new GuideUserSignup event also gets "onboarding".
     */
    private String getGuideUserRegistrationContext(Activity transitionFrom) {
        String context = "";
        if (transitionFrom instanceof OnboardingActivity) {
            context = "onboarding";
        } else if (transitionFrom instanceof EventActivity) {
            context = "my_schedule";
        } else if (transitionFrom instanceof DiscoveryActivity) {
            context = "app_drawer";
        } else if (transitionFrom instanceof LoginActivity) {
            TrackerEvent event = AnalyticsTrackerUtil
                    .dequeueTrackingEvent("GuideUserLogin");
            if (event != null) {
                // The callers check the result with TextUtils.isEmpty, which rejects null as well
                // as "".
                context = event.getProperty("context");
            }
        } else if (transitionFrom instanceof SignUpActivity) {
            TrackerEvent event = AnalyticsTrackerUtil
                    .dequeueTrackingEvent("GuideUserSignup");
            if (event != null) {
                context = event.getProperty("context");
            }
        }
        return context;
    }
}
