// Stand-in for Amazon Insights (A/B testing and event service); not served here.
package com.amazon.insights;

public class InsightsOptions {
    final boolean allowEventCollection;

    /**
     * allowWANDelivery is not kept and changes nothing.
     */
    InsightsOptions(boolean allowEventCollection, boolean allowWANDelivery) {
        this.allowEventCollection = allowEventCollection;
    }
}
