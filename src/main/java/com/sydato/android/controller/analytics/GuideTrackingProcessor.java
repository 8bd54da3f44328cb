/*
 * Keeps one guide session open while the user moves among guide-related screens. It ends the
 * session when a non-guide screen or the whole app goes to background, and restarts it when the
 * guide id changes. The id is read from each guide screen's intent extras and kept in
 * currentGuideId between calls. Each session start is paired with an enqueued GuideSession event
 * carrying that id.
 */
package com.sydato.android.controller.analytics;

import android.app.Activity;

import com.sydato.android.app.activity.EditNoteActivity;
import com.sydato.android.app.activity.MultipleChoiceActivity;
import com.sydato.android.app.activity.SearchableActivity;
import com.sydato.android.app.activity.WebActivity;
import com.sydato.android.app.activity.guide.GuideActivity;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.app.activity.photos.GalleryActivity;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.TrackedSessionManager;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.GlobalsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks sessions spent in guide activities
 */
public class GuideTrackingProcessor {

    /**
     * Matched with isAssignableFrom, so subclasses of these screens also count as guide screens;
     * two different GuideActivity classes are listed.
     */
    private static final List<Class<? extends Activity>> GUIDE_EVENT_TRACKING =
            new ArrayList<Class<? extends Activity>>() {{
        add(GuideActivity.class);
        add(com.sydato.android.app.activity.GuideActivity.class);
        add(GalleryActivity.class);
        add(EditNoteActivity.class);
        add(MultipleChoiceActivity.class);
        add(SearchableActivity.class);
        add(WebActivity.class);
        add(ContainerActivity.class);
    }};
    
    private final TrackedSessionManager sessionManager;
    /**
     * Last guide id seen, with 0 meaning none known. It is not reset when a session ends, so
     * returning to the same guide does not trigger the switch check.
     */
    private int currentGuideId = 0;
    
    public GuideTrackingProcessor(TrackedSessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }
    
    public void processActivityForeground(Activity activity) {
        startSessionTracking(activity);
    }

    public void processActivityBackground(Activity activity) {
        finishSessionTracking(activity);
    }
    
    public void processAppBackground(Activity activity) {
        sessionManager.endSession("GuideSession");
    }

    private void startSessionTracking(Activity activity) {
        boolean guideSession = isGuideSession(activity);
        if (guideSession) {
            int guideId = getGuideId(activity);

            // If we switch guides, end the first, start a new one.
            if (currentGuideId != 0 && currentGuideId != guideId) {
                sessionManager.endSession("GuideSession");
            }

            currentGuideId = guideId;

            // Example: in guide 12, a screen for guide 34 ends the session, stores 34 and, if no
            // GuideSession event is reported queued, starts a session and enqueues an event with
            // guide_id 34. A new id of 0 still counts as a switch from guide 12 and stores 0, but
            // adds no guide_id.
            if (!AnalyticsTrackerUtil.isTrackingEventQueued("GuideSession")) {
                sessionManager.startSession("GuideSession");

                TrackerEventBuilder builder = new TrackerEventBuilder()
                        .setEvent("GuideSession");

                if (currentGuideId > 0) {
                    builder.addProperty("guide_id", currentGuideId);
                }

                AnalyticsTrackerUtil.enqueueTrackingEvent(builder.build(),
                        GlobalsUtil.GUIDE_OWNER_ID);
            }
        }
    }

    /**
     * Only a backgrounding non-guide screen ends the session; a guide screen going to background
     * leaves it open for the next guide screen.
     */
    private void finishSessionTracking(Activity activity) {
        boolean guideSession = isGuideSession(activity);
        if (!guideSession) {
            sessionManager.endSession("GuideSession");
        }
    }

    private boolean isGuideSession(Activity activity) {
        boolean guideSession = false;
        for (Class<? extends Activity> guideActivity : GUIDE_EVENT_TRACKING) {
            if (activity != null && guideActivity.isAssignableFrom(activity.getClass())) {
                guideSession = true;
                break;
            }
        }
        return guideSession;
    }

    /**
     * Any RuntimeException while reading GuideParams from the extras is printed and leaves the id
     * at 0, which the caller treats as unknown.
     */
    private int getGuideId(Activity activity) {
        int guideId = 0;
        if (activity != null && activity.getIntent() != null) {
            try {
                GuideParams params = new GuideParams(activity.getIntent().getExtras());
                guideId = params.getGuide().getGuideId();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
        }
        return guideId;
    }
    
}
