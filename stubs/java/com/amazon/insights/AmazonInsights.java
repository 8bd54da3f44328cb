// Stand-in for Amazon Insights (A/B testing and event service); not served here.
package com.amazon.insights;

import android.content.Context;

/**
 * Works offline: every A/B test answers its default variation and events go to the log.
 */
public class AmazonInsights {
    private final ABTestClient abTestClient = new ABTestClient();
    private final EventClient eventClient;
    private final UserProfile userProfile = new UserProfile();

    private AmazonInsights(InsightsOptions options) {
        this.eventClient = new EventClient(options.allowEventCollection);
    }

    /**
     * Both keys are ignored; the real SDK uses them to reach the service.
     */
    public static InsightsCredentials newCredentials(String publicKey, String privateKey) {
        return new InsightsCredentials();
    }

    public static InsightsOptions newOptions(boolean allowEventCollection, boolean allowWANDelivery) {
        return new InsightsOptions(allowEventCollection, allowWANDelivery);
    }

    public static AmazonInsights newInstance(InsightsCredentials credentials, Context context, InsightsOptions options) {
        return new AmazonInsights(options);
    }

    public ABTestClient getABTestClient() {
        return abTestClient;
    }

    public EventClient getEventClient() {
        return eventClient;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }
}
