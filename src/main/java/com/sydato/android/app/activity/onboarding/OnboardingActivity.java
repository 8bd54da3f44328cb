/*
 * Shows the first-run introduction and returns RESULT_OK to the caller when the start button is
 * pressed. On a fresh start it queues the onboarding flow exit event to be sent later. It also
 * tracks a screen-viewed event with index 0.
 */
package com.sydato.android.app.activity.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.util.AnalyticsTrackerUtil;

/**
 * First-run introduction shown over the discovery screen. While it shows, an onboarding exit
 * event waits in the queue: leaving the app from here or from discovery sends it as a quit,
 * moving on from discovery as progress (see ActivityTrackingProcessor).
 */
public class OnboardingActivity extends ObservableActivity {

    /**
     * The result reaches the caller's onActivityResult with requestCode. Leaving without the start
     * button keeps the default cancelled result.
     */
    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, OnboardingActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        // After recreation from saved state, the events were already queued and tracked, so they
        // are not repeated.
        if (savedInstanceState == null) {
            AnalyticsTrackerUtil.enqueueTrackingEvent(new TrackerEventBuilder()
                    .setEvent(AnalyticsTrackerUtil.EVENT_NAME_GUIDEBOOK_ONBOARD_FLOW_EXIT)
                    .build());
            AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder()
                    .setEvent(AnalyticsTrackerUtil.EVENT_NAME_ONBOARD_SCREEN_VIEWED)
                    .addProperty(AnalyticsTrackerUtil.EVENT_PROPERTY_SCREEN_INDEX, 0)
                    .build());
        }

        findViewById(R.id.onboarding_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
