// Stand-in for Amazon Insights (A/B testing and event service); not served here.
package com.amazon.insights;

public class ABTestClient {
    ABTestClient() {
    }

    /**
     * Each named project gets its default variation; the handler answers as soon as a callback is set.
     */
    public InsightsHandler<VariationSet> getVariations(String... projectNames) {
        // Nothing is fetched; the real client gets the variations from the service.
        return new InsightsHandler<VariationSet>(new VariationSet());
    }
}
