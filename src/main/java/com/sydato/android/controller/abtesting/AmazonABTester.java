/*
 * Implements ABTester on the Amazon Insights SDK. The constructor builds the SDK instance on the
 * application context, using credentials from string resources, and tags the user profile with the
 * device's ANDROID_ID and operating system. Variation requests complete asynchronously and are
 * forwarded to the single callback set through setCallback. Entry and conversion events are both
 * recorded as plain named events, held until submitEvents sends them. Whether callers should track
 * at all comes from the use_analytics boolean resource.
 */
package com.sydato.android.controller.abtesting;

import android.content.Context;
import android.provider.Settings;

import com.amazon.insights.AmazonInsights;
import com.amazon.insights.Event;
import com.amazon.insights.EventClient;
import com.amazon.insights.InsightsCallback;
import com.amazon.insights.InsightsCredentials;
import com.amazon.insights.InsightsOptions;
import com.amazon.insights.UserProfile;
import com.amazon.insights.Variation;
import com.amazon.insights.VariationSet;
import com.amazon.insights.error.InsightsError;
import com.sydato.android.R;

public class AmazonABTester implements ABTester {

    private final Context context;
    private AmazonInsights insightsInstance;
    private InsightsCredentials credentials;
    private ABTestCallback abTestCallback;

    public AmazonABTester(Context context) {
        this.context = context;
        init();
    }

    @Override
    public ABTester getVariation(final String projectName) {

        // The callback field is read when the SDK answers, not when the request is made, so
        // setCallback can follow this call if it happens before the response arrives. With no
        // callback set, the result is dropped.
        insightsInstance.getABTestClient().getVariations(projectName).setCallback(new InsightsCallback<VariationSet>() {
            @Override
            public void onComplete(VariationSet variationSet) {
                // Only the variation for the requested project is taken from the set. It is
                // wrapped as an AmazonVariation, the class ABTestUtil looks up when reading a
                // saved variation.
                Variation variation = variationSet.getVariation(projectName);
                ABVariation abVariation = new AmazonVariation(variation);
                postCompleteEvent(abVariation);
            }

            @Override
            public void onError(InsightsError error) {
                postErrorEvent();
            }
        });

        // Returns itself so the request can be chained with setCallback.
        return this;
    }

    @Override
    public void setCallback(ABTestCallback abTestCallback) {
        this.abTestCallback = abTestCallback;
    }

    @Override
    public void trackEnterTestEvent(String eventName) {
        trackEvent(eventName);
    }

    @Override
    public void trackConversionEvent(String eventName) {
        trackEvent(eventName);
    }

    @Override
    public void submitEvents() {
        EventClient eventClient = insightsInstance.getEventClient();
        eventClient.submitEvents();
    }

    @Override
    public boolean shouldTrackEvent() {
        return context.getResources().getBoolean(R.bool.use_analytics);
    }

    /**
     * Shared by both track methods, so entry and conversion events differ only by name. Events are
     * only recorded here; submitEvents is what sends them.
     */
    private void trackEvent(String eventName) {
        EventClient eventClient = insightsInstance.getEventClient();
        Event event = eventClient.createEvent(eventName);
        eventClient.recordEvent(event);
    }


    private void init() {
        credentials = AmazonInsights.newCredentials(
                context.getString(R.string.amazon_identifier_public),
                context.getString(R.string.amazon_identifier_private));

        InsightsOptions options = AmazonInsights.newOptions(true, true);
        insightsInstance = AmazonInsights.newInstance(credentials, context.getApplicationContext(), options);

        setUserProfile();
    }

    private void setUserProfile() {
        String deviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        UserProfile userProfile = insightsInstance.getUserProfile();
        userProfile.addDimensionAsString("device_id", deviceId);
        userProfile.addDimensionAsString("Operating System", "Android");
    }

    private void postCompleteEvent(ABVariation abVariation) {
        if (abTestCallback != null) {
            abTestCallback.onComplete(abVariation);
        }
    }

    private void postErrorEvent() {
        if (abTestCallback != null) {
            abTestCallback.onError();
        }
    }


}
